/*
 * Stand-in host for the start command (not part of the app, not a test): the one JUnit method that
 * Start runs inside a Robolectric sandbox. It points the app at the server, launches it through
 * AppHost, performs the steps file line by line and prints what the screen shows after each step.
 * Options come as system properties set by Start: pan.start.address, pan.start.steps,
 * pan.start.shots (a folder; optional), pan.start.sdcard (files put on the device storage; optional).
 */
package com.calvovex.pan.start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.calvovex.pan.PanTestRunner;
import com.torriza.tongbupan.app.common.PreferenceConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

@RunWith(PanTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	private static final List<String> STEPS = Arrays.asList("type", "click", "submit", "pick", "row", "longrow", "swipe", "pull", "menu", "back", "rotate",
			"launch", "wait", "shot", "show");

	private AppHost host;
	private File shots;
	private int stepNo;

	@Test
	public void run() throws Exception {
		String address = System.getProperty("pan.start.address");
		File steps = new File(System.getProperty("pan.start.steps"));
		shots = System.getProperty("pan.start.shots") == null ? null : new File(System.getProperty("pan.start.shots"));
		List<String> lines = Files.readAllLines(steps.toPath(), StandardCharsets.UTF_8);
		for (String line : lines) {
			String word = line.trim().split("\\s+")[0];
			if (!word.isEmpty() && !word.startsWith("#") && !STEPS.contains(word)) {
				throw new IllegalArgumentException("unknown step: " + line.trim());
			}
		}

		// the app's own setting for its server address (the login screen shows it)
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(PreferenceConstants.ADDRESS_SET, address).commit();

		// the device's storage holds the files of --sdcard (for uploads)
		if (System.getProperty("pan.start.sdcard") != null) {
			copy(new File(System.getProperty("pan.start.sdcard")), Environment.getExternalStorageDirectory());
		}

		host = new AppHost();
		report("launch", () -> host.launch());
		for (String raw : lines) {
			final String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			report(line, () -> step(line));
		}
	}

	private void step(String line) throws Exception {
		String[] p = line.split("\\s+", 2);
		String arg = p.length > 1 ? p[1] : "";
		switch (p[0]) {
		case "type": {
			String[] q = arg.split("\\s+", 2);
			host.type(q[0], q.length > 1 ? q[1] : "");
			break;
		}
		case "click":
			host.click(arg);
			break;
		case "row":
			if (arg.matches("\\d+")) {
				host.clickRow(Integer.parseInt(arg));
			} else {
				host.clickRow(arg);
			}
			break;
		case "longrow":
			if (arg.matches("\\d+")) {
				host.longClickRow(Integer.parseInt(arg));
			} else {
				host.longClickRow(arg);
			}
			break;
		case "submit":
			host.submit();
			break;
		case "pick": {
			// a picker (gallery) answers the app's last outside intent with this file of the device
			List<Intent> asked = host.outsideIntents();
			host.answer(asked.get(asked.size() - 1), Activity.RESULT_OK, new Intent()
					.setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), arg))));
			break;
		}
		case "swipe":
			if (arg.matches("\\d+")) {
				host.swipeRow(Integer.parseInt(arg));
			} else {
				host.swipeRow(arg);
			}
			break;
		case "pull":
			host.pull();
			break;
		case "launch":
			// as a tap on the launcher icon
			host.launch();
			break;
		case "menu":
			host.menu(arg);
			break;
		case "back":
			host.back();
			break;
		case "rotate":
			host.rotate();
			break;
		case "wait":
			if (arg.isEmpty()) {
				host.waitNetwork();
			} else {
				host.advance(Long.parseLong(arg));
			}
			break;
		case "shot":
			host.screenshot(new File(shots != null ? shots : new File("."), arg + ".png"));
			break;
		case "show":
			break;
		}
	}

	private interface Step {
		void run() throws Exception;
	}

	/** Runs one step and prints the screen after it (also when it fails). */
	private void report(String line, Step step) throws Exception {
		stepNo++;
		System.out.println("==> " + stepNo + ". " + line);
		try {
			step.run();
		} catch (Exception | AssertionError e) {
			// the host's own errors carry the screen in their message; app crashes do not
			System.out.println("step failed:");
			e.printStackTrace(System.out);
			if (host != null && !String.valueOf(e.getMessage()).contains("\n")) {
				System.out.print(host.describe());
			}
			System.setProperty("pan.start.reported", "true");
			throw e;
		}
		System.out.print(host.describe());
		if (shots != null && host.current() != null) {
			String name = String.format("%02d-%s", stepNo, line.replaceAll("[^\\p{L}\\p{N}]+", "_"));
			host.screenshot(new File(shots, (name.length() > 60 ? name.substring(0, 60) : name) + ".png"));
		}
		System.out.println();
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles()) {
				copy(f, new File(to, f.getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
