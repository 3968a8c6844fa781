/*
 * Builds and posts status-bar notifications about the current Wi-Fi network's state, and can
 * cancel them or collapse the status bar. showNotification picks the texts, icons, buttons and
 * custom RemoteViews layout from a state code and the API level. buildNotification attaches that
 * layout in the way the API level allows, and postNotification hands the result to
 * NotificationManager under a string tag with id 0. Network-state notices all use the tag
 * "KNetwork", so a newer one replaces the older one, while disconnect notices use "KDisconn".
 * Every tap target is a broadcast PendingIntent with request code 0 and FLAG_UPDATE_CURRENT.
 */
package com.drarivik.kwifi.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;
import android.widget.RemoteViews;

import com.drarivik.kwifi.interfaces.KWiFiActions;

import java.lang.reflect.Method;

import mianfei.wifi.zhushou.best.R;

public final class NotificationHelper {

	/**
	 * On HONEYCOMB and later, only state codes 7, 4, 8, 3 and 6 produce a notification; any other
	 * code leaves n null and nothing is posted. Below HONEYCOMB, every code produces one, and
	 * unknown codes get the risk text.
	 */
	public static void showNotification(Context context, String ssid, int state) {
		// The stripped SSID is used for every visible text on HONEYCOMB and later, but the
		// pre-HONEYCOMB branch below uses the raw ssid argument.
		String realSsid = TextUtil.stripQuotes(ssid);

		Notification n = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (state == 7) {
				String ticker = realSsid + " "
						+ context.getString(R.string.notify_text_danger);
				String text = context.getString(R.string.notify_text_danger);

				// On MIUI the "_xm" layout variant is used, and otherwise the standard one; the
				// same choice is made in each branch.
				int layoutRes = WifiHelper.isMiui() ? R.layout.notify_need_login_xm
						: R.layout.notify_need_login;
				RemoteViews views = new RemoteViews(context.getPackageName(),
						layoutRes);
				// Sound and lights are both enabled for this state. Clearing the notification
				// broadcasts the clear action, a tap broadcasts the open-main action, and
				// auto-cancel removes it after the tap.
				Builder b = new NotificationCompat.Builder(context)
						.setDefaults(Notification.DEFAULT_SOUND
								| Notification.DEFAULT_LIGHTS)
						.setSmallIcon(R.drawable.notify_danger)
						.setContentTitle(realSsid).setContentText(text)
						.setTicker(ticker)
						.setDeleteIntent(createDeleteIntent(context))
						.setContentIntent(createContentIntent(context))
						.setAutoCancel(true);

				views.setTextViewText(R.id.internet_title, realSsid);
				views.setTextViewText(R.id.internet_subtitle,
						context.getString(R.string.notify_text_danger));
				views.setTextViewText(R.id.button_left,
						context.getString(R.string.notify_button_detail));
				views.setTextViewText(R.id.button_right,
						context.getString(R.string.notify_button_disconnect));
				views.setImageViewResource(R.id.iv_logo,
						R.drawable.notify_danger);

				// Both buttons use request code 0, but their Intents carry different actions, so
				// each gets its own PendingIntent; FLAG_UPDATE_CURRENT only refreshes an existing
				// one with the same action.
				views.setOnClickPendingIntent(
						R.id.button_left,
						PendingIntent.getBroadcast(context, 0, new Intent(
								KWiFiActions.ACTION_SHOW_DETAIL), PendingIntent.FLAG_UPDATE_CURRENT));
				views.setOnClickPendingIntent(
						R.id.button_right,
						PendingIntent.getBroadcast(context, 0, new Intent(
								KWiFiActions.ACTION_DISCONNECT), PendingIntent.FLAG_UPDATE_CURRENT));
				n = buildNotification(b, views);
			} else {
				// States 4 and 8 share the need-login layout. Unlike state 7, the left button
				// broadcasts the open-portal action, the small icon is the warning drawable, and
				// no logo image is set in the layout.
				if (state == 4 || state == 8) {
					String ticker = realSsid + " "
							+ context.getString(R.string.notify_text_need_login);
					String text = context
							.getString(R.string.notify_text_need_login);

					int layoutRes = WifiHelper.isMiui() ? R.layout.notify_need_login_xm
							: R.layout.notify_need_login;
					RemoteViews views = new RemoteViews(context
							.getPackageName(), layoutRes);
					Builder b = new NotificationCompat.Builder(context)
							.setDefaults(Notification.DEFAULT_SOUND
									| Notification.DEFAULT_LIGHTS)
							.setSmallIcon(R.drawable.notify_waring)
							.setContentTitle(realSsid).setContentText(text)
							.setTicker(ticker)
							.setDeleteIntent(createDeleteIntent(context))
							.setContentIntent(createContentIntent(context))
							.setAutoCancel(true);

					views.setTextViewText(R.id.internet_title, realSsid);
					views.setTextViewText(R.id.internet_subtitle,
							context.getString(R.string.notify_text_need_login));
					views.setTextViewText(R.id.button_left,
							context.getString(R.string.notify_button_login));
					views.setTextViewText(R.id.button_right,
							context.getString(R.string.notify_button_disconnect));

					views.setOnClickPendingIntent(
							R.id.button_left,
							PendingIntent.getBroadcast(context, 0, new Intent(
									KWiFiActions.ACTION_OPEN_PORTAL), PendingIntent.FLAG_UPDATE_CURRENT));
					views.setOnClickPendingIntent(
							R.id.button_right,
							PendingIntent.getBroadcast(context, 0, new Intent(
									KWiFiActions.ACTION_DISCONNECT), PendingIntent.FLAG_UPDATE_CURRENT));
					n = buildNotification(b, views);
				} else if (state == 3) {
					String ticker = realSsid + " "
							+ context.getString(R.string.notify_text_no_internet);
					String longTicker = realSsid + " "
							+ context.getString(R.string.notify_text_no_internet);
					String text = context
							.getString(R.string.notify_text_no_internet_sub);

					int layoutRes = WifiHelper.isMiui() ? R.layout.notify_no_internet_xm
							: R.layout.notify_no_internet;
					RemoteViews views = new RemoteViews(context
							.getPackageName(), layoutRes);
					Builder b = new NotificationCompat.Builder(context)
							.setDefaults(Notification.DEFAULT_SOUND
									| Notification.DEFAULT_LIGHTS)
							.setSmallIcon(R.drawable.notify_waring)
							.setContentTitle(ticker).setContentText(text)
							.setTicker(longTicker)
							.setContentIntent(createContentIntent(context))
							.setAutoCancel(true);

					views.setTextViewText(R.id.internet_ssid, realSsid);
					views.setTextViewText(R.id.internet_title,
							context.getString(R.string.notify_text_no_internet));
					views.setTextViewText(R.id.internet_subtitle,
							context.getString(R.string.notify_text_no_internet_sub));
					views.setTextViewText(R.id.button_left,
							context.getString(R.string.notify_button_disconnect));
					views.setTextViewText(R.id.button_right,
							context.getString(R.string.notify_button_switch));

					// The buttons are swapped compared with the other states: the left one
					// disconnects, and the right one, labelled with the switch text, broadcasts
					// the open-notification action.
					views.setOnClickPendingIntent(
							R.id.button_left,
							PendingIntent.getBroadcast(context, 0, new Intent(
									KWiFiActions.ACTION_DISCONNECT), PendingIntent.FLAG_UPDATE_CURRENT));
					views.setOnClickPendingIntent(
							R.id.button_right,
							PendingIntent.getBroadcast(context, 0, new Intent(
									KWiFiActions.ACTION_OPEN_NOTIFICATION), PendingIntent.FLAG_UPDATE_CURRENT));
					n = buildNotification(b, views);
				} else if (state == 6) {
					n = buildSimpleNotification(context, realSsid,
							context.getString(R.string.notify_text_risk),
							R.drawable.notify_danger);
				}
			}
		} else {
			// Here state 8 is not matched, so it keeps the default risk text, and state 3 uses the
			// "switch" variant of the no-internet text.
			String text = context.getString(R.string.notify_text_risk);
			if (state == 7) {
				text = context.getString(R.string.notify_text_danger);
			} else if (state == 4) {
				text = context.getString(R.string.notify_text_need_login);
			} else if (state == 3) {
				text = context.getString(R.string.notify_text_no_internet_switch);
			} else if (state == 6) {
				text = context.getString(R.string.notify_text_risk);
			}

			String ticker = ssid + " " + text;
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.statusbar_simple_tip);
			// On this path only lights are enabled, with no sound, and the notification is built
			// without any custom content view.
			Builder b = new NotificationCompat.Builder(context)
					.setDefaults(Notification.DEFAULT_LIGHTS)
					.setSmallIcon(R.drawable.notify_normal)
					.setContentTitle(ssid).setContentText(text)
					.setTicker(ticker)
					.setDeleteIntent(createDeleteIntent(context))
					.setContentIntent(createContentIntent(context))
					.setAutoCancel(true);

			n = b.getNotification();
		}

		// n is null only on HONEYCOMB and later when the state code matched none of the handled
		// values.
		if (n != null) {
			postNotification(context, n, "KNetwork");
		}
	}

	/**
	 * The separate "KDisconn" tag lets this notice sit alongside a "KNetwork" notice instead of
	 * replacing it.
	 */
	public static void showDisconnectNotification(Context context, String ssid) {
		String realSsid = TextUtil.stripQuotes(ssid);
		String text = context
				.getString(R.string.notify_text_disconnect_success);

		Notification n = buildSimpleNotification(context, realSsid, text,
				R.drawable.notify_logo);
		postNotification(context, n, "KDisconn");
	}

	/**
	 * The tag must be the one given to postNotification. The id 0 and the hashCode fallback mirror
	 * how postNotification keys a notice on each API level.
	 */
	public static void cancelNotification(Context context, String tag) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			manager.cancel(tag, 0);
		} else {
			manager.cancel(tag.hashCode());
		}
	}

	/**
	 * Uses reflection on the "statusbar" system service: the method is "collapse" up to JELLY_BEAN
	 * and "collapsePanels" after it. Any exception, including a null service or a missing method,
	 * is caught and printed, so it does not reach the caller.
	 */
	public static void collapseStatusBar(Context context) {
		try {
			Object statusBarService = context.getSystemService("statusbar");
			Method collapse;
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				collapse = statusBarService.getClass().getMethod("collapse");
			} else {
				collapse = statusBarService.getClass().getMethod("collapsePanels");
			}
			collapse.invoke(statusBarService);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: ssid "Home" and text "Risk" give the ticker "Home Risk". iconRes only fills the
	 * layout's logo view, while the small icon is always the normal drawable.
	 */
	private static Notification buildSimpleNotification(Context context,
			String ssid, String text, int iconRes) {
		String ticker = ssid + " " + text;
		int layoutRes;
		if (WifiHelper.isMiui()) {
			layoutRes = R.layout.statusbar_simple_tip_xm;
		} else {
			layoutRes = R.layout.statusbar_simple_tip;
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutRes);
		Builder b = new NotificationCompat.Builder(context).setDefaults(Notification.DEFAULT_LIGHTS)
				.setSmallIcon(R.drawable.notify_normal).setContentTitle(ssid)
				.setContentText(text).setTicker(ticker)
				.setDeleteIntent(createDeleteIntent(context))
				.setContentIntent(createContentIntent(context))
				.setAutoCancel(true);

		views.setTextViewText(R.id.internet_ssid, ssid);
		views.setTextViewText(R.id.internet_title, text);
		views.setImageViewResource(R.id.internet_logo, iconRes);

		return buildNotification(b, views);
	}

	/**
	 * On HONEYCOMB and later the layout is set on the builder before building. On older levels it
	 * is assigned to the built notification's contentView field afterwards, because the order
	 * there is build first, then attach.
	 */
	private static Notification buildNotification(Builder b, RemoteViews views) {
		Notification n = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			b.setContent(views);
			n = b.getNotification();
		} else {
			n = b.getNotification();
			n.contentView = views;
		}
		return n;
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT means every notice reuses one PendingIntent for this
	 * action.
	 */
	private static PendingIntent createContentIntent(Context context) {
		return PendingIntent.getBroadcast(context, 0, new Intent(KWiFiActions.ACTION_OPEN_MAIN),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static PendingIntent createDeleteIntent(Context context) {
		return PendingIntent.getBroadcast(context, 0, new Intent(KWiFiActions.ACTION_NOTIFY_CLEAR),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * On ECLAIR and later, a notice is keyed by the tag plus id 0. Older levels have no tag
	 * parameter, so the tag's hashCode serves as the id; cancelNotification uses the same keys.
	 */
	private static void postNotification(Context context, Notification n,
			String tag) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			manager.notify(tag, 0, n);
		} else {
			manager.notify(tag.hashCode(), n);
		}
	}

}
