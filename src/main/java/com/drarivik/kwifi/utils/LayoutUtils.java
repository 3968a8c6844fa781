package com.drarivik.kwifi.utils;

import android.os.Build;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * View helpers: password masking, layers and layout sizes.
 */
public final class LayoutUtils {

    /**
     * Masks the password when hidden, else shows it; the cursor goes to the end.
     */
    public static void setPasswordHidden(EditText editText, boolean hidden) {
        if (hidden) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        editText.setSelection(editText.getText().length());
    }

    public static void applyPasswordMode(EditText editText, boolean hidden) {
        setPasswordHidden(editText, hidden);
    }

    public static void setPasswordMasked(EditText editText, boolean hidden) {
        setPasswordHidden(editText, hidden);
    }

    /**
     * Gives the view a hardware layer (API 11+).
     */
    public static void setupLayer(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Sets the view's width and height (-1 = MATCH_PARENT).
     */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Sets the view's left/top margins and its size.
     */
    public static void setBounds(View view, int left, int top, int width, int height) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
