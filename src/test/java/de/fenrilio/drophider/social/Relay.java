package de.fenrilio.drophider.social;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.fenrilio.drophider.Host;

/** Test help: relay messages arrive on the relay's network thread; what they post to the client shows on the next tick. */
final class Relay {
	private Relay() {
	}

	static JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	/** Runs {@code handler} on another thread, as the relay connection does, then one tick; returns the printout. */
	static String receive(Runnable handler) {
		Host.get();
		Thread t = new Thread(handler, "relay");
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		return Host.run("tick");
	}
}
