/*
 * Covers the battle, its result and purchases, then the rules beneath them. Every helper reads the
 * single GameScene: its army, foes, projectiles and creatures vectors, its UnitManager and the
 * BattleScreen it returns. Beats are written straight into UnitManager.commandSteps, and the next
 * tick's readCommand acts on them. EGamePlatformPay.setPaid(true) makes purchases go through;
 * without it they add nothing. Game data acts as a queue of bought slots that processCommands or
 * switchState(1) applies to the army.
 */
package com.alvobex.battle;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.watcherr.game.pataponmod.R.id.cancel;
import static com.watcherr.game.pataponmod.R.id.ok;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.alvobex.actor.EnemySprite;
import com.alvobex.actor.Fighter;
import com.alvobex.actor.ProjectileSprite;
import com.alvobex.app.Host;
import com.alvobex.app.MainActivity;
import com.alvobex.base.HitRect;
import com.pay.platform.EGamePlatformPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * The battle, the result and purchases, then the rules they rest on. Each test starts a new game
 * from the main menu. Past their first steps the tests stop the game loop (pause) and tick the
 * battle on the main thread, so no outcome hangs on the machine's speed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class BattleTest {
	/** Drum beats as UnitManager records them: left drum 1, right drum 2. */
	static final byte L = 1, R = 2;
	private Host host;

	@Before
	public void newGame() {
		host = new Host();
		host.tap(400, 240);
		host.tap(50, 440);
		host.tap(400, 240);
		host.tap(400, 140);
		// In the start menu y 190 begins a new game, and 200 ms of running lets the status reach
		// GAME_PLAY.
		host.tap(400, 190);
		host.run(200);
		assertEquals(MainActivity.APP_STATUS_GAME_PLAY, host.activity.getAppStatus());
	}

	@After
	public void leave() {
		host.stop();
	}

	private static GameScene scene() {
		return GameScene.getInstance();
	}

	private static BattleScreen battle() {
		return GameScene.getBattleScene();
	}

	private int status() {
		return host.activity.getAppStatus();
	}

	/** Stops the game loop's thread; from here on the test ticks the battle. */
	private static void pause() {
		scene().stopGame(true);
	}

	/** Runs the host, the game loop going on, until the condition holds or 5 s have passed. */
	private void runUntil(BooleanSupplier condition) {
		// Fifty rounds of 100 ms cap the wait at 5 s. A timeout ends the loop without failing, so
		// callers assert the condition again afterwards.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			host.run(100);
		}
	}

	private static void tick(int n) {
		for (int i = 0; i < n; i++) {
			// Each call is one frame of the battle, run on the test thread.
			scene().update();
		}
	}

	/** Four finished beats, as the drums leave them for the next tick's readCommand. */
	private static void command(int a, int b, int c, int d) {
		// Writes into the live array that UnitManager reads. A 0 in any slot is a beat not yet
		// played, which leaves the command incomplete.
		byte[] steps = scene().unitManager.commandSteps;
		steps[0] = (byte) a;
		steps[1] = (byte) b;
		steps[2] = (byte) c;
		steps[3] = (byte) d;
	}

	private static EnemySprite bearer() {
		// The army's first element is taken to be the flag bearer, type 1 in the starting order.
		return (EnemySprite) scene().army.firstElement();
	}

	private static EnemySprite armyUnit(int type) {
		for (Object unit : scene().army) {
			if (((Fighter) unit).getType() == type) {
				return (EnemySprite) unit;
			}
		}
		// Returns null when no unit of that type is in the army.
		return null;
	}

	private static List<Integer> types(Vector units) {
		List<Integer> types = new ArrayList<>();
		for (Object unit : units) {
			// getType's value is cast to int so the list compares equal to asList of int literals.
			types.add((int) ((Fighter) unit).getType());
		}
		return types;
	}

	private static int flying() {
		int n = 0;
		for (Object p : scene().projectiles) {
			// Entries in the projectiles vector that are not active are skipped.
			n += ((ProjectileSprite) p).isActive() ? 1 : 0;
		}
		return n;
	}

	/** The flag bearer falls; his death animation ends the battle lost. */
	private static void loseTheBearer() {
		bearer().die();
		// The death animation takes several ticks. Up to 100 are run while the scene is in mode 1,
		// and afterwards both the scene and the battle must be in mode 2.
		for (int i = 0; i < 100 && scene().getMode() == 1; i++) {
			tick(1);
		}
		assertEquals(2, scene().getMode());
		assertEquals(2, battle().getMode());
	}

	private static void assertDrumShown(Bitmap screen, Bitmap drum, HitRect zone) {
		// Compares the drum bitmap's centre pixel with the screen pixel at the same offset inside
		// the drum's touch zone, which shows the drum is drawn with its top-left corner at the
		// zone's corner.
		int x = drum.getWidth() / 2, y = drum.getHeight() / 2;
		assertEquals(drum.getPixel(x, y), screen.getPixel(zone.left + x, zone.top + y));
	}

	// The battle.

	@Test
	public void battle_newGameShowsArmyFoesDrums_marchDrummedWalksAndScrolls_backPauses() {
		// Army types in order: the bearer (1), then 3 and 2.
		assertEquals(asList(1, 3, 2), types(scene().army));
		EnemySprite bearer = bearer();
		int startX = bearer.getSpriteX();
		// At the start every foe stands to the right of the bearer.
		assertTrue(scene().foes.size() >= 4);
		for (Object foe : scene().foes) {
			assertTrue(((Fighter) foe).getSpriteX() > startX);
		}
		Bitmap screen = host.screen();
		assertDrumShown(screen, scene().leftButton, scene().unitManager.leftZone);
		assertDrumShown(screen, scene().rightButton, scene().unitManager.rightZone);

		// march, R R R L, 0.7 s apart: the right drum's key, then a touch on the left drum
		for (int i = 0; i < 3; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			// The 600 ms of running plus the time of the key press keeps the beats inside the 500
			// to 1500 ms spacing that the timing rule test checks.
			host.run(600);
		}
		host.tap(50, 205);
		// A march scrolls the camera, and an origin X above 0 shows the view following the bearer.
		runUntil(() -> battle().getOriginX() > 0);
		assertTrue(battle().getOriginX() > 0);
		assertTrue(bearer.getSpriteX() > startX);
		assertEquals(asList(1, 3, 2), types(scene().army));

		// BACK during play opens the pause menu.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(MainActivity.APP_STATUS_GAME_PAUSE_MENU, status());
	}

	@Test
	public void battle_attackStandsTheArmyWhileItsShotsHitAndKillAFoe() {
		pause();
		Vector foes = scene().foes;
		List<Object> before = new ArrayList<>(foes);
		int bearerX = bearer().getSpriteX();
		int launched = 0;
		// Runs up to 15 attack rounds of 60 ticks each, stopping as soon as any foe has left the
		// foes vector.
		for (int round = 0; round < 15 && foes.containsAll(before); round++) {
			// detectCommand reads L L R L as command 2.
			command(L, L, R, L);
			for (int i = 0; i < 60; i++) {
				tick(1);
				// Keeps the highest number of projectiles in flight at any tick, to show that
				// shots were fired.
				launched = Math.max(launched, flying());
			}
		}
		assertTrue(launched > 0);
		// What is left in before are the removed foes, and each of them must be inactive.
		before.removeAll(foes);
		assertFalse(before.isEmpty());
		for (Object fallen : before) {
			assertFalse(((Fighter) fallen).isActive());
		}
		// The attack leaves both the bearer and the camera where they were.
		assertEquals(bearerX, bearer().getSpriteX());
		assertEquals(0, battle().getOriginX());
	}

	@Test
	public void battle_fiveCommandsWithin50sStartTheFever_aWrongOneEndsIt() {
		pause();
		// Commands 1 to 4 and then 1 again, one per tick; the fever may start only with the fifth.
		byte[][] good = { { R, R, R, L }, { L, L, R, L }, { L, R, R, L }, { R, L, R, L }, { R, R, R, L } };
		for (byte[] c : good) {
			assertFalse(battle().isFever());
			command(c[0], c[1], c[2], c[3]);
			tick(1);
		}
		assertTrue(battle().isFever());

		// L L L L is the wrong pattern (code 5). It ends the fever and resets commandCount.
		command(L, L, L, L);
		tick(1);
		assertFalse(battle().isFever());
		assertEquals(0, scene().unitManager.commandCount);

		// five again, but the first one 51 s ago
		for (int i = 0; i < 5; i++) {
			command(R, R, R, L);
			tick(1);
			// Moving firstCommandTime back by 51 s after each command puts the first of the five
			// outside the 50 s window.
			scene().unitManager.firstCommandTime -= 51000;
		}
		assertFalse(battle().isFever());
	}

	// The result.

	@Test
	public void result_reachingTheFlagShowsTheWonRow_aTapStartsLevel2WithTheArmy() {
		// Placing the bearer on the flag wins on the running loop; scene mode 2 with battle mode 1
		// is the won result.
		bearer().setSpriteX(scene().endFlag.getFlagX());
		runUntil(() -> scene().getMode() == 2);
		assertEquals(2, scene().getMode());
		assertEquals(1, battle().getMode());

		// A tap on the result starts level 2 with the camera back at 0 and the same three units.
		host.tap(400, 240);
		assertEquals(2, battle().getLevel());
		assertEquals(1, scene().getMode());
		assertEquals(0, battle().getMode());
		assertEquals(0, battle().getOriginX());
		assertEquals(asList(1, 3, 2), types(scene().army));
		// level 2's foes: the animal and level + 2 soldiers
		assertEquals(1 + 4, scene().foes.size());
		// The new flag lies ahead of the bearer again.
		assertTrue(scene().endFlag.getFlagX() > bearer().getSpriteX());
	}

	@Test
	public void result_theBearersDeathShowsTheLostRow_decliningTheReviveGoesToTheMainMenu() {
		pause();
		loseTheBearer();
		// A tap on the lost result offers the revive in a dialog, and cancel declines it.
		host.tap(400, 240);
		assertNotNull(host.topDialog());
		host.topDialog().findViewById(cancel).performClick();
		assertNull(host.topDialog());
		assertEquals(MainActivity.APP_STATUS_MAINMENU, status());
	}

	@Test
	public void result_winningStage20FinishesTheGame_aTapGoesToTheMainMenu() {
		pause();
		scene().commitData();
		// Stage 20 is the last stage. A tap on the centre of the skip zone and one tick finish it,
		// and battle mode 3 is the finished result.
		scene().startLevel((byte) 20);
		pause();
		HitRect skip = scene().unitManager.skipZone;
		// For example, a zone with left 700, top 10 and width and height 80 would be tapped at
		// (740, 50).
		host.tap(skip.left + skip.width / 2, skip.top + skip.height / 2);
		tick(1);
		assertEquals(2, scene().getMode());
		assertEquals(3, battle().getMode());
		host.tap(400, 240);
		assertEquals(MainActivity.APP_STATUS_MAINMENU, status());
	}

	// Purchases.

	@Test
	public void purchase_unpaidTheRevivePurchaseAddsNothingAndTheBattleStaysLost() {
		pause();
		loseTheBearer();
		host.tap(400, 240);
		// OK asks for the revive, but without payment nothing is queued, the result stays lost and
		// only types 3 and 2 remain.
		host.topDialog().findViewById(ok).performClick();
		assertNull(host.topDialog());
		assertTrue(scene().getGameData().isEmpty());
		assertEquals(2, battle().getMode());
		assertEquals(2, scene().getMode());
		assertEquals(asList(3, 2), types(scene().army));
	}

	@Test
	public void purchase_paidTheReviveWaitsForTheNextSwitchStateThenTheBattleGoesOn() {
		// From here on, payment succeeds.
		EGamePlatformPay.setPaid(true);
		pause();
		loseTheBearer();
		host.tap(400, 240);
		host.topDialog().findViewById(ok).performClick();
		// The purchase queues slot 5, the revive, in the game data; the battle stays lost until a
		// state switch applies it.
		assertTrue(scene().getGameData().containsSlot((byte) 5));
		assertEquals(2, battle().getMode());

		// the offer again: the revive held is announced instead of bought twice; the notice's OK
		// goes back to the battle
		host.tap(400, 240);
		host.topDialog().findViewById(ok).performClick();
		// The first OK leaves the scene in mode 2 with a notice up. The notice's OK consumes slot
		// 5 and resumes play with the bearer back.
		assertEquals(2, scene().getMode());
		host.topDialog().findViewById(ok).performClick();
		assertNull(host.topDialog());
		assertTrue(scene().getGameData().isEmpty());
		assertEquals(1, scene().getMode());
		assertEquals(0, battle().getMode());
		assertEquals(asList(1, 3, 2), types(scene().army));
		assertTrue(bearer().isActive());
	}

	@Test
	public void purchase_paidTheSquadJoinsAtTheNextSwitchState() {
		EGamePlatformPay.setPaid(true);
		pause();
		// Slot 4 is the squad. It is bought at once, but the army only gains types 5, 6 and 7 when
		// switchState(1) applies the queue.
		assertTrue(host.activity.ISMSPROXY_BuyProp(4));
		assertEquals(asList(1, 3, 2), types(scene().army));
		scene().switchState((byte) 1);
		pause();
		assertEquals(asList(1, 3, 2, 5, 6, 7), types(scene().army));
	}

	@Test
	public void purchase_pastChapter4TheRefusedFullGameOfferEndsAtTheMainMenu() {
		pause();
		// For levels 8 and 9, the camera is set one past half the flag's X, then one tick and 100
		// ms of host time are run. After level 8 play goes on; after level 9 the unpaid offer ends
		// at the main menu.
		for (byte level = 8; level <= 9; level++) {
			scene().startLevel(level);
			pause();
			battle().setOriginX(scene().endFlag.getFlagX() / 2 + 1);
			tick(1);
			host.run(100);
			assertEquals(level == 8 ? MainActivity.APP_STATUS_GAME_PLAY : MainActivity.APP_STATUS_MAINMENU, status());
		}
	}

	// The rules.

	@Test
	public void rules_fourBeatsMakeACommand_partialWaits_wrongIsDroppedUnacted() {
		pause();
		UnitManager unitManager = scene().unitManager;
		// Each row holds four beats and the code detectCommand must return for them: 1 to 4 for
		// the known patterns, 5 for any full wrong pattern, and 0 while a beat is missing.
		byte[][] cases = { { R, R, R, L, 1 }, { L, L, R, L, 2 }, { L, R, R, L, 3 }, { R, L, R, L, 4 },
				{ L, L, L, L, 5 }, { R, R, R, R, 5 }, { L, R, L, R, 5 }, { R, R, R, 0, 0 }, { 0, 0, 0, 0, 0 } };
		for (byte[] c : cases) {
			command(c[0], c[1], c[2], c[3]);
			assertEquals(c[4], unitManager.detectCommand());
		}

		// A partial command survives a tick untouched. A wrong one is cleared and the bearer's
		// mode stays 0. A right one is cleared and acted on, and R R R L puts the bearer in mode
		// 3.
		command(R, R, R, 0);
		tick(1);
		assertArrayEquals(new byte[] { R, R, R, 0 }, unitManager.commandSteps);
		command(R, L, L, R);
		tick(1);
		assertArrayEquals(new byte[4], unitManager.commandSteps);
		assertEquals(0, bearer().getMode());
		command(R, R, R, L);
		tick(1);
		assertArrayEquals(new byte[4], unitManager.commandSteps);
		assertEquals(3, bearer().getMode());
	}

	@Test
	public void rules_beatsUnder500msBreakTheCombo_over1500msStartANewOne() {
		pause();
		UnitManager unitManager = scene().unitManager;
		// beatDrum(false) records R and beatDrum(true) records L. Setting comboStartTime 700 ms
		// back places the next beat inside the allowed spacing.
		unitManager.beatDrum(false);
		unitManager.comboStartTime = RandomUtil.now() - 700;
		unitManager.beatDrum(false);
		assertArrayEquals(new byte[] { R, R, 0, 0 }, unitManager.commandSteps);

		// A beat only 200 ms after the last one is too soon, so it clears both the steps and
		// commandCount.
		unitManager.commandCount = 3;
		unitManager.comboStartTime = RandomUtil.now() - 200;
		unitManager.beatDrum(true);
		assertArrayEquals(new byte[4], unitManager.commandSteps);
		assertEquals(0, unitManager.commandCount);

		unitManager.comboStartTime = RandomUtil.now() - 700;
		unitManager.beatDrum(false);
		// A beat after 1600 ms starts a new combo: the earlier R is dropped and L becomes the
		// first step.
		unitManager.comboStartTime = RandomUtil.now() - 1600;
		unitManager.beatDrum(true);
		assertArrayEquals(new byte[] { L, 0, 0, 0 }, unitManager.commandSteps);

		// a fifth beat before a tick reads the four is not recorded
		for (boolean left : new boolean[] { false, true, false, true }) {
			unitManager.comboStartTime = RandomUtil.now() - 700;
			unitManager.beatDrum(left);
		}
		assertArrayEquals(new byte[] { L, R, L, R }, unitManager.commandSteps);
	}

	@Test
	public void rules_aSlopedShotGainsItsWholeSlopeEachStep() {
		pause();
		// Aimed from (0, 0) to (1000, 100) and facing 0 from x 100, one applySlope must move x to
		// 100 + 9 × getStep().
		ProjectileSprite shot = battle().getIdleProjectile();
		// 1000 across, 100 down: 90 tenths of a step more across
		shot.aimAt(0, 0, 1000, 100);
		shot.setSpriteOrientation((byte) 0);
		shot.setSpriteX(100);
		shot.applySlope();
		assertEquals(100 + 9 * shot.getStep(), shot.getSpriteX());
	}

	@Test
	public void rules_hitsDrainHealthByType_heavyLess_feverMore_theReviveShieldsTheArmy() {
		pause();
		EnemySprite thrower = armyUnit(3), archer = armyUnit(2);
		// While shieldTicks is above 0, a hit leaves the thrower at 60.
		battle().shieldTicks = 5;
		thrower.takeHit();
		assertEquals(60, thrower.getHealth());
		battle().shieldTicks = 0;
		// Five unshielded hits take the thrower from 60 to 10, 10 each, and the sixth puts it in
		// state 5.
		for (int hit = 1; hit <= 5; hit++) {
			thrower.takeHit();
		}
		assertEquals(10, thrower.getHealth());
		assertNotEquals(5, thrower.getState());
		thrower.takeHit();
		assertEquals(5, thrower.getState());

		// L R R L makes the archer heavy, and a hit then leaves it at 98.
		command(L, R, R, L);
		tick(1);
		assertTrue(archer.isHeavy());
		archer.takeHit();
		assertEquals(98, archer.getHealth());

		Fighter foe = (Fighter) scene().foes.elementAt(1);
		assertEquals(13, foe.getType());
		// With the shield on, a hit leaves the type 13 foe at 10. With fever on, one more hit puts
		// it in state 5.
		battle().shieldTicks = 5;
		foe.takeHit();
		assertEquals(10, foe.getHealth());
		battle().setFever(true);
		foe.takeHit();
		assertEquals(5, foe.getState());
	}

	@Test
	public void rules_theFirstResultStands_theLastBossWinsEightTicksAfterItFalls() {
		pause();
		// switchState(2) sets the loss first; placing the bearer on the flag afterwards must not
		// turn it into a win.
		battle().switchState((byte) 2);
		bearer().setSpriteX(scene().endFlag.getFlagX());
		tick(1);
		assertEquals(2, battle().getMode());

		scene().commitData();
		scene().startLevel((byte) 20);
		pause();
		// After onBossDefeated the win waits: seven ticks leave the battle not over, and the
		// eighth sets mode 3.
		battle().onBossDefeated();
		tick(7);
		assertFalse(battle().isBattleOver());
		tick(1);
		assertEquals(3, battle().getMode());

		scene().commitData();
		scene().startLevel((byte) 20);
		pause();
		battle().onBossDefeated();
		// A loss during that eight-tick wait stands, and the boss win does not replace mode 2.
		tick(3);
		battle().switchState((byte) 2);
		tick(5);
		assertEquals(2, battle().getMode());
	}

	private static String fighters(Vector units) {
		StringBuilder s = new StringBuilder();
		for (Object o : units) {
			Fighter f = (Fighter) o;
			s.append(String.format("%s %d at %d,%d health %d state %d mode %d facing %d active %b; ", f.getClass().getSimpleName(), f.getType(),
					f.getSpriteX(), f.getSpriteY(), f.getHealth(), f.getState(), f.getMode(), f.getSpriteOrientation(), f.isActive()));
		}
		return s.toString();
	}

	/**
	 * Builds a text of what a save must restore: level, camera, flag, mode, shield, each fighter's
	 * fields and every active on-screen projectile. Two snapshots can then compare whole battles
	 * as strings.
	 */
	private static String snapshot() {
		StringBuilder s = new StringBuilder(String.format("level %d camera %d flag %d mode %d shield %d\nfoes: %s\narmy: %s\nprojectiles: ",
				battle().getLevel(), battle().getOriginX(), scene().endFlag.getFlagX(), scene().getMode(), battle().shieldTicks,
				fighters(scene().foes), fighters(scene().army)));
		for (Object o : scene().projectiles) {
			ProjectileSprite p = (ProjectileSprite) o;
			if (p.isActive() && p.isOnScreen()) {
				s.append(String.format("%d,%d level %d pattern %d state %d; ", p.getSpriteX(), p.getSpriteY(), p.getLevel(), p.getPattern(), p.getState()));
			}
		}
		return s.toString();
	}

	@Test
	public void rules_saveAndLoadRoundTripABattleInProgress() {
		pause();
		// A march, then an attack ticked until a shot is flying, gives the save a scrolled camera
		// and a projectile in the air.
		command(R, R, R, L);
		tick(40);
		command(L, L, R, L);
		for (int i = 0; i < 60 && flying() == 0; i++) {
			tick(1);
		}
		battle().shieldTicks = 7;
		bearer().setHealth(37);
		((Fighter) scene().foes.lastElement()).setHealth(13);
		battle().removeOffscreen();
		String saved = snapshot();
		assertTrue(battle().getOriginX() > 0);
		assertTrue(flying() > 0);
		assertTrue(scene().saveGame("battle.dat"));

		// another battle, and pools that keep nothing of this one, as in a new process
		scene().commitData();
		scene().startLevel((byte) 3);
		pause();
		// Every pooled creature and projectile gets position -1, creatures health -1 and
		// projectiles level and pattern 0, so only loadGame can bring the saved values back.
		for (Object f : scene().creatures) {
			((Fighter) f).setPosition(-1, -1);
			((Fighter) f).setHealth(-1);
		}
		for (Object p : scene().projectiles) {
			((ProjectileSprite) p).setPosition(-1, -1);
			((ProjectileSprite) p).setLevelAndPattern((byte) 0, (byte) 0);
		}
		assertNotEquals(saved, snapshot());
		// Loading must reproduce the snapshot exactly, and five more ticks keep the scene playing
		// in mode 1.
		assertTrue(scene().loadGame("battle.dat"));
		assertEquals(saved, snapshot());
		tick(5);
		assertEquals(1, scene().getMode());
	}

	@Test
	public void rules_processCommandsRanksTheArmy_fillsEachLaneOnce_revivesTheFallenWhole() {
		// commands wait in order: one added after another was taken comes last
		CommandBuffer queue = new CommandBuffer();
		// 1, 3 and 2 are added, 1 is taken, then 4 is added, so the rest come out as 3, 2, 4.
		queue.addSlot((byte) 1);
		queue.addSlot((byte) 3);
		queue.addSlot((byte) 2);
		queue.takeSlot();
		queue.addSlot((byte) 4);
		assertEquals(asList(3, 2, 4), asList(queue.takeSlot(), queue.takeSlot(), queue.takeSlot()));

		pause();
		// At the start the three units stand one spacing apart from the bearer, on the ground line
		// and at full health, and no purchases are queued.
		int spacing = battle().unitSpacing, ground = scene().stage.getGroundY();
		int x = bearer().getSpriteX();
		assertTrue(scene().getGameData().isEmpty());
		for (int i = 0; i < 3; i++) {
			Fighter unit = (Fighter) scene().army.elementAt(i);
			assertEquals(x + i * spacing, unit.getSpriteX());
			assertEquals(ground, unit.getSpriteY());
			assertEquals(unit.getFullHealth(), unit.getHealth());
		}

		// Two squad purchases still add types 5, 6 and 7 only once. Mercenary i stands at x + i ×
		// spacing + spacing / 2, off the ground line, and type 5 stands at ground minus
		// laneOffset.
		scene().getGameData().addSlot((byte) 4);
		scene().getGameData().addSlot((byte) 4);
		scene().processCommands();
		assertEquals(asList(1, 3, 2, 5, 6, 7), types(scene().army));
		for (int i = 1; i <= 3; i++) {
			Fighter mercenary = (Fighter) scene().army.elementAt(2 + i);
			assertEquals(x + i * spacing + spacing / 2, mercenary.getSpriteX());
			assertTrue(mercenary.getSpriteY() != ground);
		}
		assertEquals(ground - battle().laneOffset, armyUnit(5).getSpriteY());

		EnemySprite thrower = armyUnit(3), archer = armyUnit(2);
		// Ticks until the thrower's death removes it from the army, then leaves the archer at 30
		// health.
		thrower.die();
		for (int i = 0; i < 50 && scene().army.contains(thrower); i++) {
			tick(1);
		}
		assertFalse(scene().army.contains(thrower));
		archer.setHealth(30);
		// Slot 5, the revive, brings the fallen thrower back into the army, refills every unit to
		// full health and turns on the shield.
		scene().getGameData().addSlot((byte) 5);
		scene().processCommands();
		assertEquals(6, scene().army.size());
		assertTrue(scene().army.contains(thrower));
		for (Object o : scene().army) {
			Fighter unit = (Fighter) o;
			assertTrue(unit.isActive());
			assertEquals(unit.getFullHealth(), unit.getHealth());
		}
		assertTrue(battle().isShielded());
	}
}
