/*
 * Declares an empty final utility class with no members.
 */
package com.drarivik.kwifi.provider;

public final class ProviderUtils {
}
