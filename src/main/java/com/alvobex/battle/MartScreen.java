/*
 * Runs the mart as its own surface loop with two states. Status 1 draws a table of three item
 * sprites with buy and cancel buttons; status 2 draws the info panel of one chosen slot with a
 * back button. Touch and key handlers set focus, which picks the highlighted half of each button
 * bitmap, and selectedSlot (1–3, or 0 for none); setMartStatus switches state and lays the sprites
 * out again. All hit rectangles are derived from the table bitmap's size. When a buy is refused
 * because the squad is full, the loop stops, a dialog is shown, and MartNoticeListener brings the
 * screen back through postRefresh.
 */
package com.alvobex.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alvobex.app.MainActivity;
import com.alvobex.base.BaseActivity;
import com.alvobex.base.BaseSurfaceView;
import com.alvobex.base.BitmapScaler;
import com.alvobex.base.HitRect;
import com.watcherr.game.pataponmod.R;

public class MartScreen extends BaseSurfaceView {

    /**
     * Fields are cleared first, then initLayout loads the bitmaps, builds the rectangles and
     * sprites, and enters status 1.
     */
    public MartScreen(MainActivity activity) {
        super(activity);
        status = 0;
        Items = null;
        this.activity = null;
        focus = 0;
        closeRect = null;
        buyRect = null;
        cancelRect = null;
        backRect = null;
        tableBitmap = null;
        selectedTableBitmap = null;
        backgroundBitmap = null;
        buyBitmap = null;
        cancelBitmap = null;
        paint = new Paint();
        slotsRect = new HitRect();
        selectedSlot = 0;
        infoBitmaps = null;
        backBitmap = null;
        scaler = null;
        // activity must be set before initLayout, because the scaler built there is constructed
        // from it.
        this.activity = activity;
        initLayout();
    }

    // slots are numbered from 1, each one third of the table width
    private byte slotFromX(int x) {
        // With a 900 px wide table each slot is 300 px wide, so x = left + 650 gives 650 / 300 + 1
        // = slot 3. Only called when x lies inside slotsRect; its right edge, and the pixels left
        // over when the width is no multiple of 3, still belong to slot 3.
        return (byte) Math.min(3, (x - slotsRect.left) / (slotsRect.width / 3) + 1);
    }

    /**
     * A null canvas draws nothing. When a slot is selected, its highlight bitmap and outline are
     * drawn over the item sprites.
     */
    private void paintSlots(Canvas g) {
        if (g != null) {
            for (int i = 0; i < Items.length; i++) {
                Items[i].Paint(g);
            }
            if (selectedSlot > 0) {
                // The highlight is centred on the slot's third. With left 30, width 900, slot 2
                // and a 320 px highlight, x = 30 + 300 − (320 − 300) / 2 = 320, so it overhangs
                // the 300 px slot by 10 px on each side; the vertical offset is centred the same
                // way.
                g.drawBitmap(
                        selectedTableBitmap,
                        slotsRect.left + slotsRect.width
                                * (selectedSlot - 1) / 3
                                - (selectedTableBitmap.getWidth() - slotsRect
                                        .width / 3) / 2,
                        slotsRect.top
                                - (selectedTableBitmap.getHeight() - slotsRect
                                        .height) / 2, null);
                // A 1 px white stroke, configured in initLayout, outlines the selected third.
                g.drawRect(slotsRect.left + slotsRect.width
                        * (selectedSlot - 1) / 3, slotsRect.top,
                        slotsRect.left + slotsRect.width
                                * (selectedSlot - 1) / 3
                                + slotsRect.width / 3, slotsRect
                                .top + slotsRect.height, paint);
            }
        }
    }

    /**
     * Each button bitmap holds two states stacked vertically, each r.height tall: the plain state
     * at source y 0 and the focused state at source y r.height. This is why backRect is only half
     * the bitmap's height.
     */
    private void paintButton(Canvas g, HitRect r, Bitmap b, boolean focus) {
        if (focus) {
            GameScene.getInstance().drawBitmapPart(g, r.left, r.top,
                    r.width, r.height, b, 0, r.height);
        } else {
            GameScene.getInstance().drawBitmapPart(g, r.left, r.top,
                    r.width, r.height, b, 0, 0);
        }
    }

    /**
     * Slot 0 means nothing is selected and acts like back; slots 1–3 open that slot's info panel.
     * Sound 6 plays in both cases.
     */
    private void confirmSlot(int slot) {
        GameScene.getInstance().playSoundIfActive(6);
        switch (slot) {
        case 0:
            back();
            break;
        default:
            setMartStatus((byte) 2);
            break;
        }
    }

    /**
     * Order matters here. layoutButtons reads the table and cancel bitmap sizes, so those must be
     * loaded first. slotsRect must be placed before layoutItems positions sprites against it.
     * setMartStatus(1) comes last and resets focus. The method always returns true.
     */
    private boolean initLayout() {
        scaler = new BitmapScaler(activity, 960, 640);
        closeRect = new HitRect();
        buyRect = new HitRect();
        cancelRect = new HitRect();
        backRect = new HitRect();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0F);
        tableBitmap = scaler
                .loadScaledBitmap(R.drawable.mercenary_mart_table);
        selectedTableBitmap = scaler
                .loadScaledBitmap(R.drawable.mercenary_mart_table_sel);
        backgroundBitmap = scaler
                .loadScaledBitmap(R.drawable.mercenary_mart_bk);
        cancelBitmap = scaler
                .loadScaledBitmap(R.drawable.mercenary_mart_table_cannel_bt);
        buyBitmap = scaler
                .loadScaledBitmap(R.drawable.buy_bt);
        backBitmap = scaler
                .loadScaledBitmap(R.drawable.back_bt);
        infoBitmaps = new Bitmap[3];
        infoBitmaps[0] = scaler
                .loadScaledBitmap(R.drawable.info_1);
        infoBitmaps[1] = scaler
                .loadScaledBitmap(R.drawable.info_2);
        infoBitmaps[2] = scaler
                .loadScaledBitmap(R.drawable.info_3);
        // Slot i holds a sprite of type i + 5, so types 5, 6 and 7 fill slots 1–3; only type 6
        // gets a different vertical offset.
        Items = new MartItem[3];
        layoutButtons();
        for (int i = 0; i < 3; i++)
            Items[i] = new MartItem(this, (byte) (i + 5));

        layoutItems();
        setKeepScreenOn(true);
        setMartStatus((byte) 1);
        return true;
    }

    /**
     * Reactivates every sprite, which undoes layoutSelectedItem hiding all but one. Each sprite's
     * x is the centre of its third of the table: with left 30 and width 900, i = 0, 1, 2 give 180,
     * 480 and 780.
     */
    private void layoutItems() {
        for (int i = 0; i < Items.length; i++) {
            Items[i].setActive(true);
            Items[i].setStateSimple((byte) 1);
            // The type 6 sprite is moved by the battle scene's buttonSize, minus half the space
            // its collision box leaves in slotsRect's height once the scaled 44 px are removed.
            if (Items[i].getType() == 6) {
                HitRect ir = Items[i]
                        .getCollisionRect(0);
                Items[i].setPosition(
                        slotsRect.left + slotsRect.width / 6
                                + (slotsRect.width * i) / 3,
                        slotsRect.top + scaler.scaleHeight(220)
                                + GameScene.getBattleScene().buttonSize
                                - (slotsRect.height
                                        - scaler.scaleHeight(44) - ir
                                        .height) / 2);
            } else {
                Items[i].setPosition(
                        slotsRect.left + slotsRect.width / 6
                                + (slotsRect.width * i) / 3,
                        slotsRect.top + scaler.scaleHeight(220));
            }
        }
    }

    /**
     * Requires selectedSlot to be 1–3; slot 0 would index Items[-1] and throw. Only the chosen
     * sprite stays active.
     */
    private void layoutSelectedItem() {
        for (int i = 0; i < Items.length; i++)
            Items[i].setActive(false);

        Items[selectedSlot - 1].setActive(true);
        Items[selectedSlot - 1].setStateSimple((byte) 1);
        HitRect ir = Items[selectedSlot - 1]
                .getCollisionRect(0);
        // Both branches place the sprite at the panel's left offset and centre its collision box
        // inside a scaled 293 px band that starts 101 px below the panel top, then add the box
        // height. Type 6 also adds buttonSize.
        if (Items[selectedSlot - 1].getType() == 6)
            Items[selectedSlot - 1]
                    .setPosition(
                            slotsRect.left
                                    + scaler.scaleHeight(36)
                                    + scaler.scaleHeight(243) / 2,
                            (BaseActivity.H() - infoBitmaps[selectedSlot - 1]
                                    .getHeight()) / 2
                                    + scaler.scaleHeight(101)
                                    + (scaler.scaleHeight(293) - ir
                                            .height) / 2
                                    + ir.height
                                    + GameScene.getBattleScene().buttonSize);
        else
            Items[selectedSlot - 1]
                    .setPosition(
                            slotsRect.left
                                    + scaler.scaleHeight(36)
                                    + scaler.scaleHeight(243) / 2,
                            (BaseActivity.H() - infoBitmaps[selectedSlot - 1]
                                    .getHeight()) / 2
                                    + scaler.scaleHeight(101)
                                    + (scaler.scaleHeight(293) - ir
                                            .height) / 2 + ir.height);
    }

    /**
     * Every rectangle is measured from the table bitmap, which is centred on the screen, so the
     * hit areas follow it at any screen size.
     */
    private void layoutButtons() {
        // The slot strip spans the full table width and sits a scaled 125 px below the table top.
        slotsRect
                .setBounds(
                        (BaseActivity.W() - tableBitmap.getWidth()) / 2,
                        (BaseActivity.H() - tableBitmap
                                .getHeight()) / 2 + scaler.scaleHeight(125),
                        tableBitmap.getWidth(), scaler.scaleHeight(245));
        // The close area is a scaled 74×74 square in the table's top-right corner.
        closeRect.setBounds(slotsRect.left + slotsRect.width
                - scaler.scaleWidth(74),
                (BaseActivity.H() - tableBitmap.getHeight()) / 2,
                scaler.scaleWidth(74), scaler.scaleHeight(74));
        // The back button is centred horizontally. It takes half of cancelBitmap's height because
        // the bitmap holds two stacked states.
        backRect.setBounds(slotsRect.left
                + (tableBitmap.getWidth() - cancelBitmap.getWidth()) / 2,
                (BaseActivity.H() - tableBitmap.getHeight()) / 2
                        + scaler.scaleHeight(414), cancelBitmap.getWidth(),
                cancelBitmap.getHeight() / 2);
        // Buy and cancel split the spare width into three equal gaps. With a 900 px table and 240
        // px buttons each gap is 140, so buy starts 140 px in and cancel starts 140 + 240 + 140 =
        // 520 px in; both copy backRect's size.
        buyRect.setBounds(
                slotsRect.left
                        + (tableBitmap.getWidth() - cancelBitmap.getWidth() * 2) / 3,
                backRect.top, backRect.width, backRect.height);
        cancelRect
                .setBounds(
                        buyRect.left
                                + buyRect.width
                                + (tableBitmap.getWidth() - cancelBitmap
                                        .getWidth() * 2) / 3,
                        buyRect.top, buyRect.width,
                        buyRect.height);
    }

    private byte getMartStatus() {
        return status;
    }

    /**
     * Passes a MartNoticeListener, so dismissing the dialog calls postRefresh to reopen the mart.
     */
    private void showSquadFullDialog() {
        activity.ShowiPhoneMessageDialog(
                "\u6211\u65b9\u961f\u5217\u4e2d\u5df2\u7ecf\u6709\u4e00\u4e2a\u96c7\u4f63\u519b\u56e2\u4e86\uff0c\n\u96c7\u4f63\u519b\u56e2\u53ea\u80fd\u5b58\u5728\u4e00\u4e2a\uff01",
                new MartNoticeListener(this));
    }

    /**
     * From the table, back stops this loop and its music before the game exits with code 2. From
     * the info panel, it returns to the table.
     */
    private void back() {
        switch (getMartStatus()) {
        case 1:
            stoploop();
            MainActivity.m_Game.exitWithCode(2);
            break;
        case 2:
            setMartStatus((byte) 1);
            break;
        }
    }

    /**
     * focus is cleared on every switch so no highlight carries over. A status other than 1 or 2 is
     * stored with no layout change.
     */
    private void setMartStatus(byte status) {
        focus = 0;
        this.status = status;
        switch (status) {
        case 1:
            layoutItems();
            break;
        case 2:
            layoutSelectedItem();
            break;
        }
    }

    /**
     * In status 1 every sprite animates. In status 2 the chosen sprite is held on frame 1 at each
     * tick.
     */
    @Override
    public void OnTimer() {
        switch (getMartStatus()) {
        case 1:
            for (int i = 0; i < Items.length; i++)
                Items[i].OnTimer();

            break;
        case 2:
            Items[selectedSlot - 1].setFrame(1);
            break;
        }
    }

    /**
     * The full-screen background is drawn first. focus 1 or 2 highlights buy or cancel on the
     * table. focus 3 is set only in status 2 and highlights back there.
     */
    @Override
    public void Paint(Canvas g) {
        g.drawBitmap(backgroundBitmap, 0.0F, 0.0F, null);
        switch (getMartStatus()) {
        case 1:
            g.drawBitmap(
                    tableBitmap,
                    (BaseActivity.W() - tableBitmap.getWidth()) / 2,
                    (BaseActivity.H() - tableBitmap.getHeight()) / 2,
                    null);
            paintSlots(g);
            if (focus == 0) {
                paintButton(g, buyRect, buyBitmap, false);
                paintButton(g, cancelRect, cancelBitmap, false);
            } else if (focus == 1) {
                paintButton(g, buyRect, buyBitmap, true);
                paintButton(g, cancelRect, cancelBitmap, false);
            } else if (focus == 2) {
                paintButton(g, buyRect, buyBitmap, false);
                paintButton(g, cancelRect, cancelBitmap, true);
            }
            break;
        case 2:
            // The info bitmap for the selected slot is centred on the screen, and only that slot's
            // sprite is drawn on it.
            g.drawBitmap(
                    infoBitmaps[selectedSlot - 1],
                    (BaseActivity.W() - infoBitmaps[selectedSlot - 1]
                            .getWidth()) / 2,
                    (BaseActivity.H() - infoBitmaps[selectedSlot - 1]
                            .getHeight()) / 2, null);
            Items[selectedSlot - 1].Paint(g);
            if (focus == 0)
                paintButton(g, backRect, backBitmap, false);
            else if (focus == 3)
                paintButton(g, backRect, backBitmap, true);
            break;
        }
    }

    /**
     * Frees every bitmap, sprite and rectangle. Paint, OnTimer and the touch handler all use these
     * fields, so none of them may run after Release.
     */
    @Override
    public void Release() {
        super.Release();
        scaler = null;
        activity = null;
        buyRect = null;
        cancelRect = null;
        backRect = null;
        for (int index = 0; index < infoBitmaps.length; index++) {
            if (!infoBitmaps[index].isRecycled()) {
                infoBitmaps[index].recycle();
            }
            infoBitmaps[index] = null;
        }
        infoBitmaps = null;
        if (buyBitmap != null) {
            if (!buyBitmap.isRecycled()) {
                buyBitmap.recycle();
            }
            buyBitmap = null;
        }
        if (backBitmap != null) {
            if (!backBitmap.isRecycled()) {
                backBitmap.recycle();
            }
            backBitmap = null;
        }
        if (tableBitmap != null) {
            if (!tableBitmap.isRecycled()) {
                tableBitmap.recycle();
            }
            tableBitmap = null;
        }
        if (selectedTableBitmap != null) {
            if (!selectedTableBitmap.isRecycled()) {
                selectedTableBitmap.recycle();
            }
            selectedTableBitmap = null;
        }
        if (backgroundBitmap != null) {
            if (!backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
            }
            backgroundBitmap = null;
        }
        if (cancelBitmap != null) {
            if (!cancelBitmap.isRecycled()) {
                cancelBitmap.recycle();
            }
            cancelBitmap = null;
        }
        // All three sprites are released and dropped, so Items can no longer be drawn.
        for (int index = 0; index < 3; index++) {
            Items[index].Release();
            Items[index] = null;
        }

        paint = null;
        Items = null;
        slotsRect = null;
        closeRect = null;
    }

    /**
     * Frees everything, then asks the JVM to collect garbage.
     */
    public void reCycle() {
        Release();
        System.gc();
    }

    public void close() {
        stoploop();
    }

    /**
     * Only acts while the loop is stopped. After a refused buy, close() stops it, so dismissing
     * the notice sends APP_STATUS_GAME_MERCENARY_MART to the activity.
     */
    public void postRefresh() {
        if (!isRunning())
            activity.sendEmptyMessage(MainActivity.APP_STATUS_GAME_MERCENARY_MART);
    }

    @Override
    public boolean isAppSuspend() {
        return activity.isAppSuspend();
    }

    /**
     * On the info panel every key except BACK is consumed and ignored.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (getMartStatus() == 2 && keyCode != KeyEvent.KEYCODE_BACK)
            return true;
        boolean res = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Only acts when the event's repeat count is 0.
            if (event.getRepeatCount() == 0)
                back();
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // Moves the selection left and wraps: 2 goes to 1, and 1 or 0 goes to 3.
            if (selectedSlot > 1)
                selectedSlot--;
            else
                selectedSlot = 3;
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Moves the selection right and wraps: 2 goes to 3, and 3 goes to 1, while 0 goes to
            // 1.
            if (selectedSlot < 3)
                selectedSlot++;
            else
                selectedSlot = 1;
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            // With no slot selected this calls back(), which leaves the mart.
            confirmSlot(selectedSlot);
            break;
        default:
            // Keys not handled here go to the base class, and its result is returned.
            res = super.onKeyUp(keyCode, event);
            break;
        }
        return res;
    }

    /**
     * Always returns true, so the view keeps receiving the MOVE and UP events that follow a DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        // A press only highlights a button or preselects a slot; nothing is triggered until the
        // finger lifts.
        case MotionEvent.ACTION_DOWN:
            int x = (int) event.getX(), y = (int) event.getY();
            if (getMartStatus() == 1) {
                if (buyRect.contains(x, y)) {
                    focus = 1;
                } else if (cancelRect.contains(x, y)) {
                    focus = 2;
                } else {
                    focus = 0;
                    if (slotsRect.contains(x, y))
                        selectedSlot = slotFromX(x);
                }
            } else if (getMartStatus() == 2) {
                if (backRect.contains(x, y))
                    focus = 3;
                else
                    focus = 0;
            }
            break;
        // Lifting clears focus, then acts on the release point. On the table, close or cancel goes
        // back, a slot opens at once, buy tries to purchase, and any other spot clears the
        // selection. On the panel, close or back returns to the table.
        case MotionEvent.ACTION_UP:
            x = (int) event.getX();
            y = (int) event.getY();
            focus = 0;
            if (getMartStatus() == 1) {
                if (closeRect.contains(x, y) || cancelRect.contains(x, y))
                    back();
                else if (slotsRect.contains(x, y)) {
                    selectedSlot = slotFromX(x);
                    confirmSlot(selectedSlot);
                } else if (buyRect.contains(x, y)) {
                    // If slot 4 is already in the game data, the loop is stopped before the notice
                    // dialog opens. Otherwise the activity's ISMSPROXY_BuyProp is asked for prop
                    // 4.
                    if (MainActivity.m_Game.getGameData().containsSlot((byte) 4)) {
                        close();
                        showSquadFullDialog();
                    } else {
                        activity.ISMSPROXY_BuyProp(4);
                    }
                } else {
                    selectedSlot = 0;
                }
            } else if (getMartStatus() == 2
                    && (closeRect.contains(x, y) || backRect.contains(x, y)))
                back();
            break;
        // Dragging only moves the button highlight; it never changes selectedSlot or triggers an
        // action.
        case MotionEvent.ACTION_MOVE:
            x = (int) event.getX();
            y = (int) event.getY();
            if (getMartStatus() == 1) {
                if (buyRect.contains(x, y)) {
                    focus = 1;
                } else if (cancelRect.contains(x, y)) {
                    focus = 2;
                } else {
                    focus = 0;
                }
            } else if (getMartStatus() == 2) {
                if (backRect.contains(x, y))
                    focus = 3;
                else
                    focus = 0;
            }
            break;
        }
        return true;
    }

    /**
     * The mart background music loops for as long as the loop runs.
     */
    @Override
    public void startloop() {
        super.startloop();
        GameScene.getInstance().playMusic(R.raw.props_mart_bg, true);
    }

    /**
     * Music is stopped only when a GameScene instance still exists.
     */
    @Override
    public void stoploop() {
        super.stoploop(true);
        if (GameScene.getInstance() != null) {
            GameScene.getInstance().stopMusic();
        }
    }

    /**
     * The screen state: 1 for the table, 2 for the info panel; read through getMartStatus and
     * changed only through setMartStatus.
     */
    private byte status;
    /**
     * One sprite per slot; slot n is at index n − 1.
     */
    public MartItem Items[];
    MainActivity activity;
    /**
     * 0 for no highlight, 1 for buy, 2 for cancel, 3 for back.
     */
    private byte focus;
    private HitRect closeRect;
    private HitRect buyRect;
    private HitRect cancelRect;
    private HitRect backRect;
    private Bitmap tableBitmap;
    private Bitmap selectedTableBitmap;
    private Bitmap backgroundBitmap;
    private Bitmap buyBitmap;
    private Bitmap cancelBitmap;
    private Paint paint;
    private HitRect slotsRect;
    /**
     * 0 for no slot, or 1–3; read as an index into Items, infoBitmaps and the highlight position.
     */
    private byte selectedSlot;
    private Bitmap infoBitmaps[];
    private Bitmap backBitmap;
    private BitmapScaler scaler;

}
