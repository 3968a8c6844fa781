package com.drarivik.kwifi.viewdata;

/**
 * Text with a checked flag; starts unchecked, with text null until setText.
 */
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

    public final void setChecked(boolean flag) {
        checked = flag;
    }

    public final void setText(String s) {
        text = s;
    }

    private boolean checked;
    private String text;
}
