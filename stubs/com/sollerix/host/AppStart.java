/*
 * Plays each recognised step of the input file through AppHost, then runs 500 ms and prints the
 * screen.
 */
package com.sollerix.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command (see README): runs the app under the AppHost stand-in and plays the steps of
 * the file named by -Dstart.input, printing the screen after each one.
 */
@RunWith(RobolectricTestRunner.class)
public final class AppStart {
	@Test
	public void run() throws Exception {
		AppHost host = new AppHost().start();
		host.run(3000);
		System.out.println("--- started\n" + host.screen());
		String input = System.getProperty("start.input", "");
		for (String line : input.isEmpty() ? new String[0] : Files.readAllLines(Paths.get(input)).toArray(new String[0])) {
			String[] w = line.trim().split("\\s+");
			if (line.trim().isEmpty() || line.trim().startsWith("#")) {
				continue;
			} else if (w[0].equals("tap") && w.length == 3 && w[1].matches("[0-9.]+") && w[2].matches("[0-9.]+")) {
				host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			} else if (w[0].equals("tap")) {
				if (!host.tap(line.trim().substring(4))) {
					System.out.println("no text \"" + line.trim().substring(4) + "\" on the screen");
				}
			} else if (w[0].matches("down|move|up|cancel")) {
				host.touch(w[0], Integer.parseInt(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]));
			} else if (w[0].equals("key")) {
				// back sends KEYCODE_BACK (4); any other key word sends KEYCODE_MENU (82).
				host.key(w[1].equals("back") ? 4 : 82);
			} else if (w[0].equals("pause")) {
				host.pause();
			} else if (w[0].equals("resume")) {
				host.resume();
			} else if (w[0].equals("wait")) {
				host.run(Long.parseLong(w[1]));
			} else {
				System.out.println("unknown step: " + line);
				continue;
			}
			host.run(500);
			System.out.println("--- after: " + line.trim() + "\n" + host.screen());
		}
		host.stop();
	}
}
