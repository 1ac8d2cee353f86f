/*
 * Exposes process-wide fields through plain getters and setters. Render loops coordinate through
 * busy, which they poll to keep running, and threadCount, which they decrement on exit.
 * waitUntilStopped and waitUntilIdle both clear busy and sleep until neither busy nor a counted
 * thread remains. The first gives up after about 2.5 seconds; the second has no limit.
 */
package com.alvobex.base;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alvobex.battle.CommandBuffer;

/**
 * Process-wide singleton that holds the game loop's flags, the sound setting, the game state and
 * the dialog. The instance is null until onCreate runs.
 */
public class theApp extends Application {
	
	private static theApp instance = null;

	CommandBuffer gameState = null;

	private byte state;

	private byte subState;

	private int sceneId;
	private int gameStage;
	private boolean suspended = false;

	/**
	 * Counts loop threads started and not yet finished; startloop increments it and the end of run
	 * decrements it.
	 */
	public int threadCount = 0;
	private boolean soundOpen;
	private boolean busy = false;
	private Handler handler = null;
	protected AlertDialog.Builder dialogBuilder = null;
	protected AlertDialog dialog = null;

	public static theApp getInstance() {
		return instance;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}
	

	public void setDialogBuilder(AlertDialog.Builder dialogBuilder) {
		this.dialogBuilder = dialogBuilder;
	}

	public void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void initDialogBuilder(Context ctx) {
		dialogBuilder = new AlertDialog.Builder(ctx);
		dialogBuilder.setTitle("系统提示");
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		// getDialog returns null until setDialog is called again.
		this.dialog = null;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setSoundOpen(boolean soundOpen) {
		this.soundOpen = soundOpen;
	}

	/**
	 * Returns after 250 checks even if a thread is still counted, so callers cannot assume the
	 * loop has ended.
	 */
	public void waitUntilStopped() {
		int count = 0;
		while (isWorking()) {
			if( count++ >= 250 )  // 2500ms
				break;
			setBusy(false);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	} // End of waitUntilStopped

	public void setSubState(byte subState) {
		this.subState = subState;
	}

	public void setGameStage(int gameStage) {
		this.gameStage = gameStage;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * Returns only when busy is false and threadCount is zero.
	 */
	public void waitUntilIdle() {
		while (isWorking()) {
			setBusy(false);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	} // waitUntilIdle

	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}

	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	public void initGameState() {
		gameState = new CommandBuffer();
	}

	public CommandBuffer getGameState() {
		return gameState;
	}

	public boolean isSoundOpen() {
		return soundOpen;
	}

	public Handler getHandler() {
		return handler;
	}

	public AlertDialog.Builder getDialogBuilder() {
		return dialogBuilder;
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	public boolean isWorking() {
		return isBusy()||getThreadCount()>0;
	}

	public boolean isBusy() {
		return busy;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public boolean isSuspended() {
		return suspended;
	}

	/**
	 * Only state and subState are reset; sceneId and gameStage keep their values.
	 */
	public void resetStates() {
		setState((byte) 0);
		setSubState((byte) 0);
	}

	public byte getState() {
		return state;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("test","theApp---onCreate");
		// The instance is published first, so the setters below run on a reachable singleton.
		instance = this;
		setSuspended(false);
		setBusy(false);
		initGameState();
		resetStates();
		// Sound starts on for every new process.
		setSoundOpen(true);
	}

	public byte getSubState() {
		return subState;
	}

	public int getGameStage() {
		return gameStage;
	}

	public int getSceneId() {
		return sceneId;
	}
}
