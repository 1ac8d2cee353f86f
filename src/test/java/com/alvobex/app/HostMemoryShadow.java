/*
 * Replaces ActivityManager.getProcessMemoryInfo under Robolectric so that it returns one freshly
 * made Debug.MemoryInfo for each requested pid, in the same order.
 */
package com.alvobex.app;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** The host's process memory report, which Robolectric's activity manager leaves out. */
@Implements(ActivityManager.class)
public class HostMemoryShadow extends ShadowActivityManager {

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			// An empty pids array gives an empty result, and a null one throws at pids.length.
			infos[i] = new Debug.MemoryInfo();
		}
		return infos;
	}
}
