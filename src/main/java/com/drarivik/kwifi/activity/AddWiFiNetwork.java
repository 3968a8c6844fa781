/*
 * Form for entering a network by hand: an SSID, a security choice from a dialog list, and a
 * password field shown only for secured choices. It is started for result with request code 4. On
 * confirm it returns a LocalWifiInfo under the extra "wifi_info" with RESULT_OK. The security
 * dialog and its item list are built once, on the first tap, and reused; onItemClick keeps the
 * list's checked mark, the option text and selectedSecurity in step. The hide-password choice is
 * kept in preferences and applied to the password field on start and on each toggle.
 */
package com.drarivik.kwifi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.kwifi.utils.LayoutUtils;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.ui.SecurityListAdapter;
import com.drarivik.kwifi.viewdata.LocalWifiInfo;
import com.drarivik.kwifi.viewdata.SelectableText;
import com.drarivik.kwifi.widget.DialogBuilder;
import com.drarivik.kwifi.widget.DialogBuilder2;

import java.util.ArrayList;

import mianfei.wifi.zhushou.best.R;

/**
 * 添加Wifi网络记录的页面
 */
public class AddWiFiNetwork extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView securityOption;
    private EditText passwordInput;
    private EditText ssidInput;
    private LinearLayout passwordLayout;
    private Dialog securityDialog;
    private CheckedTextView hidePasswordCheck;
    private SecurityListAdapter securityAdapter;
    private ArrayList<SelectableText> securityItems = new ArrayList<SelectableText>();
    /**
     * Security type codes returned in LocalWifiInfo, indexed by row position in the dialog list.
     * Row 0 is the one for which the password field is hidden and an empty password is accepted.
     */
    private int[] securityTypes = { 0, 1, 5 };
    /**
     * A row position in the security list, not a type code. Its start value 0 matches the password
     * layout being hidden in onCreate.
     */
    private int selectedSecurity = 0;

    public static void start(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), AddWiFiNetwork.class);
        fragment.startActivityForResult(intent, 4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_network);
        this.setTitle(R.string.add_network);
        getRightButton(R.string.confirm).setOnClickListener(this);
        getLeftButton(R.string.cancel).setOnClickListener(this);

        securityOption = (TextView) this.findViewById(R.id.security_option);
        passwordInput = (EditText) this.findViewById(R.id.edit_passwd);
        ssidInput = (EditText) this.findViewById(R.id.edit_ssid);
        passwordLayout = (LinearLayout) this
                .findViewById(R.id.layout_pwditem);
        hidePasswordCheck = (CheckedTextView) this
                .findViewById(R.id.check_hide_passwd);

        hidePasswordCheck.setVisibility(View.GONE);
        // Both start hidden because selectedSecurity starts at row 0; onItemClick reveals them for
        // any other row.
        passwordLayout.setVisibility(View.GONE);
        hidePasswordCheck.setChecked(PrefsUtil.getBoolean2("hidepwd"));
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LayoutUtils.setPasswordHidden(passwordInput, hidePasswordCheck.isChecked());
        hidePasswordCheck.setOnClickListener(this);
        securityOption.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.security_option:
            if (securityDialog == null) {

                ListView view = new ListView(getActivity());
                view.setSelector(new ColorDrawable());
                view.setDivider(getResources().getDrawable(R.drawable.divider));
                view.setBackgroundResource(R.drawable.dialog_bg);

                // 生成AddNetwork对话框的安全类型
                String[] types = getResources().getStringArray(
                        R.array.security_type);
                for (String type : types) {
                    SelectableText st = new SelectableText();
                    // The row whose text equals the option label starts checked, so the dialog
                    // opens showing the current choice.
                    st.setChecked(type.equals(securityOption.getText().toString()));
                    st.setText(type);
                    securityItems.add(st);
                }

                securityAdapter = new SecurityListAdapter(getActivity(),
                        securityItems);
                view.setAdapter(securityAdapter);
                view.setOnItemClickListener(this);

                securityDialog = new DialogBuilder(getActivity())
                        .setTitleRes(R.string.security)
                        .setContent(new DialogBuilder2(view)).create();
            }
            securityDialog.show();
            break;

        // 隐藏密码选择框
        case R.id.check_hide_passwd:
            CheckedTextView checkBox = (CheckedTextView) v;
            checkBox.toggle();
            // The same key is read in onCreate, so the choice carries over to the next visit.
            PrefsUtil.saveBoolean("hidepwd", checkBox.isChecked());
            LayoutUtils.setPasswordHidden(passwordInput, checkBox.isChecked());
            break;

        // 取消按钮
        case R.id.title_btn_left:
            this.finish();
            break;

        // 确认添加按钮
        case R.id.title_btn_right:
            String strSSID = ssidInput.getText().toString();
            String strPassword = passwordInput.getText().toString();
            boolean isok = true;

            if (TextUtils.isEmpty(strSSID)) {
                isok = false;
                Toast.makeText(this, "ssid不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(strPassword)
                    && selectedSecurity != securityTypes[0]) {
                isok = false;
                Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            }

            if (isok) {
                Intent data = new Intent();
                data.putExtra("wifi_info",
                        new LocalWifiInfo(strSSID, strPassword,
                                securityTypes[selectedSecurity]));
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Tapping the row already chosen just closes the dialog. Otherwise the old row is
        // unchecked before selectedSecurity moves, since at that point it still holds the old
        // position.
        if (position != selectedSecurity) {
            securityItems.get(selectedSecurity).setChecked(false);
            SelectableText item = securityItems.get(position);
            item.setChecked(true);
            securityOption.setText(item.getText());
            selectedSecurity = position;

            int visible = selectedSecurity == securityTypes[0] ? View.GONE
                    : View.VISIBLE;
            passwordLayout.setVisibility(visible);
            hidePasswordCheck.setVisibility(visible);
        }

        // securityDialog is non-null here, because the list that receives taps exists only inside
        // it.
        securityDialog.dismiss();
    }
}
