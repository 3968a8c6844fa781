package com.drarivik.kwifi.fragment;

import android.support.v4.app.Fragment;

/**
 * Implemented by activities that host a ChangeAwareFragment. Called from its onViewCreated.
 */
public abstract interface FragmentChangeListener {
  public abstract void onFragmentChanged(Fragment fragment);
}
