package com.dallario.wifi;

//没有检测到sim卡
class HandsetUtil$SimNotExistException extends Exception {
}
