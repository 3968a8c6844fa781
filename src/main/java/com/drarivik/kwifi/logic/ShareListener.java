/*
 * Declares an empty listener type with no methods, held by KAPManager in its listener field.
 */
package com.drarivik.kwifi.logic;

public interface ShareListener {
}
