package com.drarivik.kwifi.utils;

/**
 * 空间信息类.
 * 
 */
public final class SpaceInfo {

    /**
     * 空间总共大小.
     */
    public long totalBytes = 0L;

    /**
     * 空间可用大小.
     */
    public long availableBytes = 0L;

    
}
