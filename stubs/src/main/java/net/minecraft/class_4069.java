// Stand-in for Minecraft's client.gui.ParentElement (plain, see README).
package net.minecraft;

import java.util.List;
import java.util.Optional;

/**
 * An element with children. Input goes to children as in Minecraft: a click to the child under the pointer
 * (which then takes the focus, and starts a drag for the left button), release and drag to the focused child
 * while dragging, scroll to the child under the pointer, keys and typed characters to the focused child.
 */
public interface class_4069 extends class_364 {
	List<? extends class_364> method_25396(); // children

	boolean method_25397(); // isDragging

	void method_25398(boolean dragging); // setDragging

	class_364 method_25399(); // getFocused

	void method_25395(class_364 focused); // setFocused

	/** The first child under the pointer. */
	default Optional<class_364> method_19355(double mouseX, double mouseY) { // hoveredElement
		for (class_364 child : method_25396()) {
			if (child.method_25405(mouseX, mouseY)) return Optional.of(child);
		}
		return Optional.empty();
	}

	@Override
	default void method_16014(double mouseX, double mouseY) { // mouseMoved
		for (class_364 child : List.copyOf(method_25396())) child.method_16014(mouseX, mouseY);
	}

	@Override
	default boolean method_25402(class_11909 click, boolean doubled) { // mouseClicked
		Optional<class_364> hovered = method_19355(click.comp_4798(), click.comp_4799());
		if (hovered.isEmpty()) return false;
		class_364 element = hovered.get();
		if (element.method_25402(click, doubled)) {
			method_25395(element);
			if (click.method_74245() == 0) method_25398(true);
		}
		return true;
	}

	@Override
	default boolean method_25406(class_11909 click) { // mouseReleased
		if (click.method_74245() == 0 && method_25397()) {
			method_25398(false);
			class_364 focused = method_25399();
			if (focused != null) return focused.method_25406(click);
		}
		return false;
	}

	@Override
	default boolean method_25403(class_11909 click, double offsetX, double offsetY) { // mouseDragged
		class_364 focused = method_25399();
		if (focused != null && method_25397() && click.method_74245() == 0) {
			return focused.method_25403(click, offsetX, offsetY);
		}
		return false;
	}

	@Override
	default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { // mouseScrolled
		Optional<class_364> hovered = method_19355(mouseX, mouseY);
		return hovered.isPresent() && hovered.get().method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	default boolean method_25404(class_11908 input) { // keyPressed
		class_364 focused = method_25399();
		return focused != null && focused.method_25404(input);
	}

	@Override
	default boolean method_16803(class_11908 input) { // keyReleased
		class_364 focused = method_25399();
		return focused != null && focused.method_16803(input);
	}

	@Override
	default boolean method_25400(class_11905 input) { // charTyped
		class_364 focused = method_25399();
		return focused != null && focused.method_25400(input);
	}

	@Override
	default void method_25365(boolean focused) { // setFocused
		if (!focused) method_25395(null);
	}

	@Override
	default boolean method_25370() { // isFocused
		return method_25399() != null;
	}
}
