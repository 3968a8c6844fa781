/*
 * Callback a host activity implements to learn which ChangeAwareFragment has just created its
 * view.
 */
package com.drarivik.kwifi.fragment;

import android.support.v4.app.Fragment;

public interface FragmentChangeListener {
  void onFragmentChanged(Fragment fragment);
}
