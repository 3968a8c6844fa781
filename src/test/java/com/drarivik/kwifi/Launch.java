/*
 * Boots the app inside Robolectric as the launcher would, after starting the servers, putting
 * three access points in range and starting the service. It then follows each activity the app
 * starts in turn. The first activity class comes from the launch system property or, failing that,
 * from resolving this package's MAIN/LAUNCHER intent. Once no further in-app activity is started,
 * the last activity's window is walked for visible texts and drawn into a PNG.
 */
package com.drarivik.kwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does: the manifest's launcher activity (or -Dlaunch=<activity class>),
 * with the stand-in servers running, the background service bound and three networks in range; follows
 * the activities the app starts, then prints the texts on screen and writes target/screen.png.
 * Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

	@Test
	public void launch() throws Exception {
		AppTestSupport.servers();
		AppTestSupport.inRange(AppTestSupport.ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -45),
				AppTestSupport.ap("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -55),
				AppTestSupport.ap("CMCC", "00:11:22:33:44:03", "[ESS]", -70));
		AppTestSupport.startService();
		Intent intent;
		// An empty launch property is treated like an absent one and falls back to the manifest's
		// launcher activity.
		String name = System.getProperty("launch");
		if (name != null && name.length() > 0) {
			intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
		} else {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// The resolved activity's package and class name make the intent explicit, because the
			// loop below reads getComponent() to pick the class to build.
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		Activity activity = null;
		Class<? extends Activity> cls = null;
		// At most three activities are built, for example a splash that starts a login that starts
		// the main screen. A fourth started activity is not followed, so activities that keep
		// starting one another cannot loop forever.
		for (int hop = 0; intent != null && hop < 3; hop++) {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("started: " + cls.getName());
			activity = Robolectric.buildActivity(cls, intent).setup().get();
			AppTestSupport.idle(8000);
			// Only an explicit intent into a com.drarivik. class counts as the next hop. Implicit
			// intents and other packages end the chain, leaving activity and cls on the last one
			// built.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && (intent.getComponent() == null
					|| !intent.getComponent().getClassName().startsWith("com.drarivik."))) {
				intent = null;
			}
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("On screen (" + cls.getSimpleName() + "):");
		printTexts(root);
		// The bitmap takes the decor view's laid-out width and height, so it matches the
		// configured 360x640dp xhdpi screen.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote target/screen.png");
	}

	/**
	 * Walks the tree depth-first in child order. A view that is not VISIBLE hides its whole
	 * subtree, and empty texts are not printed.
	 */
	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
