package com.test.apkutil;

import android.app.Activity;
import android.content.Intent;

/**
 * Replacement for the outside shortcut helper: it sends the launcher's install-shortcut broadcast
 * for this app, naming it by its label and launching its launcher activity.
 */
public class ApkUtil {

	public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	public static void creatShortcut(Activity activity) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClassName(activity, activity.getClass().getName());

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, activity.getApplicationInfo().icon));
		shortcut.putExtra("duplicate", false);
		activity.sendBroadcast(shortcut);
	}
}
