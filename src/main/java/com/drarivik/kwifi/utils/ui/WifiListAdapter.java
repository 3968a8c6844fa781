package com.drarivik.kwifi.utils.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.TextUtil;
import com.drarivik.kwifi.utils.WifiHelper;
import com.drarivik.kwifi.viewdata.KWiFiItem;
import com.drarivik.kwifi.widget.WifiSignalView;

import java.util.ArrayList;
import java.util.List;

import mianfei.wifi.zhushou.best.R;

/**
 * Group i is titled groupTitles[i] and holds childItems.get(i), both kept by reference, so they
 * must stay the same length. Group 0 gets the key icon, its own hint rules and the empty-state
 * banner.
 */
public final class WifiListAdapter extends BaseExpandableListAdapter {

    public WifiListAdapter(Context context, String[] as, List<ArrayList<KWiFiItem>> list) {
        progressVisible = false;
        mContext = context;
        groupTitles = as;
        childItems = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public final Object getChild(int i, int j) {
        return childItems.get(i).get(j);
    }

    @Override
    public final long getChildId(int i, int j) {
        // Ids are positions within a group and hasStableIds is false, so ids do not follow items
        // across data changes.
        return j;
    }

    @Override
    public final View getChildView(int i, final int childPosition, boolean flag, View view, ViewGroup viewgroup) {
        // Recycled rows are rebound in full: every image, text, visibility and listener is set
        // again below, so nothing carries over from the previous item.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_ssid, null);
        }
        final KWiFiItem item = childItems.get(i).get(childPosition);
        WifiSignalView wifisignalview = (WifiSignalView) view.findViewById(R.id.image_signal);
        ImageView imageview = (ImageView) view.findViewById(R.id.image_avatar);
        TextView textview = (TextView) view.findViewById(R.id.text_wifi_name);
        TextView textview1 = (TextView) view.findViewById(R.id.text_wifi_desc);
        // Without producer info the row shows the default logo, the plain name and no fishing or
        // unreal hint.
        KAPProducerMgr.KProducerInfo kapproducerinfo = item.wifiInfo.getProducerInfo();
        if (kapproducerinfo != null) {
            ProducerIconUtils.getInstance();
            imageview.setImageResource(ProducerIconUtils.getLogoRes(kapproducerinfo.getId(), kapproducerinfo.isUnreal(), kapproducerinfo.isFishing()));
        } else {
            imageview.setImageResource(R.drawable.wifi_default_logo);
        }
        ImageView imageview1 = (ImageView) view.findViewById(R.id.image_extra);
        if (WifiHelper.isChinaNetFree(item)) {
            imageview1.setImageResource(R.drawable.free);
            imageview1.setVisibility(View.VISIBLE);
        } else {
            imageview1.setVisibility(View.INVISIBLE);
        }
        CharSequence charsequence;
        if (kapproducerinfo == null || TextUtils.isEmpty(kapproducerinfo.getName())) {
            charsequence = item.getName();
        } else {
            // Append the producer name, colored red for fake or phishing hotspots
            String s = item.getName() + " " + kapproducerinfo.getDisplayName();
            int j;
            if (kapproducerinfo.isFishing() || kapproducerinfo.isUnreal()) {
                j = R.color.red_e0282f;
            } else {
                j = R.color.gray_888888;
            }
            // Colors only the appended part: name "Home" with display name "X" gives "Home X",
            // span from 4 to 6, covering the space and producer name.
            charsequence = TextUtil.setColorSpan(s, mContext.getResources().getColor(j), item.getName().length(), s.length());
        }
        textview.setText(charsequence);
        // Hidden by default; shown below only when some hint string was chosen.
        textview1.setVisibility(View.GONE);
        String s1 = null;
        if (kapproducerinfo != null && kapproducerinfo.isFishing()) {
            s1 = mContext.getString(R.string.wifi_fishing_desc);
        } else if (kapproducerinfo != null && kapproducerinfo.isUnreal()) {
            s1 = mContext.getString(R.string.wifi_unreal_desc);
        }
        // Fishing and unreal hints win. In group 0 a stored password beats the open-network hints,
        // and secured unsaved networks get none. Other groups show the login hint only for open
        // networks that need login.
        if (TextUtils.isEmpty(s1)) {
            if (i == 0) {
                if (item.getPasswordState() == KWiFiItem.PASSWORD_STORED) {
                    s1 = mContext.getString(R.string.wifi_psw_stored);
                } else if (item.getSecurity() == 0) {
                    if (WifiHelper.isChinaNet(item.getSsid())) {
                        s1 = mContext.getString(R.string.wifi_login_internet);
                    } else {
                        s1 = mContext.getString(R.string.wifi_no_pwd);
                    }
                }
            } else if (kapproducerinfo != null && kapproducerinfo.isNeedLogin() && item.getSecurity() == 0) {
                s1 = mContext.getString(R.string.notify_text_need_login);
            } else {
                s1 = WifiHelper.getNeedPwdHint(item.getSecurity());
            }
        }
        if (!TextUtils.isEmpty(s1)) {
            textview1.setText(s1);
            textview1.setVisibility(View.VISIBLE);
        }
        // Signal is asked for on two scales, 6 and 100, with different second arguments; the
        // group-0 flag goes along.
        wifisignalview.updateSignal(item.getSignalLevel(6, 0), item.getSignalLevel(100, 1), i == 0, item.getSecurity());
        View view1 = view.findViewById(R.id.button_more);
        view1.setVisibility(View.VISIBLE);
        // The more button and the whole row both call onItemClick, so the listener tells them
        // apart by the view passed.
        view1.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, item);
                }
            }

        });
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, item);
                }
            }

        });
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public final boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(item);
                }
                // Always consumed, even with no listener, so a long press never also fires the
                // click.
                return true;
            }

        });
        return view;
    }

    @Override
    public final int getChildrenCount(int i) {
        return childItems.get(i).size();
    }

    @Override
    public final Object getGroup(int i) {
        return groupTitles[i];
    }

    @Override
    public final int getGroupCount() {
        return groupTitles.length;
    }

    @Override
    public final long getGroupId(int i) {
        return i;
    }

    @Override
    public final View getGroupView(final int groupPosition, boolean flag, View view, ViewGroup viewgroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_title, null);
        }
        // The banner shows only when group 0 has no children; otherwise it is hidden explicitly
        // because the view may be recycled.
        if (groupPosition != 0 || childItems.get(groupPosition).size() != 0) {
            view.findViewById(R.id.layer_extra).setVisibility(View.GONE);
        } else {
            // Empty first group: show the sharing banner instead
            View view1 = view.findViewById(R.id.layer_extra);
            ImageView imageview = (ImageView) view1.findViewById(R.id.icon);
            TextView textview = (TextView) view1.findViewById(R.id.textview_desc);
            if (PrefsUtil.getBoolean2("chinanet_tip")) {
                textview.setText(R.string.share_wifi_title);
                imageview.setImageResource(R.drawable.free_icon);
            } else {
                textview.setText(R.string.share_chinanet_title);
                imageview.setImageResource(R.drawable.logo_3);
                PrefsUtil.saveBoolean("chinanet_tipshow", true);
            }
            view1.setVisibility(View.VISIBLE);
            view1.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    if (listener != null) {
                        // Banner clicks pass a null item.
                        listener.onItemClick(view, null);
                    }
                }

            });
        }
        ((ImageView) view.findViewById(R.id.icon_lock)).setImageResource(groupPosition != 0 ? R.drawable.lock : R.drawable.key);
        ((TextView) view.findViewById(R.id.text_title)).setText(groupTitles[groupPosition]);
        // setProgressVisible only changes the flag, so the spinner updates when groups are next
        // bound.
        view.findViewById(R.id.progress).setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int i, int j) {
        return true;
    }

    public final void setListener(WifiItemListener wifilistener) {
        listener = wifilistener;
    }

    // Returns true if the visibility actually changed
    public final boolean setProgressVisible(boolean flag) {
        if (progressVisible != flag) {
            progressVisible = flag;
            return true;
        } else {
            return false;
        }
    }

    private Context mContext;
    private String[] groupTitles;
    private List<ArrayList<KWiFiItem>> childItems;
    private LayoutInflater mInflater;
    /**
     * Package-private; read by the click listeners above, and while null every click is ignored.
     */
    WifiItemListener listener;
    private boolean progressVisible;
}
