/*
 * Serves latest.json from a local HttpServer and points the mod at it through the multimod.update
 * system property. Each test sets the latest field to choose the reply before it runs a command.
 * Because the check runs on its own thread, update() keeps ticking until one of the final chat
 * messages has arrived. The last test calls UpdateHelper.main directly with an already finished
 * process, then checks the jar swap and the status file that the next join reports and deletes.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;
import de.fenrilio.drophider.update.UpdateHelper;
import net.fabricmc.loader.api.FabricLoader;

/** J11: the update check against a local stand-in of the update server, the helper's jar swap and its report. */
class UpdaterTest {
	private static HttpServer server;
	/** What the server answers for latest.json; null = 404. */
	private static volatile String latest;

	@BeforeAll
	static void serve() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mm/latest.json", ex -> {
			byte[] body = latest == null ? new byte[0] : latest.getBytes(StandardCharsets.UTF_8);
			// With an empty body, -1 tells HttpServer that no body follows; a null latest gives
			// 404.
			ex.sendResponseHeaders(latest == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// Set once before any test, so every update check in this class goes to this server.
		System.setProperty("multimod.update", "http://127.0.0.1:" + server.getAddress().getPort() + "/mm");
	}

	@AfterAll
	static void stop() {
		server.stop(0);
		System.clearProperty("multimod.update");
	}

	/**
	 * For example, "v9.9.9" gives version v9.9.9, url multimod-v9.9.9.jar and the two change
	 * lines.
	 */
	private static String version(String v) {
		return "{\"version\":\"" + v + "\",\"url\":\"multimod-" + v + ".jar\",\"changes\":[\"Schneller\",\"Bunter\"]}";
	}

	/** Runs the command, then ticks until the update thread's last chat line has arrived. */
	private static String update(String line) throws InterruptedException {
		StringBuilder out = new StringBuilder(Host.run(line));
		// Stops at the first final phrase, or after 250 ticks 20 ms apart, which is about five
		// seconds plus the time the ticks take.
		for (int i = 0; i < 250 && !out.toString().matches("(?s).*(Neue Version|neueste Version|fehlgeschlagen|Unbekannte|nur aus).*"); i++) {
			Thread.sleep(20);
			out.append(Host.run("tick"));
		}
		return out.toString();
	}

	@Test
	void updateCommandAnnouncesANewerVersionAndTheHeaderShowsIt() throws Exception {
		latest = version("v9.9.9");
		String out = update("/multimod update");
		assertTrue(out.contains("[chat] MULTIMOD » Neue Version v9.9.9 (installiert: v1.0.0) [Jetzt aktualisieren]")
				&& out.contains("[chat]   • Bunter"), out);
		assertTrue(Ui.open(Category.UPDATES).contains("\"Update verfügbar: v9.9.9\""));
		// Equal to the installed 1.0.0, so the reply is "up to date" and the header banner must go
		// away.
		latest = version("1.0.0");
		assertTrue(update("/multimod update").contains("Du hast die neueste Version (v1.0.0)."));
		assertFalse(Ui.open(Category.UPDATES).contains("Update verfügbar"));
		Host.run("close");
	}

	@Test
	void unknownActionPreReleaseFailedCheckAndInstallFromAFolderAreRefused() throws Exception {
		assertTrue(update("/multimod update jetzt").contains("Unbekannte Aktion. Möglich: /multimod update [installieren]"));
		latest = version("1.0.0-rc.2");
		// The pre-release 1.0.0-rc.2 counts as older than the installed 1.0.0, so no update is
		// offered.
		assertTrue(update("/multimod update").contains("Du hast die neueste Version (v1.0.0)."), "a pre-release is older");
		latest = version("9.9.9");
		// A plain check first makes 9.9.9 known, so the install command has a version; installing
		// is then refused because the test does not run from an installed mod file.
		update("/multimod update");
		assertTrue(update("/multimod update installieren").contains("Update nur aus der installierten Mod-Datei möglich."));
		latest = null;
		assertTrue(update("/multimod update").contains("Update-Suche fehlgeschlagen: HTTP 404"));
		// The server goes back to the installed version and a check runs, so later tests start
		// with no update pending.
		latest = version("1.0.0");
		update("/multimod update");
	}

	@Test
	void helperSwapsTheJarAfterTheGameEndsAndTheNextJoinReportsIt() throws Exception {
		Ui.mc();
		Path mods = Files.createDirectories(FabricLoader.getInstance().getGameDir().resolve("mods-j11"));
		Path oldJar = Files.writeString(mods.resolve("multimod-1.0.0.jar"), "old");
		Path newJar = Files.writeString(mods.resolve("multimod-9.9.9.jar.new"), "new");
		Path target = mods.resolve("multimod-9.9.9.jar");
		Path status = Files.createDirectories(FabricLoader.getInstance().getConfigDir().resolve("multimod/update"))
				.resolve("status.txt");
		// "true" exits at once, so the helper gets the pid of a game process that has already
		// ended.
		Process game = new ProcessBuilder("true").start();
		game.waitFor();
		// Arguments in order: game pid, new jar, old jar, target path, status file, version.
		UpdateHelper.main(new String[] {Long.toString(game.pid()), newJar.toString(), oldJar.toString(),
				target.toString(), status.toString(), "9.9.9"});
		assertEquals("new", Files.readString(target));
		assertFalse(Files.exists(oldJar) || Files.exists(newJar));
		assertEquals("ok 9.9.9", Files.readString(status));
		assertTrue(Ui.join().contains("[chat] MULTIMOD » Update auf v9.9.9 installiert."));
		// The join that reported the update has removed the status file, so the message shows only
		// once.
		assertFalse(Files.exists(status));
	}
}
