/*
 * Exercises the main menu, which every test reaches through the same @Before path: a tap on the
 * platform splash, the sound prompt's OK at bottom left, then a tap on the logo splash. Tests then
 * tap items at the y values held in the constants or press keys, and read the app status, the
 * current view and the topmost dialog from the Host. @After stops the host. The tests cover key
 * navigation, the start menu and its failed continue, sound settings, the guide, the help text and
 * the exit dialog.
 */
package com.alvobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alvobex.app.base.MainMenuWnd;
import com.alvobex.battle.GameGuideWindow;
import com.watcherr.game.pataponmod.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main menu and what it opens. Items are 50 px high, centred at x 400. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class MenuTest {
	/**
	 * Item centres in pixels, 50 apart from START at 140 down to EXIT at 340, which matches the 50
	 * px item height.
	 */
	static final int START = 140, GUIDE = 190, SOUND = 240, HELP = 290, EXIT = 340;
	private Host host;

	@Before
	public void toMainMenu() {
		host = new Host();
		host.tap(400, 240);
		host.tap(50, 440);
		// This tap skips the logo splash; the tap before it pressed the sound prompt's OK.
		host.tap(400, 240);
		assertEquals(MainActivity.APP_STATUS_MAINMENU, host.activity.getAppStatus());
	}

	@After
	public void leave() {
		host.stop();
	}

	private int status() {
		return host.activity.getAppStatus();
	}

	@Test
	public void keysMoveTheSelectionAndEnterChoosesIt() {
		// The selection starts on the first item. UP wraps to Exit, DOWN wraps back to Start, and
		// the second DOWN reaches the guide, which ENTER opens.
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(MainActivity.APP_STATUS_GAME_GUIDE_SHOW, status());
	}

	@Test
	public void upFromTheFirstItemWrapsToExitAndBackAsksToExit() {
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.key(KeyEvent.KEYCODE_ENTER);
		assertNotNull(host.topDialog());
		// BACK has no effect while the exit dialog is up; the dialog stays until one of its
		// buttons is clicked.
		host.key(KeyEvent.KEYCODE_BACK);
		assertNotNull("only its buttons close the exit dialog", host.topDialog());
	}

	@Test
	public void startOpensTheStartMenuOverTheScreenAndCancelComesBack() {
		host.tap(400, START);
		assertEquals(MainActivity.APP_STATUS_GAME_START_MENU, status());
		assertTrue(host.activity.m_CurrentView instanceof GameStartMenuWnd);
		// In the start menu y 290 is the cancel item, which brings back the main menu view and
		// status.
		host.tap(400, 290);
		assertEquals(MainActivity.APP_STATUS_MAINMENU, status());
		assertTrue(host.activity.m_CurrentView instanceof MainMenuWnd);
	}

	@Test
	public void continueWithoutASaveShowsTheReadFailureAndTheMenuStays() {
		host.tap(400, START);
		// In the start menu y 240 is continue. With no save to read, a dialog reports the failure
		// and the status stays on the start menu until the dialog's OK closes it.
		host.tap(400, 240);
		Dialog dialog = host.topDialog();
		assertNotNull(dialog);
		assertEquals(MainActivity.APP_STATUS_GAME_START_MENU, status());
		dialog.findViewById(R.id.ok).performClick();
		assertNull(host.topDialog());
		host.tap(400, 290);
		assertEquals(MainActivity.APP_STATUS_MAINMENU, status());
	}

	@Test
	public void soundSettingsSwitchMusicAndSaveIt() {
		host.tap(400, SOUND);
		assertTrue(host.activity.m_CurrentView instanceof GameSoundSetMenuWnd);
		// In the sound settings, y 265 chooses off and closes the settings, returning to the main
		// menu.
		host.tap(400, 265);
		assertFalse(host.activity.isSoundOpen());
		assertTrue(host.activity.m_CurrentView instanceof MainMenuWnd);
		// Turning the flag on in memory and then reloading the config shows that off was stored.
		host.activity.setSoundOpen(true);
		host.activity.GetSoundConfig();
		assertFalse(host.activity.isSoundOpen());

		host.tap(400, SOUND);
		// In the sound settings, y 215 is the on item.
		host.tap(400, 215);
		assertTrue(host.activity.isSoundOpen());

		// the menu opens on the item of the current setting, so ENTER keeps it
		host.tap(400, SOUND);
		host.key(KeyEvent.KEYCODE_ENTER);
		assertTrue(host.activity.isSoundOpen());
		// With the flag set to off in memory, the menu opens on the off item, so ENTER now keeps
		// sound off.
		host.activity.setSoundOpen(false);
		host.tap(400, SOUND);
		host.key(KeyEvent.KEYCODE_ENTER);
		assertFalse(host.activity.isSoundOpen());
	}

	@Test
	public void theGuideStepsOnAndClosesToTheMainMenu() {
		host.tap(400, GUIDE);
		assertEquals(MainActivity.APP_STATUS_GAME_GUIDE_SHOW, status());
		GameGuideWindow guide = (GameGuideWindow) host.activity.m_CurrentView;
		// One step forward by key and one by a tap at x 600 bring the guide to state 2. A tap at x
		// 200 then closes it to the main menu.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.tap(600, 240);
		assertEquals(2, guide.getGuideState());
		host.tap(200, 240);
		assertEquals(MainActivity.APP_STATUS_MAINMENU, status());

		host.tap(400, GUIDE);
		// BACK also closes a guide that has just been opened.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(MainActivity.APP_STATUS_MAINMENU, status());
	}

	@Test
	public void helpShowsNameDisclaimerAndVersion() {
		host.tap(400, HELP);
		AlertDialog dialog = (AlertDialog) host.topDialog();
		// Robolectric's AlertDialog shadow exposes the message that was set on the dialog.
		String text = shadowOf(dialog).getMessage().toString();
		assertTrue(text.startsWith(host.activity.getString(R.string.app_name)));
		assertTrue(text.contains(host.activity.getString(R.string.disclaimer_egame)));
		assertTrue(text.endsWith(host.activity.GetAppVersion()));
	}

	@Test
	public void exitAsksFirstCancelKeepsTheMenuOkEndsTheApp() {
		host.tap(400, EXIT);
		// The exit dialog's buttons are views found by the app's ids cancel and ok, and the test
		// clicks them directly.
		host.topDialog().findViewById(R.id.cancel).performClick();
		assertNull(host.topDialog());
		assertFalse(host.activity.isFinishing());
		host.tap(400, EXIT);
		Dialog dialog = host.topDialog();
		assertEquals(host.activity.getString(R.string.app_name).length() > 0, true);
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().length() > 0);
		dialog.findViewById(R.id.ok).performClick();
		// isFinishing is how the test observes the app ending after OK.
		assertTrue(host.activity.isFinishing());
	}
}
