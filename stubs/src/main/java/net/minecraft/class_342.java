// Stand-in for Minecraft's client.gui.widget.TextFieldWidget (plain, see README).
package net.minecraft;

public class class_342 {
	public void method_1852(java.lang.String a0) { } // setText
	public void method_1863(java.util.function.Consumer a0) { } // setChangedListener
	public void method_1880(int a0) { } // setMaxLength
	public java.lang.String method_1882() { return null; } // getText
	public void method_1890(java.util.function.Predicate a0) { } // setTextPredicate
	public void method_47404(class_2561 a0) { } // setPlaceholder
}
