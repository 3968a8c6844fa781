/*
 * Holds one logging level's settings read from configuration: the level name in tag, and whether
 * to print to the system log and write to the log file.
 */
package com.drarivik.util.log;

public final class LogFilter {
	private String tag = null;
	private boolean print = false;
	private boolean write = false;

	public final String getTag() {
		return tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final boolean getPrint() {
		return print;
	}

	public final void setPrint(boolean print) {
		this.print = print;
	}

	public final boolean getWrite() {
		return write;
	}

	public final void setWrite(boolean write) {
		this.write = write;
	}
}
