package cn.cmgame.billing.api;

/**
 * Stand-in for the operator billing SDK's entry point, which is not available here. Only its music
 * switch is called (platform 3); with no SDK settings to read, music is reported as enabled.
 */
public class GameInterface {

	public static boolean isMusicEnabled() {
		return true;
	}
}
