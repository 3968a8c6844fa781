package com.drarivik.kwifi.widget;

/**
 * Sink for progress and speed values.
 */
public interface ProgressCallback {
	/**
	 * 设置进度
	 */
	public void setProgress(float progress);

	/**
	 * 设置速度
	 */
	public void setSpeed(int speed);

	public boolean isOpened();
}
