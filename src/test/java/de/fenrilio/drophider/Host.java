package de.fenrilio.drophider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import host.Relay;
import host.StandInHost;

/** Boots the mod once per test run through the stand-in host, as the README's run command does, against a relay started here. */
public final class Host {
	/**
	 * Guarded by synchronizing on itself, because the tee writes into it from whatever thread
	 * prints.
	 */
	private static final ByteArrayOutputStream BUF = new ByteArrayOutputStream();
	private static StandInHost host;
	private static Relay relay;

	private Host() {
	}

	/**
	 * synchronized, so concurrent first calls start only one host.
	 */
	public static synchronized StandInHost get() {
		if (host == null) {
			File dir = new File(System.getProperty("host.gameDir", "target/test-run")).getAbsoluteFile();
			try (var files = java.nio.file.Files.walk(dir.toPath())) {
				// Reverse order deletes children before their folders; a missing folder throws and
				// is ignored.
				files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			} catch (java.io.IOException ignored) {
				// first run: nothing to clear
			}
			System.setProperty("host.gameDir", dir.getPath());
			System.setProperty("host.player", "Tester");
			System.setProperty("host.server", System.getProperty("host.server", "localhost"));
			System.setProperty("host.serve", new File(dir, "served").getPath());
			// an empty auction stream (U3): the mod's stream reader waits longer after each failed connection, so a
			// missing stream while a test is on an opsucht address would hold off the deal tests
			try {
				java.nio.file.Files.createDirectories(dir.toPath().resolve("served/auctions"));
				java.nio.file.Files.createFile(dir.toPath().resolve("served/auctions/stream.sse"));
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
			try {
				// Port 0 is passed, and the chosen port is read back through getPort for the
				// emotes address.
				relay = Relay.start(0);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("multimod.emotes", "ws://localhost:" + relay.getPort() + "/emotes");
			PrintStream tee = new PrintStream(new java.io.OutputStream() {
				private final PrintStream real = System.out;

				@Override
				public void write(int b) {
					real.write(b);
					synchronized (BUF) {
						BUF.write(b);
					}
				}
			}, true, StandardCharsets.UTF_8);
			// Installed as System.out before the host starts, so output of both the mod and the
			// host reaches the buffer.
			System.setOut(tee);
			host = StandInHost.start(tee);
		}
		return host;
	}

	/** The relay the client connects to (one per test run). */
	public static Relay relay() {
		get();
		return relay;
	}

	/** Runs the lines and returns what the host and the mod printed meanwhile. */
	public static String run(String... lines) {
		StandInHost h = get();
		return printed(() -> {
			for (String line : lines) h.line(line);
		});
	}

	/** What the host and the mod printed while {@code call} ran: also for a game method called on a stand-in outside a verb. */
	public static String printed(Runnable call) {
		get();
		synchronized (BUF) {
			// Cleared first, so earlier output is not returned.
			BUF.reset();
		}
		call.run();
		// Flushes so bytes still pending in System.out reach the buffer before it is read.
		System.out.flush();
		synchronized (BUF) {
			return BUF.toString(StandardCharsets.UTF_8);
		}
	}
}
