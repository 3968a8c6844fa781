package com.drarivik.kwifi.logic;

import android.app.Activity;
import android.app.Application;

import com.drarivik.kwifi.logic.crash.CrashHandler;
import com.drarivik.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: a process-wide instance and the list of open activities.
 */
public class KWifiApplication extends Application {

	private static KWifiApplication instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static KWifiApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first: static initialisers such as KAPStore and ConfigManager read it.
		instance = this;
		CrashHandler.getInstance().init(this);
		Logger.loadConfig();
	}

	public void addActivity(Activity activity) {
		synchronized (activities) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		synchronized (activities) {
			activities.remove(activity);
		}
	}

	public void finishAllActivities() {
		synchronized (activities) {
			for (Activity activity : new ArrayList<Activity>(activities)) {
				activity.finish();
			}
			activities.clear();
		}
	}
}
