/*
 * Plays background music through one MediaPlayer and short effects through a SoundPool, both gated
 * by the activity's sound setting. Effects are addressed by their index in the array passed to
 * loadSounds. The ids of the latest effect streams are kept so stopAllEffects can stop them.
 * Turning sound off stops both, and release frees both players.
 */
package com.alvobex.base;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundManager
{
	private BaseActivity activity;
	private SoundPool soundPool = null;
	private MediaPlayer musicPlayer = null;
	/**
	 * Maps the index i in resIds to the SoundPool sample id.
	 */
	private Map soundMap;
	/**
	 * Holds 32 slots, where 0 means empty and the newest id sits at index 31.
	 */
	private int[] streamIds = null;
	
	public SoundManager(BaseActivity a, int[] resIds) {
		bindActivity(a);
		if( resIds != null && resIds.length > 0 ) {
			loadSounds( resIds );
		}
	}

	public void stopMusic()
	{
		releaseMusicPlayer();
	}
	
	public void stopAllEffects() {
		if (streamIds == null) {
			return;
		}
		for (int i = 0; i < streamIds.length; i++) {
			if (streamIds[i] != 0) {
				// soundPool is set whenever streamIds is, since loadSounds creates both and
				// releaseSoundPool clears both.
				soundPool.stop(streamIds[i]);
				streamIds[i] = 0;
			}
		}
	}

	public void stopAll() {
		stopMusic();
		stopAllEffects();
	}

	/**
	 * Any current music is released before the new player is created. Nothing happens when sound
	 * is off.
	 */
	public void playMusic(int resId, boolean bRepeat)
	{
		if( activity.isSoundOpen() )
		{
			stopMusic();
			prepareMusic(resId);
			startMusic( bRepeat );
		}
	}

	public void playEffect( int index )
	{
		// No sounds loaded, or released: nothing to play.
		if( activity.isSoundOpen() && soundMap != null )
		{
			Integer soundId = (Integer) soundMap.get(index);
			if( soundId != null ) {
				// Plays at full volume with priority 1, no loop and normal rate. A failed play
				// returns 0, which addStreamId ignores.
				addStreamId(soundPool.play(soundId.intValue(), 1.0f,
						1.0f, 1, 0, 1.0f));
			}			
		}
	}

	public boolean isSoundOpen() {
		return activity.isSoundOpen();
	}

	public void setSoundOpen(boolean open)
	{
		activity.setSoundOpen(open);
		if( !activity.isSoundOpen() )
		{
			stopMusic();
			stopAllEffects();
		}
	}
	
	/**
	 * Replaces any previous pool. maxStreams equals the number of resources.
	 */
	public void loadSounds(int[] resIds) {
		releaseSoundPool();
		streamIds = new int[32];
		soundPool = new SoundPool(resIds.length, AudioManager.STREAM_MUSIC, 0);
		soundMap = new HashMap();
		for (int i = 0; i < resIds.length; i++) {
			soundMap.put(i, soundPool.load(activity, resIds[i], 1));
		}
	}

	// keeps the latest 32 stream ids, dropping the oldest
	private void addStreamId(int newStreamId) {
		if( newStreamId != 0 ) {
			shiftStreamIds();
			streamIds[31] = newStreamId;
		}
	}

	/**
	 * Moves every id one slot left and drops streamIds[0].
	 */
	private void shiftStreamIds() {
		for (int i = 0; i < streamIds.length - 1; i++) {
			streamIds[i] = streamIds[i + 1];
		}
	}

	private void bindActivity(BaseActivity a)
	{
		activity = a;
		// Makes the hardware volume keys adjust the music stream.
		a.setVolumeControlStream(AudioManager.STREAM_MUSIC);	
	}
	
	private void prepareMusic(int resId)
	{
		// MediaPlayer.create returns a prepared player, so stop followed by prepare brings it back
		// to prepared. A failure is printed and the player is kept.
		musicPlayer = MediaPlayer.create(activity, resId);
		try {
			if(musicPlayer != null) {
				musicPlayer.stop();
				musicPlayer.prepare();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void startMusic( boolean bRepeat )
	{
		if(musicPlayer != null) {
			musicPlayer.setLooping(bRepeat);
			musicPlayer.start();
		}
	}
	
	private void releaseMusicPlayer() {
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}

	/**
	 * Tracked effects are stopped before the pool is released. The map and ids are cleared even
	 * without a pool, which turns playEffect and stopAllEffects into no-ops.
	 */
	private void releaseSoundPool() {
		if (soundPool != null) {
			stopAllEffects();
			soundPool.release();
			soundPool = null;
		}
		
		soundMap = null;
		streamIds = null;
	}
	
	public void release()
	{
		releaseMusicPlayer();
		releaseSoundPool();
	}

	
}
