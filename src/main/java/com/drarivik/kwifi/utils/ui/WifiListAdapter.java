/*
 * Feeds an ExpandableListView by pairing each title in groupTitles, by index, with one list in
 * childItems, so both must have the same length and order. Group 0 gets special handling: its rows
 * show stored-password and open-network hints, its header shows a key icon, and when it is empty
 * its header shows a clickable banner. Every row, more button and banner sends clicks to the
 * single WifiItemListener given through setListener, which may be null. A progress flag, changed
 * through setProgressVisible, is read each time a group header is bound.
 */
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

public final class WifiListAdapter extends BaseExpandableListAdapter {

    /**
     * Keeps the caller's array and list references, so the adapter reads their current contents
     * each time it binds.
     */
    public WifiListAdapter(Context context, String[] titles, List<ArrayList<KWiFiItem>> items) {
        progressVisible = false;
        mContext = context;
        groupTitles = titles;
        childItems = items;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return childItems.get(groupPosition).get(childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions within the group, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // A recycled row is reused as is; a new row is inflated with no parent, so the layout's
        // root layout params are not applied.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_ssid, null);
        }
        final KWiFiItem item = childItems.get(groupPosition).get(childPosition);
        WifiSignalView signalView = (WifiSignalView) view.findViewById(R.id.image_signal);
        ImageView avatarView = (ImageView) view.findViewById(R.id.image_avatar);
        TextView nameText = (TextView) view.findViewById(R.id.text_wifi_name);
        TextView descText = (TextView) view.findViewById(R.id.text_wifi_desc);
        // A null producerInfo means the default logo, the plain name, and no fake or phishing
        // hint.
        KAPProducerMgr.KProducerInfo producerInfo = item.wifiInfo.getProducerInfo();
        if (producerInfo != null) {
            avatarView.setImageResource(ProducerIconUtils.getLogoRes(producerInfo.getId(), producerInfo.isUnreal(), producerInfo.isFishing()));
        } else {
            avatarView.setImageResource(R.drawable.wifi_default_logo);
        }
        ImageView extraImage = (ImageView) view.findViewById(R.id.image_extra);
        // INVISIBLE rather than GONE keeps the badge's space, so names line up whether or not the
        // badge shows.
        if (WifiHelper.isChinaNetFree(item)) {
            extraImage.setImageResource(R.drawable.free);
            extraImage.setVisibility(View.VISIBLE);
        } else {
            extraImage.setVisibility(View.INVISIBLE);
        }
        CharSequence name;
        if (producerInfo == null || TextUtils.isEmpty(producerInfo.getName())) {
            name = item.getName();
        } else {
            // Append the producer name, colored red for fake or phishing hotspots
            String nameWithProducer = item.getName() + " " + producerInfo.getDisplayName();
            int colorRes;
            if (producerInfo.isFishing() || producerInfo.isUnreal()) {
                colorRes = R.color.red_e0282f;
            } else {
                colorRes = R.color.gray_888888;
            }
            // The span starts right after the plain name, so it covers the space and the display
            // name: with name "Home" and display name "Xyz", the text is "Home Xyz" and indices 4
            // to 8 are colored. The check above tests getName, but the text appends
            // getDisplayName.
            name = TextUtil.setColorSpan(nameWithProducer, mContext.getResources().getColor(colorRes), item.getName().length(), nameWithProducer.length());
        }
        nameText.setText(name);
        // Hidden first because a recycled row may still show a previous item's hint; it becomes
        // visible again only if a hint is found below.
        descText.setVisibility(View.GONE);
        String hint = null;
        // Phishing takes priority over unreal, and either one replaces every group-based hint
        // below.
        if (producerInfo != null && producerInfo.isFishing()) {
            hint = mContext.getString(R.string.wifi_fishing_desc);
        } else if (producerInfo != null && producerInfo.isUnreal()) {
            hint = mContext.getString(R.string.wifi_unreal_desc);
        }
        if (TextUtils.isEmpty(hint)) {
            // In group 0, a stored password wins. Otherwise, an open network (security 0) gets the
            // login or no-password text. A secured network with no stored password gets no hint.
            if (groupPosition == 0) {
                if (item.getPasswordState() == KWiFiItem.PASSWORD_STORED) {
                    hint = mContext.getString(R.string.wifi_psw_stored);
                } else if (item.getSecurity() == 0) {
                    if (WifiHelper.isChinaNet(item.getSsid())) {
                        hint = mContext.getString(R.string.wifi_login_internet);
                    } else {
                        hint = mContext.getString(R.string.wifi_no_pwd);
                    }
                }
            } else if (producerInfo != null && producerInfo.isNeedLogin() && item.getSecurity() == 0) {
                // In the other groups, an open network whose producer needs a login says so. All
                // remaining rows fall back to the hint for their security type, and an empty hint
                // keeps the description hidden.
                hint = mContext.getString(R.string.notify_text_need_login);
            } else {
                hint = WifiHelper.getNeedPwdHint(item.getSecurity());
            }
        }
        if (!TextUtils.isEmpty(hint)) {
            descText.setText(hint);
            descText.setVisibility(View.VISIBLE);
        }
        signalView.updateSignal(item.getSignalLevel(6, 0), item.getSignalLevel(100, 1), groupPosition == 0, item.getSecurity());
        View moreButton = view.findViewById(R.id.button_more);
        moreButton.setVisibility(View.VISIBLE);
        // Listeners are set on every bind so that a recycled row never keeps the previous item.
        // Each handler captures the final item for this row.
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The listener is read at click time, so a call to setListener after binding still
                // takes effect.
                if (listener != null) {
                    listener.onItemClick(view, item);
                }
            }

        });
        // The whole row also reports onItemClick; the View argument is what tells a row click from
        // a more-button click.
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
                // Returning true consumes the long press, so a normal click does not also fire.
                return true;
            }

        });
        return view;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        return childItems.get(groupPosition).size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return groupTitles[groupPosition];
    }

    @Override
    public final int getGroupCount() {
        return groupTitles.length;
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_title, null);
        }
        // The banner appears only when group 0 has no children. Every other header hides it, so a
        // recycled header does not keep it.
        if (groupPosition != 0 || childItems.get(groupPosition).size() != 0) {
            view.findViewById(R.id.layer_extra).setVisibility(View.GONE);
        } else {
            // Empty first group: show the sharing banner instead
            View banner = view.findViewById(R.id.layer_extra);
            ImageView bannerIcon = (ImageView) banner.findViewById(R.id.icon);
            TextView bannerText = (TextView) banner.findViewById(R.id.textview_desc);
            // The "chinanet_tip" preference picks the banner. While it is false, the other banner
            // shows, and "chinanet_tipshow" is saved as true on every such bind.
            if (PrefsUtil.getBoolean2("chinanet_tip")) {
                bannerText.setText(R.string.share_wifi_title);
                bannerIcon.setImageResource(R.drawable.free_icon);
            } else {
                bannerText.setText(R.string.share_chinanet_title);
                bannerIcon.setImageResource(R.drawable.logo_3);
                PrefsUtil.saveBoolean("chinanet_tipshow", true);
            }
            banner.setVisibility(View.VISIBLE);
            banner.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(view, null);
                    }
                }

            });
        }
        ((ImageView) view.findViewById(R.id.icon_lock)).setImageResource(groupPosition != 0 ? R.drawable.lock : R.drawable.key);
        ((TextView) view.findViewById(R.id.text_title)).setText(groupTitles[groupPosition]);
        // The flag is read only here, so a change made by setProgressVisible shows only after the
        // headers are bound again.
        view.findViewById(R.id.progress).setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public final void setListener(WifiItemListener listener) {
        this.listener = listener;
    }

    // Returns true if the visibility actually changed
    public final boolean setProgressVisible(boolean visible) {
        // A true result tells the caller that the headers need a redraw to pick up the new value.
        if (progressVisible != visible) {
            progressVisible = visible;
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
     * Package-private and possibly null; each click handler checks it before calling.
     */
    WifiItemListener listener;
    private boolean progressVisible;
}
