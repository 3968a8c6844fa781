/*
 * Launch screen that starts the background service, records a change of major version, and then
 * shows either a three-page guide or the main screen. onCreate checks whether the service was
 * already running, starts it anyway, and compares the version bucket with the saved one. A new
 * bucket is saved, reported, and opens the guide. Otherwise the "instruction" extra opens the
 * guide. Failing that, a running service goes straight to MainActivity, and any other case shows a
 * splash layout whose delayed handler message calls navigateToMain. In the guide, dots follow the
 * selected page, and the last page's confirm button calls navigateToMain.
 */
package com.drarivik.kwifi.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.internet.InternetServiceClient;
import com.drarivik.kwifi.services.KWifiService;
import com.drarivik.kwifi.utils.DensityUtils;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.WifiHelper;

import overlay.sdk.core.ui.StartupOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mianfei.wifi.zhushou.best.R;

import popup.sdk.core.ui.StartupPopup;

public class KStartupActivity extends BaseActivity implements OnClickListener {
    // 延时跳转主界面的消息标识
    private final int navigateToMainMessage = 1;

    // 标记是否显示使用说明
    private boolean showInstructions = false;

    Context context = null;

    private ViewPager viewPager;

    private StartupPagerAdapter adapter;

    private ImageView dot;

    ImageView[] dots;

    /**
     * Index of the dot that is currently enabled; onPageSelected moves it to the new position.
     */
    int currentPage;

    /**
     * Within this class only the row count is read, and it sets how many pages and dots are built
     * (three).
     */
    static final int[][] guideImages = { { R.drawable.first, R.drawable.first_text },
            { R.drawable.second, R.drawable.second_text }, { R.drawable.third, R.drawable.third_text } };

    /**
     * Filled in guideImages order, so view i, dot i and pager position i all refer to the same
     * page.
     */
    ArrayList<View> pageViews;

    private ViewGroup guideView;

    ViewGroup dotContainer;

    /**
     * Kept so the anonymous listeners and navigateToMain can use the activity as a Context.
     */
    public KStartupActivity() {
        super();
        context = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartupPopup.show(this);

        StartupOverlay.show(this);

        final Intent intent = new Intent(this, KWifiService.class);

        // Checked before startService, so it tells whether the service was already running before
        // this launch.
        boolean isServiceRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.drarivik.kwifi.services.KWifiService".equals(service.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }

        // Started whatever the check found; starting a service that is already running delivers
        // another start command instead of creating a second instance.
        startService(intent);

        KWifiManager.getInstance();
        InternetServiceClient.getInstance(); // 初始化

        boolean isUpgrade = false;
        // Integer division drops the low six digits, so for example 12345678 gives 12, and every
        // code from 12000000 to 12999999 counts as the same version.
        int currentVersion = WifiHelper.getVersionCode(this) / 1000000;
        int lastVersion = PrefsUtil.getInt("start_version_code");
        if (currentVersion != lastVersion) {
            isUpgrade = true;
            PrefsUtil.saveInt("start_version_code", currentVersion);
            
            // The reporter is initialised and flushed before the install event is reported.
            KInfocReporter.init(KWifiApplication.getInstance().getApplicationContext());
            
			KInfocReporter.flush(KWifiApplication.getInstance().getApplicationContext());
			Map<String, String> custom = new HashMap<String, String>();
			custom.put("reinstall", "0");
			KInfocReporter.report(custom, "mwifi_install", false);	
        }

        if(isUpgrade){
            initGuidePages();
        }else{
            Intent startIntent = getIntent();  
            if(startIntent != null){  
                showInstructions = startIntent.getBooleanExtra("instruction", false);  
                if(showInstructions){
                    initGuidePages();
                }else{
                    // With the service already running, the splash is skipped and MainActivity
                    // opens at once.
                    if(isServiceRunning){
                        navigateToMain();  
                    }else{
                        setContentView(R.layout.activity_startup);  
                      // The splash stays up for 1500 ms, after which the handler calls
                      // navigateToMain.
                      handler.sendMessageDelayed(handler.obtainMessage(navigateToMainMessage), 1500);  
                    }
                } 
            } else{
              if(isServiceRunning){
                  navigateToMain();
              }else{
                  setContentView(R.layout.activity_startup);  
                  handler.sendMessageDelayed(handler.obtainMessage(navigateToMainMessage), 1500);  
              }
          }
        }
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns without navigating when getActivity() is null or the activity is finishing, so a
     * delayed message that arrives after the user has left does nothing. finish() then takes this
     * screen off the back stack.
     */
    final void navigateToMain() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Created during construction with the default constructor, so it is bound to the looper of
     * the thread that creates the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case navigateToMainMessage:
                navigateToMain();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    private void initGuidePages() {
        pageViews = new ArrayList<View>();
        guideView = (ViewGroup) this.getLayoutInflater().inflate(R.layout.activity_help, null);
        for (int i = 0; i < guideImages.length; i++) {
            // The view is inflated against guideView but not attached, so its layout params are
            // produced by guideView's type, which the MarginLayoutParams cast below relies on.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_start_try, guideView, false);
            if (i == 1) {
                final View icon = view.findViewById(R.id.image_icon);
                final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                layoutParams.leftMargin = DensityUtils.dp2px(this, 6.0F);
                icon.setLayoutParams(layoutParams);
            } else if (i == guideImages.length - 1) {
                View button = view.findViewById(R.id.button_confirm);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(this);
            }
            pageViews.add(view);
        }
        dotContainer = (ViewGroup) guideView.findViewById(R.id.viewGroup);
        viewPager = (ViewPager) guideView.findViewById(R.id.guidePages);
        adapter = new StartupPagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                // Positions outside the dots array are ignored.
                if (position >= 0 && position <= guideImages.length - 1) {
                    // The dot row is hidden on the last page, where the confirm button is shown.
                    if (position != guideImages.length - 1) {
                        dotContainer.setVisibility(View.VISIBLE);
                    } else {
                        dotContainer.setVisibility(View.INVISIBLE);
                    }
                    dots[position].setEnabled(true);
                    dots[currentPage].setEnabled(false);
                    currentPage = position;
                }
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });
        // This must run after dotContainer is assigned, because each dot is added to it.
        initDots();

        setContentView(guideView);
    }

    private void initDots() {
        // Builds one dot per page, all disabled, and then enables page 0 to match the pager's
        // starting position.
        dots = new ImageView[guideImages.length];
        for (int i = 0; i < guideImages.length; i++) {
            dot = new ImageView(this);
            dot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // These limits are in pixels and take effect because adjustViewBounds is set.
            dot.setMaxHeight(20);
            dot.setMaxWidth(40);
            dot.setScaleType(ScaleType.CENTER_INSIDE);
            dot.setAdjustViewBounds(true);
            dot.setPadding(10, 0, 10, 0);
            dot.setImageResource(R.drawable.instructions_dot);
            dots[i] = dot;
            dots[i].setEnabled(false);
            dots[i].setTag(i);
            dotContainer.addView(dots[i]);
        }
        currentPage = 0;
        dots[currentPage].setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The confirm button on the last guide page is the only view that registers this listener.
        case R.id.button_confirm:
            navigateToMain();
            break;
        }

    }

}
