/*
 * Second step of a verification flow. It shows the step text and image, then starts with the next
 * button disabled under a detecting animation. Signal readings from onSignalChanged drive a Step
 * state machine that starts at ONE. Passing the checks enables the button, which replaces this
 * fragment with StepThreeFragment. A failed check stops the animation and pops the back stack.
 */
package com.drarivik.kwifi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.util.log.Logger;
import com.drarivik.kwifi.activity.BaseFragmentActivity;

import mianfei.wifi.zhushou.best.R;

public final class VerifySecondStepFrament extends ChangeAwareFragment
    implements SignalListener {
  private Step currentStep = Step.ONE;
  private Button nextButton;
  private DetectingTextAnimator animator;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_step, container, false);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ((TextView) view.findViewById(R.id.text_step)).setText(R.string.second_step);
    ((TextView) view.findViewById(R.id.text_tips)).setText(R.string.verify_identity_second_step_info);
    ((ImageView) view.findViewById(R.id.image_content)).setImageResource(R.drawable.step2);
  }

  private void setNextEnabled(boolean enabled) {
    this.nextButton.setEnabled(enabled);
    String label;
    if (enabled) {
      label = "下一步";
    } else {
    	label = "正在检测   ";
    }
    this.nextButton.setText(label);
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    this.nextButton = ((Button) getView().findViewById(R.id.button_next));
    // The button starts disabled so the user cannot move on before the signal checks pass.
    setNextEnabled(false);
    this.nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        ((BaseFragmentActivity) getActivity()).replaceFragment(
            new StepThreeFragment(), "second_step");
      }
    });
    (animator = new DetectingTextAnimator(this.nextButton)).start();
  }

  // Strong signal first (near the router), then signal lost before the next step is allowed
  @Override
  public final void onSignalChanged(int rssi) {
    Logger.info("step two >> ", "rssi = " + rssi);
    // Example: a first reading of -45 moves ONE to TWO, while -60 sets ERROR and pops back. In
    // TWO, only exactly -100 enables the button; any other value keeps waiting.
    if (this.currentStep == Step.ONE)
      if (rssi > -51) {
        this.currentStep = Step.TWO;
      } else {
        this.animator.stop();
        this.currentStep = Step.ERROR;
        getFragmentManager().popBackStack();
      }
    else if (this.currentStep == Step.TWO) {
      if (rssi == -100) {
        this.animator.stop();
        setNextEnabled(true);
      }
    } else {
      this.animator.stop();
      getFragmentManager().popBackStack();
    }
  }
}
