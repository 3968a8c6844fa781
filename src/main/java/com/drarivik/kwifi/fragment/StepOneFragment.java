package com.drarivik.kwifi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.util.log.Logger;
import com.drarivik.kwifi.activity.BaseFragmentActivity;

import mianfei.wifi.zhushou.best.R;

/**
 * 认证流程第一步：贴紧热点
 */
public final class StepOneFragment extends ChangeAwareFragment implements SignalListener {

    /**
     * 下一步按钮
     */
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_step1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.text_step)).setText(R.string.first_step);
        ((TextView) view.findViewById(R.id.text_tips)).setText(R.string.verify_identity_first_step_info);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        nextButton = (Button) this.getView().findViewById(R.id.button_next);
        // Starts disabled, with the checking text, until a strong enough signal is reported.
        updateNextButton(false);
        // StepThreeFragment pops the back stack by the name "first_step", so this tag must match
        // it.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragmentActivity) getActivity()).replaceFragment(new VerifySecondStepFrament(), "first_step");
            }
        });
    }

    @Override
    public void onSignalChanged(int rssi) {
        Logger.info("step one >> ", "rssi = " + rssi);
        // -41 or higher enables the button, e.g. -35; -42 disables it again.
        if (rssi >= -41) {
            updateNextButton(true);
        } else {
            updateNextButton(false);
        }
    }

    /**
     * 更新第一步按钮状态
     * 
     * @param active 检测结果是否合法
     */
    private void updateNextButton(boolean active) {
        nextButton.setEnabled(active);
        if (active) {
            nextButton.setText(R.string.next_step);
        } else {
            nextButton.setText(R.string.checking);
        }
    }
}
