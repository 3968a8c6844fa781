/*
 * Base fragment that, once its view exists, requires the host activity to implement
 * FragmentChangeListener and passes itself to onFragmentChanged. Any other host causes a
 * RuntimeException.
 */
package com.drarivik.kwifi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class ChangeAwareFragment extends Fragment {
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (!(getActivity() instanceof FragmentChangeListener))
      throw new RuntimeException("请确认填充本fragment的activity已经实现 IFragmentChanged 接口");
    FragmentChangeListener listener = (FragmentChangeListener) getActivity();
    getTag();
    getId();
    listener.onFragmentChanged(this);
  }
}
