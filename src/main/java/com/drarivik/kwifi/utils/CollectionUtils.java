/*
 * Treats a null or zero-size collection as empty.
 */
package com.drarivik.kwifi.utils;

import java.util.Collection;

/**
 * @desc : 集合工具
 */
public final class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.size() <= 0;
    }

}
