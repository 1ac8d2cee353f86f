package com.alvobex.app;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start command: runs the game as a landscape hdpi phone of 533x320 dp (799x480 px) and plays the steps of
 * -Dlaunch.input, separated by ';': wait:MS, tap:X,Y, key:NAME (KEYCODE_NAME), home:MS (the app
 * leaves for MS milliseconds and comes back), rotate (a configuration change). After launch and
 * after each step it prints the app status, a toast shown since the line before and "finished"
 * once the activity is finishing, and writes the screen to target/launch/NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class Launcher {
	/**
	 * Static count of toasts already printed, so each line names only a toast shown since the line
	 * before.
	 */
	private static int toasts = 0;

	@Test
	public void run() throws Exception {
		File dir = new File("target/launch");
		dir.mkdirs();
		Host host = new Host();
		show(host, dir, 0, "launch");
		String input = System.getProperty("launch.input", "");
		int n = 0;
		// An unset property splits into one empty step, which is skipped, so only 00.png from the
		// launch is written.
		for (String step : input.split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			// For "rotate", which has no ':', indexOf gives -1 and arg is the whole step. It goes
			// unused there.
			String arg = step.substring(step.indexOf(':') + 1);
			if (step.startsWith("wait:")) {
				host.run(Long.parseLong(arg));
			} else if (step.startsWith("tap:")) {
				String[] xy = arg.split(",");
				host.tap(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
			} else if (step.startsWith("key:")) {
				// "key:BACK" becomes KEYCODE_BACK.
				host.key(KeyEvent.keyCodeFromString("KEYCODE_" + arg.trim()));
			} else if (step.startsWith("home:")) {
				host.leave();
				host.run(Long.parseLong(arg));
				host.comeBack();
			} else if (step.equals("rotate")) {
				host.recreate();
			} else {
				throw new IllegalArgumentException("unknown step " + step);
			}
			// Every step is followed by 100 ms of running before the screen is saved and the
			// status printed.
			host.run(100);
			show(host, dir, ++n, step);
		}
		host.stop();
	}

	private static void show(Host host, File dir, int n, String step) throws Exception {
		// Step 7 writes target/launch/07.png. Past 99 the name widens to three digits.
		String file = String.format("%s/%02d.png", dir.getPath(), n);
		host.saveScreen(file);
		String end = "";
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			end += "  toast \"" + ShadowToast.getTextOfLatestToast() + "\"";
		}
		if (host.activity.isFinishing()) {
			end += "  finished";
		}
		System.out.println(String.format("%02d %-16s status %d  %s%s", n, step, host.activity.getAppStatus(), file, end));
	}
}
