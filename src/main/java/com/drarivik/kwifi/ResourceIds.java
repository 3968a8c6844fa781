/*
 * The index constants pick entries from the two id arrays: RoundedImageView indices 0 to 3 are
 * corner_radius, border_width, border_color and round_background, and titlebar_mode is index 0 of
 * titlebar.
 */
package com.drarivik.kwifi;

/**
 * Styleable attribute indices and attribute id arrays.
 **/
public final class ResourceIds {
	public static final int RoundedImageView_border_color = 2;
	public static final int RoundedImageView_border_width = 1;
	public static final int RoundedImageView_corner_radius = 0;
	public static final int RoundedImageView_round_background = 3;
	public static final int titlebar_mode = 0;
	public static final int[] RoundedImageView = {2130771969, 2130771970, 2130771971, 2130771972};
	public static final int[] titlebar = {2130771968};
}
