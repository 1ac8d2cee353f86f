/*
 * Robolectric tests of the sprite player that check frame timing and movement, the play-once end
 * callbacks, a serialization round trip and collision boxes. The helpers build the bird sprite
 * data at a chosen reference DPI and place a sprite at (300, 200) on animation 0. Each test gets a
 * fresh Host that is stopped afterwards.
 */
package com.zaldarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvobex.app.Host;
import com.alvobex.base.HitRect;
import com.watcherr.game.pataponmod.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** The sprite player: frame movement, saving, collision. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class SpriteTest {
	private Host host;

	@Before
	public void launch() {
		host = new Host();
	}

	@After
	public void leave() {
		host.stop();
	}

	private static SpriteData bird(int referenceDpi) {
		// The loader is a singleton, so the DPI must be set again before each SpriteData is built
		// for that data to take its scale.
		SpriteLoader.getInstance().setReferenceDpi(referenceDpi);
		return new SpriteData("bird.bin", new int[] { R.drawable.bird }, new boolean[] { false });
	}

	private static Sprite flying(SpriteData data, byte orientation) {
		Sprite sprite = new Sprite();
		sprite.InitSprite(data);
		sprite.setSpritePosition(300, 200);
		sprite.setAnimation(0);
		sprite.setSpriteOrientation(orientation);
		return sprite;
	}

	/** Ticks until the first frame ends; returns that frame's (scaled) dx. */
	private static int endFirstFrame(SpriteData data, Sprite sprite) {
		// The frame table holds four ints per frame, so the first frame's index is shifted by two:
		// entry +1 is the tick count the loop waits out, and entry +2 is the dx returned. For
		// example, frame 3 gives offset 12, ticks at 13 and dx at 14.
		int first = data.data.animRanges[0] << 2;
		for (int t = 0; t < data.data.frameTable[first + 1]; t++) {
			assertEquals(0, sprite.getCurrentFrame());
			sprite.OnTimer();
		}
		assertEquals(1, sprite.getCurrentFrame());
		return data.data.frameTable[first + 2];
	}

	@Test
	public void aFrameMovesTheSpriteByItsScaledDxMirroredWhenFacingLeft() {
		SpriteData atScale1 = bird(240);
		SpriteData atScale2 = bird(120);
		Sprite right = flying(atScale2, (byte) 0);
		int dx = endFirstFrame(atScale2, right);
		// The hdpi qualifier is 240 dpi, so a reference of 240 gives scale 1 and a reference of
		// 120 gives scale 2, which doubles the unscaled dx.
		assertEquals(2 * atScale1.data.frameTable[(atScale1.data.animRanges[0] << 2) + 2], dx);
		assertTrue(dx > 0);
		assertEquals(300 + dx, right.getSpriteX());
		Sprite left = flying(atScale2, (byte) 1);
		endFirstFrame(atScale2, left);
		// Orientation 1 mirrors the step, so the same dx is subtracted.
		assertEquals(300 - dx, left.getSpriteX());
	}

	@Test
	public void aPlayOnceAnimationEndsOnceAndHoldsItsLastFrame() {
		SpriteData data = bird(240);
		// ends[0] counts play-once ends and ends[1] counts endOfAnimation calls; an array lets the
		// anonymous subclass change them.
		final int[] ends = new int[2];
		Sprite sprite = new Sprite() {
			@Override
			public void endOfCurrAnimationOnce() {
				ends[0]++;
			}

			@Override
			public void endOfAnimation() {
				ends[1]++;
			}
		};
		sprite.InitSprite(data);
		sprite.setAnimation(1);
		sprite.setLoopOffset(-1);
		// Animation 1 spans frame indices animRanges[2] to animRanges[3] inclusive, so its last
		// frame is frames - 1.
		int frames = data.data.animRanges[3] - data.data.animRanges[2] + 1;
		for (int t = 0; t < 200; t++) {
			sprite.OnTimer();
		}
		assertEquals(1, ends[0]);
		assertEquals(1, ends[1]);
		assertEquals(frames - 1, sprite.getCurrentFrame());

		sprite.setAnimation(0);
		// Looping animation 0 fires the once-callback at the end of each cycle, but endOfAnimation
		// stays at one.
		sprite.setLoopOffset(0);
		for (int t = 0; t < 200; t++) {
			sprite.OnTimer();
		}
		assertTrue(ends[0] > 2);
		assertEquals(1, ends[1]);
	}

	@Test
	public void aSavedSpriteReadBackKeepsItsState() throws Exception {
		SpriteData data = bird(240);
		Sprite sprite = flying(data, (byte) 1);
		endFirstFrame(data, sprite);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(sprite);
		}
		Object saved = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		Sprite loaded = new Sprite();
		// The loaded sprite needs the same data before readObject applies the saved state.
		loaded.InitSprite(data);
		loaded.readObject(saved);
		assertEquals(sprite.getSpriteX(), loaded.getSpriteX());
		assertEquals(sprite.getSpriteY(), loaded.getSpriteY());
		assertEquals(1, loaded.getSpriteOrientation());
		assertEquals(0, loaded.getAnimation());
		assertEquals(1, loaded.getCurrentFrame());
		HitRect a = sprite.getCollisionRect(0), b = loaded.getCollisionRect(0);
		assertEquals(a.left, b.left);
		assertEquals(a.width, b.width);
	}

	@Test
	public void collisionBoxesHitAndMissAndMirrorWithTheSprite() {
		SpriteData data = bird(240);
		Sprite sprite = flying(data, (byte) 0);
		HitRect box = sprite.getCollisionRect(0);
		assertEquals(1, sprite.getNumberOfCollisionRect());
		assertTrue(sprite.collideWithPoint(0, box.left + box.width / 2, box.top + box.height / 2));
		assertFalse(sprite.collideWithPoint(0, box.left - 1, box.top));

		HitRect near = new HitRect();
		// Touching the box's bottom-right corner still counts as a hit; one pixel past its right
		// edge misses.
		near.setBounds(box.left + box.width, box.top + box.height, 10, 10);
		assertTrue(sprite.collideWithRect(near));
		HitRect far = new HitRect();
		far.setBounds(box.left + box.width + 1, box.top, 10, 10);
		assertFalse(sprite.collideWithRect(far));

		sprite.setSpriteOrientation((byte) 1);
		HitRect mirrored = sprite.getCollisionRect(0);
		// The box mirrors about x = 300. For example, left 310 with width 20 ends at 330, so its
		// mirrored left is 270.
		assertEquals(2 * 300 - (box.left + box.width), mirrored.left);
		assertEquals(box.width, mirrored.width);

		// With no data there are no boxes, so nothing collides.
		sprite.setSpriteData(null);
		assertEquals(0, sprite.getNumberOfCollisionRect());
		assertFalse(sprite.collideWithRect(near));
	}
}
