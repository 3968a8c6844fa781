/*
 * Maps negative server codes from account login and registration to Chinese messages. For example,
 * -2 means wrong password, -10 means login is blocked after repeated failures, and -999 means a
 * network error. Unmatched codes get the unknown-error text.
 */
package com.drarivik.kwifi.utils;

/**
 * @desc : 服务器返回的消息
 */
public final class ServerErrorMessages {

    public static String getServerErrorMessage(int error) {
        // Default for any code not listed, including zero and positive values.
        String errorMsg = "未知错误";
        switch (error) {
            case -999:
                errorMsg = "网络错误";
                break;
            case -2:
                errorMsg = "密码错误";
                break;
            case -3:
                errorMsg = "帐号类型错误";
                break;
            case -5:
                errorMsg = "登录失败，账号或密码错误";
                break;
            case -4:
                errorMsg = "帐号不存在";
                break;
            case -10:
                errorMsg = "登录连续失败次数过多，禁止登录";
                break;
            case -41:
                errorMsg = "这个账号已经注册过了";
                break;
            case -45:
                errorMsg = "验证码验证失败";
                break;
            case -43:
                errorMsg = "该手机号已注册，请直接登录";
                break;
            case -44:
                errorMsg = "帐号已在集团PASSPORT系统中存在";
                break;
            case -62:
                errorMsg = "帐号使用了保留字";
                break;
            case -61:
                errorMsg = "帐号格式错误";
                break;
            case -42:
                errorMsg = "帐号作为邮箱已存在";
                break;
            // This last case has no break, but nothing follows it, so nothing falls through.
            case -3001:
                errorMsg = "连接集团PASSPORT系统出错";
        }
        return errorMsg;
    }
}
