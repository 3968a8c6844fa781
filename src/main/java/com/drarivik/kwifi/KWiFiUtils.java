/*
 * Declares an empty final class with no members.
 */
package com.drarivik.kwifi;

public final class KWiFiUtils {
}
