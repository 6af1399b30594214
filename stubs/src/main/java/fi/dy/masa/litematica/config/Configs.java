// Stand-in for Litematica's fi.dy.masa.litematica.config.Configs (plain, see README): the Easy Place option.
package fi.dy.masa.litematica.config;

public final class Configs {
	private Configs() {
	}

	public static final class Generic {
		/** Easy Place, off until switched on (the host's {@code easyplace} verb, as the user does in Litematica's settings). */
		public static final BooleanOption EASY_PLACE_MODE = new BooleanOption();

		private Generic() {
		}
	}

	/** An on/off option. */
	public static final class BooleanOption {
		private boolean value;

		public boolean getBooleanValue() {
			return value;
		}

		/** Host-facing: switches the option. */
		public void setBooleanValue(boolean value) {
			this.value = value;
		}
	}
}
