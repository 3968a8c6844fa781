/*
 * Mutable holder of a text string and a checked flag; checked starts false, and text stays null
 * until setText is called.
 */
package com.drarivik.kwifi.viewdata;

public final class SelectableText {

    public SelectableText() {
        checked = false;
    }

    public final String getText() {
        return text;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final void setText(String text) {
        this.text = text;
    }

    private boolean checked;
    private String text;
}
