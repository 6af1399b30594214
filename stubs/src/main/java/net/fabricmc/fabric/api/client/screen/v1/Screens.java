// Stand-in for Fabric API's net.fabricmc.fabric.api.client.screen.v1.Screens (plain, see README).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_437;

/** Access to a screen's widgets. */
public final class Screens {
	private Screens() {
	}

	/**
	 * The screen's widget children (class_339) as a live list: adding a widget adds it to the screen as a
	 * drawable child, removing one removes it from the screen.
	 */
	public static List<class_339> getButtons(class_437 screen) {
		return new ButtonList(screen);
	}

	private static final class ButtonList extends AbstractList<class_339> {
		private final class_437 screen;

		ButtonList(class_437 screen) {
			this.screen = screen;
		}

		private List<class_339> current() {
			List<class_339> out = new ArrayList<>();
			for (class_364 child : screen.method_25396()) {
				if (child instanceof class_339 widget) out.add(widget);
			}
			return out;
		}

		@Override
		public class_339 get(int index) {
			return current().get(index);
		}

		@Override
		public int size() {
			return current().size();
		}

		/** The widget is appended to the screen's children whatever the index. */
		@Override
		public void add(int index, class_339 widget) {
			// Fabric's list first drops an earlier entry of the same widget; this one passes a
			// repeat add straight to the screen.
			screen.method_37063(widget);
		}

		@Override
		public class_339 remove(int index) {
			class_339 widget = get(index);
			screen.method_37066(widget);
			return widget;
		}
	}
}
