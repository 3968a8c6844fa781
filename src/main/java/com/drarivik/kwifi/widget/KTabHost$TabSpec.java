package com.drarivik.kwifi.widget;

/**
 * A tab of KTabHost; KTabHost only keeps an empty list of them.
 */
final class KTabHost$TabSpec {
}
