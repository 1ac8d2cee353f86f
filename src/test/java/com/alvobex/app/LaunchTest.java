/*
 * Checks the opening sequence of the app. Each test makes its own Host, advances its clock with
 * run, sends taps and keys, reads the activity's app status, and ends with stop. The path goes
 * from the platform splash (APP_STATUS_EGAME) to the sound prompt (APP_STATUS_SOUND_NOTE), then to
 * the logo splash (APP_STATUS_SPLASH) and the main menu. Tap coordinates are pixels of the
 * configured landscape hdpi screen, where (400, 240) is near its centre.
 */
package com.alvobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.alvobex.app.base.EGameSplash;
import com.alvobex.app.base.SplashWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Launch, the sound prompt and the logo splash. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class LaunchTest {

	@Test
	public void launchShowsPlatformSplashWithNotificationAndShortcutThenSoundPrompt() {
		Host host = new Host();
		assertEquals(MainActivity.APP_STATUS_EGAME, host.activity.getAppStatus());
		assertTrue(host.activity.m_CurrentView instanceof EGameSplash);
		NotificationManager nm = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted at launch, counted through Robolectric's
		// NotificationManager shadow.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// The first broadcast the application sends must be the launcher's install-shortcut
		// request, carrying the app's shortcut name.
		Intent shortcut = shadowOf(host.activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Drum Battle", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		// The splash is still up at 2.5 s and gone by 3.5 s, so any change to its timeout must
		// keep it inside that window.
		host.run(2500);
		assertEquals(MainActivity.APP_STATUS_EGAME, host.activity.getAppStatus());
		host.run(1000);
		assertEquals(MainActivity.APP_STATUS_SOUND_NOTE, host.activity.getAppStatus());
		host.stop();
	}

	@Test
	public void splashMovesOnAtATap() {
		Host host = new Host();
		// One tap at the centre skips the rest of the splash time and goes straight to the sound
		// prompt.
		host.tap(400, 240);
		assertEquals(MainActivity.APP_STATUS_SOUND_NOTE, host.activity.getAppStatus());
		host.stop();
	}

	@Test
	public void soundPromptWritesConfigThatTheNextLaunchReads() {
		Host host = new Host();
		host.tap(400, 240);
		// LEFT on the prompt turns sound off at once, before anything is confirmed.
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertFalse(host.activity.isSoundOpen());
		host.key(KeyEvent.KEYCODE_ENTER);
		// ENTER's key up reaches the logo splash too and skips it
		assertEquals(MainActivity.APP_STATUS_MAINMENU, host.activity.getAppStatus());
		// Turning sound on in memory and then reading the config back shows that the off choice
		// was written: GetSoundConfig returns true and restores false.
		host.activity.setSoundOpen(true);
		assertTrue(host.activity.GetSoundConfig());
		assertFalse(host.activity.isSoundOpen());
		host.stop();
	}

	@Test
	public void soundPromptSwitchSnapsToTheNearerEndAndOkIsBottomLeft() {
		Host host = new Host();
		host.tap(400, 240);
		// Taps at x 470 and x 540 on the switch's row land on its off end and its on end.
		host.tap(470, 240);
		assertFalse(host.activity.isSoundOpen());
		host.tap(540, 240);
		assertTrue(host.activity.isSoundOpen());
		// (50, 440) is the OK button near the bottom-left corner, and it leads to the logo splash.
		host.tap(50, 440);
		assertEquals(MainActivity.APP_STATUS_SPLASH, host.activity.getAppStatus());
		host.stop();
	}

	@Test
	public void logoPlaysOnceThenTheMainMenuFollows() {
		Host host = new Host();
		host.tap(400, 240);
		host.tap(50, 440);
		assertTrue(host.activity.m_CurrentView instanceof SplashWnd);
		// The logo is still showing at 1.5 s and the main menu is up after 5 s in all, so the
		// logo's single run must end inside that range.
		host.run(1500);
		assertEquals(MainActivity.APP_STATUS_SPLASH, host.activity.getAppStatus());
		host.run(3500);
		assertEquals(MainActivity.APP_STATUS_MAINMENU, host.activity.getAppStatus());
		host.stop();
	}
}
