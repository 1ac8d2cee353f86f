/*
 * Battle backdrop and ambient effects. The constructor sizes the play area, builds the command bar
 * and scales the pixel offsets for screen density. initBirds must run before update or draw,
 * because both walk the birds vector, and loadBackground must run before draw. Each update ticks
 * the birds, may play an ambient sound and spawns flocks; draw tiles the scrolling background, the
 * command bar and the active birds. release recycles the bitmaps.
 */
package com.alvobex.actor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.DisplayMetrics;

import com.zaldarel.SpriteData;
import com.zaldarel.SpriteLoader;
import com.alvobex.base.BaseActivity;
import com.alvobex.battle.GameScene;
import com.alvobex.battle.RandomUtil;
import com.watcherr.game.pataponmod.R;

import java.util.Vector;

public class Stage {
    /**
     * Static, but each constructor resets it to 0.8541667 of the screen height; a height of 480
     * gives 410.
     */
    public static int panelHeight = 410;
    public Bitmap background;
    public int bgExtraHeight;
    public int bgWidth;
    public Bitmap bottomBar;
    public Vector birds;
    public SpriteData birdAnimation;
    private boolean buyNoteShown;
    /**
     * Follower positions relative to the lead bird: the first two entries are for followers of the
     * same flock, and the third is for the extra bird.
     */
    private int[][] formationOffsets;
    private int headerOffset;
    public int spawnTimer;
    private int spawnYOffset;
    public int groundY;
    private int tickCounter;

    public Stage() {
        spawnYOffset = 321;
        headerOffset = -30;
        formationOffsets = new int[][]{new int[]{12, -15}, new int[]{20, 10}, new int[]{-256, 6}};
        spawnTimer = 0;
        bgExtraHeight = 0;
        tickCounter = 0;
        buyNoteShown = false;
        background = null;
        // panelHeight must be set before buildCommandBar, because the bar fills the rest of the
        // screen below it.
        panelHeight = (int) (BaseActivity.H() * 0.8541667f);
        setGroundY(panelHeight);
        bottomBar = buildCommandBar();
        scaleForDensity();
    }

    private Bitmap buildCommandBar() {
        int cmds[]={R.drawable.cmd_0, R.drawable.cmd_1, R.drawable.cmd_2, R.drawable.cmd_3};
        int barHeight = BaseActivity.H() - panelHeight;
        Bitmap allCmds[] = new Bitmap[cmds.length];
        // Icons are arranged in two rows; a bar 70 high limits each icon to (70-15)/2 = 27.
        int cmdHeight = (barHeight - 15) / 2;
        int maxW = 0;
        int maxH = 0;
        for (int j = 0; j < cmds.length; j++) {
            allCmds[j] = GameScene.getInstance().loadImage(cmds[j]);
            if (allCmds[j].getHeight() > cmdHeight) {
                // Scaling keeps the aspect ratio: width times the new height divided by the old
                // height.
                allCmds[j] = Bitmap.createScaledBitmap(allCmds[j], (allCmds[j].getWidth() * cmdHeight) / allCmds[j].getHeight(), cmdHeight, true);
            }
            if (allCmds[j].getWidth() > maxW) {
                maxW = allCmds[j].getWidth();
            }
            if (allCmds[j].getHeight() > maxH) {
                maxH = allCmds[j].getHeight();
            }
        }
        Bitmap cmdPanel = Bitmap.createBitmap(BaseActivity.W(), barHeight, Bitmap.Config.ARGB_4444);
        Canvas panelCanvas = new Canvas(cmdPanel);
        panelCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        panelCanvas.drawRGB(0, 0, 0);
        for (int k = 0; k < allCmds.length; k++) {
            // A 2x2 grid: k/2 picks the column and k%2 the row, with equal gaps. Trace: W 800 and
            // maxW 100 give a gap of 200, so columns start at 200 and 500; rows work the same way
            // with barHeight and maxH.
            panelCanvas.drawBitmap(allCmds[k], (float) ((((BaseActivity.W() - (maxW * 2)) / 3) + maxW) * (k / 2)) + ((float) ((BaseActivity.W() - (maxW * 2)) / 3)), (float) ((((barHeight - (maxH * 2)) / 3) + maxH) * (k % 2)) + ((float) ((barHeight - (maxH * 2)) / 3)), null);
        }
        for (int l = 0; l < allCmds.length; l++) {
            allCmds[l] = null;
        }
        return cmdPanel;
    }

    /**
     * Scales a bitmap to 410/480 of the screen height, keeping its aspect ratio.
     */
    public Bitmap scaleBitmap(Bitmap src) {
        // Trace: H 960 and a 600x300 source give 1640x820.
        int outputWidth = BaseActivity.H() * 410 * src.getWidth() / (src.getHeight() * 480);
        int outputHeight = BaseActivity.H() * 410 / 480;
        return Bitmap.createScaledBitmap(src, outputWidth, outputHeight, false);
    }

    public void scaleForDensity() {
        // Relative to DENSITY_HIGH: 480 dpi gives 2, so spawnYOffset 321 becomes 642. The values
        // are multiplied in place, so a second call would scale them again.
        float ratio = ((float) GameScene.getActivity().getDensityDpi()) / DisplayMetrics.DENSITY_HIGH;
        headerOffset = (int) (headerOffset * ratio);
        spawnYOffset = (int) (spawnYOffset * ratio);
        for (int i = 0; i < formationOffsets.length; i++) {
            formationOffsets[i][0] = (int) (formationOffsets[i][0] * ratio);
            formationOffsets[i][1] = (int) (formationOffsets[i][1] * ratio);
        }
    }

    public void setGroundY(int groundY) {
        this.groundY = groundY;
    }

    public void draw(Canvas canvas) {
        // The source x is the origin modulo the image width, so the background repeats. Trace:
        // bgWidth 1000, origin 2700 and W 800 draw image columns 700 to 999 at screen x 0, then
        // the block below wraps to image x 0 for the remaining 500. Source y bgExtraHeight skips
        // the top part of images taller than the panel.
        GameScene.getInstance().drawBitmapPart(canvas, 0, 0, Math.min(BaseActivity.W(), this.bgWidth - (GameScene.getBattleScene().getOriginX() % this.bgWidth)), panelHeight, this.background, GameScene.getBattleScene().getOriginX() % this.bgWidth, this.bgExtraHeight);
        if (this.bgWidth - (GameScene.getBattleScene().getOriginX() % this.bgWidth) < BaseActivity.W()) {
            GameScene.getInstance().drawBitmapPart(canvas, this.bgWidth - (GameScene.getBattleScene().getOriginX() % this.bgWidth), 0, BaseActivity.W() - (this.bgWidth - (GameScene.getBattleScene().getOriginX() % this.bgWidth)), panelHeight, this.background, 0, this.bgExtraHeight);
        }
        canvas.drawBitmap(this.bottomBar, 0.0f, BaseActivity.H() - this.bottomBar.getHeight(), null);
        for (int i = 0; i < this.birds.size(); i++) {
            Bird b = (Bird) this.birds.elementAt(i);
            if (b != null && b.isActive()) {
                b.Paint(canvas);
            }
        }
    }

    /**
     * birdAnimation is assigned before the birds are created because each Bird reads it from the
     * scene's stage, so this Stage must already be that stage.
     */
    public void initBirds() {
        int[] birdIds = {R.drawable.bird};
        boolean[] birdFlags = new boolean[birdIds.length];
        SpriteLoader.getInstance().setReferenceDpi(DisplayMetrics.DENSITY_HIGH);
        this.birdAnimation = new SpriteData("bird.bin", birdIds, birdFlags);
        this.birds = new Vector<>(4);
        for (int i = 0; i < 4; i++) {
            this.birds.addElement(new Bird());
        }
        this.spawnTimer = 0;
    }

    public void loadBackground() {
        this.buyNoteShown = false;
        this.background = null;
        this.bgExtraHeight = 0;
        GameScene scene = GameScene.getInstance();
        // The image cycles by chapter: chapter 9 maps back to bk0. The chapter must be at least 1
        // for the index to be valid.
        this.background = scene.loadImage(new int[]{R.drawable.bk0, R.drawable.bk1, R.drawable.bk2, R.drawable.bk3, R.drawable.bk4, R.drawable.bk5, R.drawable.bk6, R.drawable.bk7}[(GameScene.getBattleScene().getChapter() - 1) % 8]);
        // A short image is scaled to 410/480 of the screen height, which matches panelHeight up to
        // rounding; a taller one keeps its size and records the excess that draw skips.
        if (this.background.getHeight() < panelHeight) {
            this.background = scaleBitmap(this.background);
        } else {
            if (this.background.getHeight() > panelHeight) {
                this.bgExtraHeight = this.background.getHeight() - panelHeight;
            }
        }
        this.bgWidth = this.background.getWidth();
    }

    public void update() {
        // Every 101 calls, sound 13 plays when randomByte() % 2 is positive.
        tickCounter++;
        if(tickCounter > 100) {
            tickCounter = 0;
            if (RandomUtil.randomByte() % 2 > 0)
                GameScene.getInstance().playSoundIfActive(13);
        }
        for (int i = 0; i < this.birds.size(); i++) {
            Bird b = (Bird) this.birds.elementAt(i);
            if (b != null && b.isActive()) {
                b.OnTimer();
            }
        }
        spawnBirds();
        // ISMSPROXY_SendMsgBuyNoteShow is sent once per loadBackground: only past chapter 4, after
        // the view passes half of the flag's x, when ISMSPROXY_IsAlreadyBuy is false and the app
        // is not suspended.
        if (GameScene.getBattleScene().getOriginX() > GameScene.getInstance().endFlag.getFlagX() / 2 && GameScene.getBattleScene().getChapter() > 4 && !GameScene.getActivity().ISMSPROXY_IsAlreadyBuy()&& !GameScene.getActivity().isAppSuspend()&&!buyNoteShown) {
            GameScene.getActivity().ISMSPROXY_SendMsgBuyNoteShow();
            buyNoteShown = true;
        }
    }

    public void spawnBirds() {
        int j = 0;
        // The post-increment lets the check pass on every 36th call; a spawn then also needs
        // rolls[0] % 4 to be at least 3.
        if (this.spawnTimer++ >= 35) {
            this.spawnTimer = 0;
            int[] rolls = RandomUtil.newRandomArray(4);
            if (rolls[0] % 4 >= 3) {
                int i2 = 0;
                while (true) {
                    // Any active bird cancels the spawn, so only one flock flies at a time.
                    if (i2 >= this.birds.size()) {
                        break;
                    } else if (((Bird) this.birds.elementAt(i2)).isActive()) {
                        return;
                    } else {
                        i2++;
                    }
                }
                // Between 1 and 3 birds, all sharing one turn flag.
                int nBirds = (rolls[1] % 3) + 1;
                boolean turnPending = rolls[2] % 2 > 0;
                Bird head = null;
                int nSpawned = 0;
                int offset = 0;
                for (int i3 = 0; i3 < this.birds.size() && nSpawned < nBirds; i3++) {
                    Bird b = (Bird) this.birds.elementAt(i3);
                    if (!(b == null || b.isActive())) {
                        b.setActive(true);
                        b.setTurnPending(turnPending);
                        if (nSpawned == 0) {
                            // The lead bird starts at x 100, spawnYOffset above the bottom of the
                            // play area.
                            b.setSpritePosition(100, panelHeight - this.spawnYOffset);
                            head = b;
                        } else {
                            // With at most 3 birds, offset reaches at most 1, so followers only
                            // use the first two formation entries.
                            b.setSpritePosition(head.getSpriteX() + this.formationOffsets[offset][0], head.getSpriteY() + this.formationOffsets[offset][1]);
                            offset++;
                        }
                        b.setState((byte) 1);
                        nSpawned++;
                    }
                }
                // The optional extra bird takes formation entry 2 and at most one is added; its
                // turn flag is not set here, so it keeps whatever it had from its last flight.
                if (rolls[3] % 2 > 0 && head != null) {
                    int i4 = 0;
                    while (true) {
                        if (i4 >= this.birds.size() || j >= 1) {
                            break;
                        } else {
                            Bird b2 = (Bird) this.birds.elementAt(i4);
                            if (!(b2 == null || b2.isActive())) {
                                b2.setActive(true);
                                b2.setSpritePosition(head.getSpriteX() + this.formationOffsets[2][0], head.getSpriteY() + this.formationOffsets[2][1]);
                                b2.setState((byte) 1);
                                j++;
                            }
                            i4++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Frees the bird sprites, their shared animation data and both bitmaps, and sets each field to
     * null.
     */
    public void release() {
        for (int i = 0; i < this.birds.size(); i++) {
            ((Bird) this.birds.elementAt(i)).Release();
        }
        if (this.birds != null) {
            this.birds.clear();
            this.birds = null;
        }
        if (this.birdAnimation != null) {
            this.birdAnimation.release();
            this.birdAnimation = null;
        }
        if (this.bottomBar != null) {
            if (!this.bottomBar.isRecycled()) {
                this.bottomBar.recycle();
            }
            this.bottomBar = null;
        }
        if (this.background != null) {
            if (!this.background.isRecycled()) {
                this.background.recycle();
            }
            this.background = null;
        }

    }

    public int getGroundY() {
        return groundY;
    }
}
