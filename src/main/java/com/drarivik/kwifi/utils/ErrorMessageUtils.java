/*
 * Maps result codes 0 to 10 to Chinese user-facing messages. For example, 0 means success, 2 means
 * the network is unavailable and 9 means the owner disabled sharing this WiFi. Any other code gets
 * the unknown-error text.
 */
package com.drarivik.kwifi.utils;

public final class ErrorMessageUtils {

    /**
     * 获取错误码对应的内容.
     */
    public static String getErrorMessage(int code) {
        // Default for every code outside 0 to 10. The case order does not matter because each case
        // breaks.
        String result = "未知错误";
        switch (code) {
            case 0:
                result = "成功";
                break;
            case 3:
                result = "协议异常";
                break;
            case 5:
                result = "参数异常";
                break;
            case 1:
                result = "异常错误";
                break;
            case 6:
                result = "认证异常";
                break;
            case 7:
                result = "权限不足";
                break;
            case 8:
                result = "服务端拒绝";
                break;
            case 4:
                result = "目标已存在";
                break;
            case 9:
                result = "热点主人已禁止分享此WiFi";
                break;
            case 10:
                result = "请在系统权限设置中允许应用访问通讯录";
                break;
            case 2:
                result = "当前网络不可用，请检查网络";
                break;
        }
        return result;
    }
}
