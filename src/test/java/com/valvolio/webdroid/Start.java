package com.valvolio.webdroid;

import android.content.Intent;

import com.valvolio.pushstub.PushService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start: runs the app in its Robolectric host until a "quit" line, or until the app has
 * neither a screen nor a service left. Typed lines (README): tap ID, type ID TEXT, back, shot
 * FILE.png, texts, notifications, net on|off, broadcast ACTION [KEY=VALUE...], frame IMAGE, contact NAME
 * NUMBER, launch, push LINK TITLE ICON CONTENT, crash, quit.
 * Not a test: surefire does not pick it up; start.sh runs it with JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {
	@Test
	public void run() throws Exception {
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		// Standard input is read on its own thread so that the loop below keeps pumping the app
		// while nothing is typed.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null; ) {
					lines.add(line.trim());
				}
			} catch (Exception e) {
				// standard input closed: the app keeps running
			}
		});
		// Daemon, so a readLine that is still blocked does not keep the JVM alive after "stopped".
		reader.setDaemon(true);
		reader.start();
		// The phone keeps the app's data (settings, databases) from one start to the next in -Dwebdroid.data.
		Path data = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.valvolio.webdroid-dataDir");
		Path kept = System.getProperty("webdroid.data") == null ? null : Paths.get(System.getProperty("webdroid.data"));
		// Copies the kept data in before launch so that the app starts with its earlier settings
		// and databases.
		copy(kept, data);
		Host host = new Host(Boolean.getBoolean("webdroid.camera"));
		host.launch();
		System.out.println("ready: " + ((android.widget.TextView) host.find("edit_step1_info")).getText());
		// Lines already typed are still handled after the app's last screen and service are gone.
		while (!host.stack.isEmpty() || !host.services.isEmpty() || !lines.isEmpty()) {
			// The 20 ms poll bounds how long pending app work waits for the next pump.
			String line = lines.poll(20, TimeUnit.MILLISECONDS);
			host.pump();
			if (line == null || line.isEmpty()) {
				continue;
			}
			// Splits into at most three words, so the TEXT of "type" keeps its spaces. Broadcast
			// extras and push arguments arrive together in words[2] and are split again.
			String[] words = line.split(" ", 3);
			try {
				if (!command(host, words)) {
					System.out.println("not done: " + line);
				}
			} catch (Exception e) {
				System.out.println("failed: " + line + ": " + e);
			}
			// Quit ends the loop only after command() has counted it as done.
			if (words[0].equals("quit")) {
				break;
			}
		}
		host.close();
		// Copies back after close so that whatever the app writes while closing is kept too.
		// Without -Dwebdroid.data, nothing is kept.
		copy(data, kept);
		System.out.println("stopped");
	}

	private static void copy(Path from, Path to) throws IOException {
		// With no kept folder yet, the first run starts with empty data.
		if (from == null || to == null || !Files.isDirectory(from)) {
			return;
		}
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// Resolved from a string, which also works when the two paths belong to different
				// file systems.
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					// Existing files are overwritten, but files deleted on one side are never
					// deleted on the other.
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static boolean command(Host host, String[] words) throws Exception {
		// A missing argument becomes "".
		String arg = words.length > 1 ? words[1] : "";
		switch (words[0]) {
			case "tap":
				return host.tap(arg);
			case "type":
				return host.type(arg, words.length > 2 ? words[2] : "");
			case "launch":
				host.launch();
				return true;
			case "back":
				host.back();
				return true;
			case "shot":
				host.shot(arg);
				System.out.println("saved: " + arg);
				return true;
			case "texts":
				System.out.print(host.texts());
				return true;
			case "notifications":
				System.out.print(host.notifications());
				return true;
			case "net":
				host.network(arg.equals("on"));
				host.pump();
				return true;
			case "broadcast":
				// setPackage limits delivery to this app.
				Intent intent = new Intent(arg).setPackage(host.app.getPackageName());
				for (int i = 2; i < words.length; i++) {
					for (String pair : words[i].split(" ")) {
						// A pair without '=' makes substring(0, -1) throw, which the loop prints
						// as "failed".
						intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
					}
				}
				host.app.sendBroadcast(intent);
				host.pump();
				return true;
			case "frame":
				return host.frame(arg);
			case "contact":
				host.addContact(arg, words.length > 2 ? words[2] : "");
				return true;
			case "push":
				// Fewer than three parts after LINK throws an index error, which is printed as
				// "failed".
				String[] message = words[2].split(" ", 3);
				PushService.push(host.app, arg, message[0], message[1], message[2]);
				host.pump();
				return true;
			case "crash":
				// Thrown on a new thread so that the uncaught exception reaches the app's handler
				// rather than the loop's catch.
				new Thread(() -> {
					throw new IllegalStateException("crash asked for by the start");
				}).start();
				return true;
			case "quit":
				return true;
			default:
				return false;
		}
	}
}
