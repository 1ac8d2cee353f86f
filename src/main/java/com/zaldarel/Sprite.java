package com.zaldarel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.alvobex.base.HitRect;

import java.io.Serializable;

/**
 * Plays the animations of a SpriteData: each tick counts down the current frame, hands the frame's
 * movement to updateSpritePosition when it ends, and moves on. A loop offset of -1 plays once and
 * holds the last frame; otherwise the animation restarts at that frame. The pieces of a frame are
 * drawn at ConvertSpriteXToScr/YToScr, mirrored when the orientation is 1. Saved with
 * writeObject; the images are not saved.
 */
public class Sprite implements Serializable {
	/** The player of this sprite's animations: the sprite itself. */
	public Sprite m_pSpritePlayer = this;
	/**
	 * Transient, so a saved sprite carries no tables; readObject leaves this field as it is, and
	 * the images stay the receiving sprite's own.
	 */
	private transient AnimationData data = null;
	private int spriteX = 0;
	private int spriteY = 0;
	private byte orientation = 0;
	private int animation = 0;
	private int frame = 0;
	private int tick = 0;
	private int loopOffset = 0;
	private boolean ended = false;

	public void InitSprite(SpriteData spriteData) {
		setSpriteData(spriteData);
		OnInitSprite();
	}

	public void OnInitSprite() {
	}

	public void setSpriteData(SpriteData spriteData) {
		data = spriteData == null ? null : spriteData.data;
	}

	public void Release() {
		data = null;
	}

	/**
	 * animRanges holds two shorts per animation, so the count is length / 2. An animation out of
	 * range makes OnTimer, Paint and the collision calls do nothing instead of throwing. The frame
	 * is not checked.
	 */
	private boolean isPlayable() {
		return data != null && data.animRanges != null && animation >= 0
				&& animation < data.animRanges.length / 2;
	}

	/** Index of the current frame in the frame table. */
	private int frameIndex() {
		// frame counts from the animation's first frame. With animRanges {0, 3, 4, 7}, animation 1
		// at frame 2 is frame-table index 6.
		return data.animRanges[animation << 1] + frame;
	}

	public void OnTimer() {
		if (!isPlayable() || ended) {
			return;
		}
		int index = frameIndex();
		// frameTable holds four shorts per frame, and slot 1 is the ticks shown. tick is raised
		// before the test, so a 3-tick frame moves on at the third call. A value of 0 or less
		// still shows the frame for one tick.
		if (++tick < Math.max(1, data.frameTable[(index << 2) + 1])) {
			return;
		}
		tick = 0;
		int dx = data.frameTable[(index << 2) + 2];
		// dx is negated when facing orientation 1, so the move follows the facing. dy is never
		// changed.
		updateSpritePosition(orientation == 1 ? -dx : dx, data.frameTable[(index << 2) + 3]);
		// This compares the frame-table index with the last index of the animation, not frame with
		// a frame count.
		if (index < data.animRanges[(animation << 1) + 1]) {
			frame++;
		} else if (loopOffset < 0) {
			// ended is set before the callback, so an override can clear it (setAnimation does)
			// and then endOfAnimation is skipped.
			ended = true;
			endOfCurrAnimationOnce();
			if (ended) {
				endOfAnimation();
			}
		} else {
			// The loop offset is a frame number within the animation, not an index into
			// frameTable.
			frame = loopOffset;
			endOfCurrAnimationOnce();
		}
	}

	public void Paint(Canvas canvas) {
		if (!isPlayable()) {
			return;
		}
		int x = ConvertSpriteXToScr();
		int y = ConvertSpriteYToScr();
		int group = data.frameTable[frameIndex() << 2];
		Rect src = new Rect();
		Rect dst = new Rect();
		// commandOffsets holds two shorts per group, and those are slots in commands, four shorts
		// per command. So k steps by 4 and stops before the group's end slot.
		for (int k = data.commandOffsets[group << 1]; k < data.commandOffsets[(group << 1) + 1]; k += 4) {
			int flags = data.commands[k + 3];
			// Flag bit 0 hides the piece when drawing only. getCollisionRect still counts it.
			if ((flags & 1) != 0) {
				continue;
			}
			// Bits 3 to 7 pick the image set, so there are at most 32 sets. Flags 0x12 pick set 2
			// with the mirror bit set.
			Bitmap[] images = (Bitmap[]) data.frameBitmaps.elementAt((flags & 248) >> 3);
			int r = data.commands[k] << 2;
			int w = data.frameOffsets[r + 2];
			int h = data.frameOffsets[r + 3];
			// Bit 1 mirrors the piece and is combined with the facing by XOR. A mirrored piece on
			// a sprite facing orientation 1 is drawn unmirrored.
			boolean mirrored = (orientation == 1) != ((flags & 2) != 0);
			Bitmap image = images[mirrored ? 1 : 0];
			// Without a mirrored bitmap the plain one is drawn. The identity test below then reads
			// the rectangle unmirrored.
			if (image == null) {
				image = images[0];
			}
			if (image == null) {
				continue;
			}
			// In the mirrored image the rectangle is reflected. An image 100 wide with a piece at
			// x 10 and width 20 gives left 70.
			int left = image == images[1] ? image.getWidth() - data.frameOffsets[r] - w : data.frameOffsets[r];
			src.set(left, data.frameOffsets[r + 1], left + w, data.frameOffsets[r + 1] + h);
			// Facing orientation 1, the command offset is measured leftward, so the piece's right
			// edge lies at x minus the offset.
			int pieceX = orientation == 1 ? x - data.commands[k + 1] - w : x + data.commands[k + 1];
			dst.set(pieceX, y + data.commands[k + 2], pieceX + w, y + data.commands[k + 2] + h);
			canvas.drawBitmap(image, src, dst, null);
		}
	}

	public void setAnimation(int animation) {
		this.animation = animation;
		frame = 0;
		tick = 0;
		ended = false;
	}

	public int getAnimation() {
		return animation;
	}

	public void setFrame(int frame) {
		this.frame = frame;
		tick = 0;
	}

	public int getCurrentFrame() {
		return frame;
	}

	public void setLoopOffset(int loopOffset) {
		this.loopOffset = loopOffset;
	}

	public void setSpriteOrientation(byte orientation) {
		this.orientation = orientation;
	}

	public byte getSpriteOrientation() {
		return orientation;
	}

	public void setSpritePosition(int x, int y) {
		setSpriteX(x);
		setSpriteY(y);
	}

	public int getSpriteX() {
		return spriteX;
	}

	public int getSpriteY() {
		return spriteY;
	}

	public void setSpriteX(int x) {
		spriteX = x;
	}

	public void setSpriteY(int y) {
		spriteY = y;
	}

	/** World to screen; the actors that live in a scrolled world override these. */
	public int ConvertSpriteXToScr() {
		return getSpriteX();
	}

	public int ConvertSpriteYToScr() {
		return getSpriteY();
	}

	/** The movement of a finished frame, dx already turned to the facing direction. */
	public void updateSpritePosition(int dx, int dy) {
		setSpriteX(getSpriteX() + dx);
		setSpriteY(getSpriteY() + dy);
	}

	public int getNumberOfCollisionRect() {
		// This builds the rectangle just to count it: 0 for a frame with no pieces.
		return isPlayable() && getCollisionRect(0) != null ? 1 : 0;
	}

	/** The bounds of the current frame's pieces on the screen; null when there are none. */
	public HitRect getCollisionRect(int i) {
		if (i != 0 || !isPlayable()) {
			return null;
		}
		int group = data.frameTable[frameIndex() << 2];
		// With no commands in the group, left stays above right and null is returned.
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
		for (int k = data.commandOffsets[group << 1]; k < data.commandOffsets[(group << 1) + 1]; k += 4) {
			int r = data.commands[k] << 2;
			// This uses the same mirroring as Paint, relative to the sprite's position. Hidden
			// pieces are included.
			int x = orientation == 1 ? -data.commands[k + 1] - data.frameOffsets[r + 2] : data.commands[k + 1];
			left = Math.min(left, x);
			top = Math.min(top, data.commands[k + 2]);
			right = Math.max(right, x + data.frameOffsets[r + 2]);
			bottom = Math.max(bottom, data.commands[k + 2] + data.frameOffsets[r + 3]);
		}
		if (left > right) {
			return null;
		}
		HitRect rect = new HitRect();
		// The last two values are width and height, not right and bottom.
		rect.setBounds(ConvertSpriteXToScr() + left, ConvertSpriteYToScr() + top, right - left, bottom - top);
		return rect;
	}

	/** A frame has one box, so this tests it; no box never collides. */
	public boolean collideWithRect(HitRect other) {
		return collideWithRect(0, other);
	}

	public boolean collideWithRect(int i, HitRect other) {
		HitRect rect = getCollisionRect(i);
		// The tests use <=, so rectangles that only touch at an edge collide.
		return rect != null && other != null && rect.left <= other.left + other.width
				&& other.left <= rect.left + rect.width && rect.top <= other.top + other.height
				&& other.top <= rect.top + rect.height;
	}

	public boolean collideWithPoint(int i, int x, int y) {
		HitRect rect = getCollisionRect(i);
		return rect != null && rect.contains(x, y);
	}

	public HitRect GetViewRc() {
		return SpriteLoader.getInstance().getScreen();
	}

	public Context GETAPP() {
		return SpriteLoader.getInstance().context;
	}

	/** Runs at the end of every pass of the current animation. */
	public void endOfCurrAnimationOnce() {
	}

	/** Runs when an animation played once has ended. */
	public void endOfAnimation() {
	}

	/** Copies the state of a sprite read back from a save; the images stay this sprite's own. */
	public void readObject(Object o) {
		// Anything but a Sprite throws ClassCastException. The tables and images are not copied.
		Sprite other = (Sprite) o;
		setSpriteX(other.getSpriteX());
		setSpriteY(other.getSpriteY());
		orientation = other.orientation;
		animation = other.animation;
		frame = other.frame;
		tick = other.tick;
		loopOffset = other.loopOffset;
		ended = other.ended;
	}
}
