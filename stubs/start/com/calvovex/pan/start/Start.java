/*
 * Stand-in host: the start command (not part of the app, not a test). It starts the storage-server
 * stand-in in this JVM (or uses --address), then runs StartRun, which launches the app inside a
 * Robolectric sandbox and performs the steps file, printing the screen after each step.
 *
 *   Start [--address host:port | --user email:password:nickname ... [--data DIR] [--upload emacle|aliyun]]
 *         [--shots DIR] [--sdcard DIR] STEPS_FILE
 *
 * Steps, one a line (# comments): type <idName|hint|*> <text>, click <idName|text>,
 * submit, pick <device file>, row <index|text>, longrow <index|text>, swipe <index|text>, pull, menu <title|home>, back, rotate,
 * launch, wait [ms], shot <name>, show.
 * Exit code 0 when every step ran, 1 otherwise.
 */
package com.calvovex.pan.start;

import com.calvovex.pan.server.StorageServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Start {

	public static void main(String[] args) throws Exception {
		String address = null;
		String data = null;
		String upload = null;
		String shots = null;
		List<String[]> users = new ArrayList<String[]>();
		String steps = null;
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			if (a.startsWith("--") && i + 1 >= args.length) {
				usage("missing value of " + a);
			}
			if (a.equals("--address")) {
				address = args[++i];
			} else if (a.equals("--user")) {
				String[] u = args[++i].split(":", 3);
				if (u.length != 3) {
					usage("--user wants email:password:nickname");
				}
				users.add(u);
			} else if (a.equals("--data")) {
				data = args[++i];
			} else if (a.equals("--upload")) {
				upload = args[++i];
			} else if (a.equals("--shots")) {
				shots = args[++i];
			} else if (a.equals("--sdcard")) {
				System.setProperty("pan.start.sdcard", new File(args[++i]).getAbsolutePath());
			} else if (a.startsWith("--") || steps != null) {
				usage("unknown argument " + a);
			} else {
				steps = a;
			}
		}
		if (steps == null) {
			usage("no steps file");
		}
		if (address != null && (!users.isEmpty() || data != null || upload != null)) {
			usage("--address uses a running server: --user, --data and --upload are for the one started here");
		}

		StorageServer server = null;
		if (address == null) {
			File dir = data != null ? new File(data) : Files.createTempDirectory("pan-start").toFile();
			server = new StorageServer(dir);
			for (String[] u : users) {
				server.addUser(u[0], u[1], u[2]);
			}
			if (upload != null) {
				server.setUploadType(upload);
			}
			server.start(0);
			address = server.getAddress();
			System.out.println("storage server at " + address + ", data in " + dir.getAbsolutePath());
		}
		System.setProperty("pan.start.address", address);
		System.setProperty("pan.start.steps", new File(steps).getAbsolutePath());
		if (shots != null) {
			System.setProperty("pan.start.shots", new File(shots).getAbsolutePath());
		}

		Result result = new JUnitCore().run(StartRun.class);
		if (System.getProperty("pan.start.reported") == null) {
			for (Failure f : result.getFailures()) {
				System.out.println(f.getTrace());
			}
		}
		if (server != null) {
			server.stop();
		}
		System.out.println(result.wasSuccessful() ? "done" : "FAILED");
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private static void usage(String why) {
		System.err.println(why);
		System.err.println("usage: Start [--address host:port | --user email:password:nickname ... [--data DIR]"
				+ " [--upload emacle|aliyun]] [--shots DIR] [--sdcard DIR] STEPS_FILE");
		System.exit(1);
	}
}
