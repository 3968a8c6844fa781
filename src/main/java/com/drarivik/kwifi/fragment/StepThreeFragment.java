package com.drarivik.kwifi.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.util.log.Logger;

import mianfei.wifi.zhushou.best.R;

/**
 * 认证流程第三步
 */
public final class StepThreeFragment extends ChangeAwareFragment implements SignalListener {
    /**
     * 下一步完成按钮
     */
    private Button nextButton;
    private DetectingTextAnimator animator;
    /**
     * Each new fragment starts at ONE, so the sequence restarts whenever this step is shown again.
     */
    private Step step = Step.ONE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_step, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)(view.findViewById(R.id.text_step))).setText(R.string.third_step);
        ((TextView)(view.findViewById(R.id.text_tips))).setText(R.string.verify_identity_third_step_info);
        ((ImageView)(view.findViewById(R.id.image_content))).setImageResource(R.drawable.step3);
    }

    private void updateNextButton(boolean active) {
        nextButton.setEnabled(active);
        nextButton.setText(active ? R.string.finish : R.string.checking);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        nextButton = (Button) this.getView().findViewById(R.id.button_next);
        updateNextButton(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is reported only from here, after step TWO has enabled the button.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        // DetectingTextAnimator receives the button and is stopped on both success and failure.
        animator = new DetectingTextAnimator(nextButton);
        animator.start();
    }

    @Override
    public void onSignalChanged(int rssi) {
        Logger.info("step three >> ", "rssi = " + rssi);
        // The first reading must be exactly -100 to move to TWO; any other first reading sets
        // ERROR and leaves the flow.
        switch (step) {
            case ONE:
                if (rssi == -100) {
                    step = Step.TWO;
                    break;
                }
                step = Step.ERROR;
                animator.stop();
                // Pops up to and including the "first_step" entry added by StepOneFragment, which
                // returns to the screen before step one.
                getFragmentManager().popBackStack("first_step", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case TWO:
                // Finishes on a reading above -51, e.g. -50; a reading of -51 keeps waiting, and
                // this step has no timeout.
                if (rssi > -51) {
                    animator.stop();
                    updateNextButton(true);
                }
                break;
        
            // Covers ERROR: any later reading stops the animator and pops again.
            default:
                animator.stop();
                getFragmentManager().popBackStack("first_step", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }
}
