/*
 * Drives MainActivity through a Host, which plays the phone: taps and key presses go to the top
 * window, and the main looper runs in real time between them. The helpers toMainMenu and newGame
 * reach the menus by tapping, and status, game and battle read back where the app is. A new Host
 * clears the static game scene and sets billing to unpaid, so a state that outlives a Host has
 * come back from a save file. Each test makes its own Host, and leave stops it after every test.
 */
package com.alvobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alvobex.actor.Fighter;
import com.alvobex.app.base.GamePauseMenuWnd;
import com.alvobex.app.base.MainMenuWnd;
import com.alvobex.battle.BattleScreen;
import com.alvobex.battle.GameScene;
import com.alvobex.battle.GameView;
import com.alvobex.battle.MartScreen;
import com.pay.platform.EGamePlatformPay;
import com.watcherr.game.pataponmod.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The start menu's new game and continue, the pause menu, the mercenary mart and the lifecycle.
 * Menu items are 50 px high, centred at x 400. The mart's places on a 799x480 screen follow
 * MartScreen.layoutButtons (960x640 design, scale 799/960 by 480/640): slots y 139..323, three
 * 250 px columns from x 24 to 774; buy, cancel and back 200x60 at y 356; close 62x56 at (712, 45).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class FlowTest {
	/**
	 * The pause menu's item centres, 50 px apart to match the 50 px item height.
	 */
	static final int CONTINUE = 190, MART = 240, MAIN_MENU = 290;
	/**
	 * SLOT_Y 231 is the middle of the slot band, (139 + 323) / 2. BUTTON_Y 386 is 30 px into the
	 * 60 px button row at y 356.
	 */
	static final int SLOT_Y = 231, BUTTON_Y = 386, BUY_X = 240, CANCEL_X = 556, BACK_X = 399;
	private Host host;

	/**
	 * Pause, stop and destroy the host's activity, so that a battle loop or timer started by one
	 * test does not run on into the next.
	 */
	@After
	public void leave() {
		host.stop();
	}

	/**
	 * Three taps step through the start-up screens; the status check fails at once if any of these
	 * screens wants a different tap.
	 */
	private void toMainMenu() {
		host = new Host();
		host.tap(400, 240);
		host.tap(50, 440);
		host.tap(400, 240);
		assertEquals(MainActivity.APP_STATUS_MAINMENU, status());
	}

	private void newGame() {
		toMainMenu();
		// At y 140 the start menu opens, and its item at y 190 starts a new game; the item at 240
		// continues instead.
		host.tap(400, 140);
		host.tap(400, 190);
	}

	private int status() {
		return host.activity.getAppStatus();
	}

	private static GameScene game() {
		return MainActivity.m_Game;
	}

	private static BattleScreen battle() {
		return GameScene.getBattleScene();
	}

	/** The army in its order, each unit as type@x. */
	private static String army() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < game().army.size(); i++) {
			Fighter unit = (Fighter) game().army.elementAt(i);
			// With made-up units this gives e.g. "1@120 3@80", read off the army vector in its
			// order.
			s.append(unit.getType()).append('@').append(unit.getSpriteX()).append(' ');
		}
		return s.toString().trim();
	}

	private static String types() {
		// Strips each "@x", including negative x, so "1@120 3@80" becomes "1 3".
		return army().replaceAll("@-?\\d+", "");
	}

	/** The march, R R R L, 700 ms apart. */
	private void march() {
		int[] beats = { KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
				KeyEvent.KEYCODE_DPAD_LEFT };
		for (int i = 0; i < beats.length; i++) {
			if (i > 0) {
				// key() runs the looper 50 ms after the down and 50 ms after the up, so 600 + 100
				// makes the 700 ms between beats.
				host.run(600);
			}
			host.key(beats[i]);
		}
	}

	/**
	 * Polls done in 50 ms steps of real looper time and gives false once ms has passed with done
	 * still false.
	 */
	private boolean within(long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			host.run(50);
		}
		return true;
	}

	/** Whether the screen changes within a second: a loop ticking and drawing. */
	private boolean moving() {
		Bitmap first = host.screen();
		// A loop that is stopped leaves the surface bitmap unchanged, so sameAs stays true and
		// this returns false after a second.
		return within(1000, () -> !host.screen().sameAs(first));
	}

	private File save(String name) {
		return new File(host.activity.getFilesDir(), name);
	}

	@Test
	public void newGameReachesTheBattleAndContinueResumesTheGameSavedFromThePauseMenu() {
		newGame();
		assertEquals(MainActivity.APP_STATUS_GAME_PLAY, status());
		assertTrue(host.activity.m_CurrentView instanceof GameView);
		assertEquals(1, game().getMode());
		assertEquals(1, battle().getLevel());
		assertEquals("the starting army, flag bearer first", "1 3 2", types());
		assertTrue(game().isRunning());

		march();
		assertTrue("the march ends with the camera moved",
				within(8000, () -> battle().getOriginX() > 0 && ((Fighter) game().army.elementAt(0)).getState() == 1));
		host.key(KeyEvent.KEYCODE_BACK);
		host.run(300);
		int originX = battle().getOriginX();
		String army = army();
		int foes = game().foes.size();
		// Leaving for the main menu from the pause menu writes the save; the second test checks
		// the same thing through the file.
		host.tap(400, MAIN_MENU);

		// a new process: only the save is left of that battle
		host.stop();
		// The new Host has set the static scene to null, so the equal camera, army and foe count
		// below can only come from the save.
		toMainMenu();
		host.tap(400, 140);
		host.tap(400, 240);
		assertNull(host.topDialog());
		assertEquals(MainActivity.APP_STATUS_GAME_PLAY, status());
		assertEquals(1, game().getMode());
		assertEquals(1, battle().getLevel());
		assertEquals(originX, battle().getOriginX());
		assertEquals(army, army());
		assertEquals(foes, game().foes.size());
		assertTrue(game().isRunning());
	}

	@Test
	public void backPausesAndThePauseMenuContinuesOpensTheMartAndSavesOnTheWayToTheMainMenu() {
		newGame();
		host.key(KeyEvent.KEYCODE_BACK);
		host.run(300);
		assertEquals(MainActivity.APP_STATUS_GAME_PAUSE_MENU, status());
		assertTrue(host.activity.m_CurrentView instanceof GamePauseMenuWnd);
		assertFalse(game().isRunning());

		host.tap(400, CONTINUE);
		assertEquals(MainActivity.APP_STATUS_GAME_PLAY, status());
		assertTrue(game().isRunning());
		// Continuing must also restart the drawing loop, not only set the running flag.
		assertTrue(moving());

		// BACK in the pause menu continues as well
		host.key(KeyEvent.KEYCODE_BACK);
		// The first BACK pauses; this second one, sent to the pause menu, resumes.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(MainActivity.APP_STATUS_GAME_PLAY, status());
		assertTrue(game().isRunning());

		// the menu chooses on key up, so ENTER's key up does not reach the mart and leave it
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(MainActivity.APP_STATUS_GAME_MERCENARY_MART, status());
		assertTrue(host.activity.m_CurrentView instanceof MartScreen);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(MainActivity.APP_STATUS_GAME_PLAY, status());

		host.key(KeyEvent.KEYCODE_BACK);
		// The save file must appear only on the main-menu tap, not on pausing.
		assertFalse(save("gamesave.dat").exists());
		host.tap(400, MAIN_MENU);
		assertTrue(save("gamesave.dat").exists());
		assertEquals(MainActivity.APP_STATUS_MAINMENU, status());
		assertTrue(host.activity.m_CurrentView instanceof MainMenuWnd);
		assertFalse(game().isRunning());
	}

	/** Which of the mart's three mercenaries are shown: all on the table, one on an info page. */
	private String shown(MartScreen mart) {
		String s = "";
		for (int i = 0; i < 3; i++) {
			s += mart.Items[i].isActive() ? (i + 1) : "-";
		}
		return s;
	}

	@Test
	public void theMartAnimatesItsMercenariesOpensInfoPagesRefusesTheUnpaidBuyAndLeavesToTheBattle() {
		newGame();
		host.key(KeyEvent.KEYCODE_BACK);
		host.tap(400, MART);
		assertEquals(MainActivity.APP_STATUS_GAME_MERCENARY_MART, status());
		MartScreen mart = (MartScreen) host.activity.m_CurrentView;
		assertTrue(mart.isRunning());
		Set<String> frames = new HashSet<>();
		for (int i = 0; i < 3; i++) {
			// The mart offers unit types 5, 6 and 7, in slot order.
			assertEquals(5 + i, mart.Items[i].getType());
		}
		// Fifteen samples about 100 ms apart; a mercenary whose frame index never changes leaves
		// one entry in the set and fails below.
		for (int t = 0; t < 15; t++) {
			for (int i = 0; i < 3; i++) {
				frames.add(i + ":" + mart.Items[i].getCurrentFrame());
			}
			host.run(100);
		}
		for (int i = 0; i < 3; i++) {
			final int item = i;
			assertTrue("mercenary " + (5 + i) + " animates",
					frames.stream().filter(f -> f.startsWith(item + ":")).count() > 1);
		}
		assertEquals("123", shown(mart));

		// keys: from no selection two steps right is slot 2
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_ENTER);
		assertEquals("-2-", shown(mart));
		// the info page takes no key but BACK
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.key(KeyEvent.KEYCODE_ENTER);
		assertEquals("-2-", shown(mart));
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals("123", shown(mart));
		assertEquals(MainActivity.APP_STATUS_GAME_MERCENARY_MART, status());

		// taps: slot 3, then the info page's back button
		host.tap(649, SLOT_Y);
		assertEquals("--3", shown(mart));
		host.tap(BACK_X, BUTTON_Y);
		assertEquals("123", shown(mart));
		// the table's right edge is slot 3 too
		host.tap(774, SLOT_Y);
		assertEquals("--3", shown(mart));
		host.tap(BACK_X, BUTTON_Y);

		host.tap(BUY_X, BUTTON_Y);
		// The Host left billing unpaid, so buying is refused with a toast and no dialog, and
		// nothing is added to the game data.
		assertEquals("Purchase refused: Mercenary squad", ShadowToast.getTextOfLatestToast());
		assertTrue(game().getGameData().isEmpty());
		assertNull(host.topDialog());
		assertEquals(MainActivity.APP_STATUS_GAME_MERCENARY_MART, status());

		host.tap(CANCEL_X, BUTTON_Y);
		assertEquals(MainActivity.APP_STATUS_GAME_PLAY, status());
		assertTrue(game().isRunning());
		assertEquals("1 3 2", types());
	}

	@Test
	public void withTheSquadAlreadyHeldBuyShowsSquadFullAndAsksNoBilling() {
		newGame();
		host.key(KeyEvent.KEYCODE_BACK);
		host.tap(400, MART);
		// Puts a squad in the game data before buying, so that buy meets an army that already
		// holds one.
		game().getGameData().addSlot((byte) 4);
		// a billing that would answer paid shows that nothing is asked of it
		EGamePlatformPay.setPaid(true);
		host.tap(BUY_X, BUTTON_Y);
		Dialog dialog = host.topDialog();
		assertNotNull(dialog);
		// The dialog's own message text is checked, and the slot count must stay 1 both before and
		// after OK.
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString().contains("雇佣军团只能存在一个"));
		assertEquals(1, game().getGameData().countSlots());
		dialog.findViewById(R.id.ok).performClick();
		host.run(100);
		assertNull(host.topDialog());
		assertEquals(MainActivity.APP_STATUS_GAME_MERCENARY_MART, status());
		assertEquals(1, game().getGameData().countSlots());
	}

	@Test
	public void pauseHoldsTheSplashTimerAndResumeMovesOn() {
		host = new Host();
		// Leaving at once and waiting 3.5 s must not move the app off the splash status; only
		// coming back lets the timer fire.
		host.leave();
		host.run(3500);
		assertEquals(MainActivity.APP_STATUS_EGAME, status());
		host.comeBack();
		host.run(100);
		assertEquals(MainActivity.APP_STATUS_SOUND_NOTE, status());
	}

	@Test
	public void pauseStopsTheBattleLoopAndResumeStartsItAgain() {
		newGame();
		// leave destroys the surface as well as pausing, so the frozen screen below shows that the
		// loop stopped, not just that drawing failed.
		host.leave();
		host.run(300);
		assertFalse(game().isRunning());
		assertFalse(moving());
		host.comeBack();
		host.run(300);
		assertEquals(MainActivity.APP_STATUS_GAME_PLAY, status());
		assertTrue(game().isRunning());
		assertTrue(moving());
	}

	@Test
	public void anActivityRecreatedInABattleComesBackInThePauseMenuWithThatBattle() {
		newGame();
		march();
		assertTrue(within(3000, () -> battle().getOriginX() > 0));
		host.leave();
		host.run(200);
		GameScene before = game();
		int originX = battle().getOriginX();
		String army = army();
		// No temporary save exists yet; it must come from the activity saving its state on
		// recreate.
		assertFalse(save("gamesavetemp.dat").exists());

		MainActivity old = host.activity;
		// recreated while in the background, then brought back
		host.recreate();
		host.comeBack();
		MainActivity activity = host.activity;
		assertNotSame(old, activity);
		assertTrue(save("gamesavetemp.dat").exists());
		assertEquals(MainActivity.APP_STATUS_GAME_PAUSE_MENU, activity.getAppStatus());
		// The pause menu remembers the battle as the status to return to, and Continue below goes
		// back to it.
		assertEquals(MainActivity.APP_STATUS_GAME_PLAY, activity.getAppPreStatus());
		assertTrue(activity.m_CurrentView instanceof GamePauseMenuWnd);
		assertNotSame("a new scene, loaded from the save", before, game());
		assertEquals(1, battle().getLevel());
		assertEquals(originX, battle().getOriginX());
		assertEquals(army, army());
		host.tap(400, CONTINUE);
		assertEquals(MainActivity.APP_STATUS_GAME_PLAY, status());
		// The loop may take a little while to start on the new scene, so this is polled rather
		// than checked at once.
		assertTrue(within(2000, () -> game().isRunning()));
	}
}
