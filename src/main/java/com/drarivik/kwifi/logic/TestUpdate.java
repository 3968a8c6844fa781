/*
 * Activity that, on creation, builds an UpdateUiHandler bound to itself, keeps it in a field and
 * calls checkInBackground with false.
 */
package com.drarivik.kwifi.logic;

import android.app.Activity;
import android.os.Bundle;

public class TestUpdate extends Activity {
	private UpdateUiHandler updater;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.updater = new UpdateUiHandler(this);
        this.updater.checkInBackground(false);
    }
}
