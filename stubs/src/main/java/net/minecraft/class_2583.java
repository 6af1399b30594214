// Stand-in for Minecraft's text.Style (plain, see README).
package net.minecraft;

public class class_2583 {
	public static class_2583 field_24360; // EMPTY
	public class_2583 method_10949(class_2568 a0) { return null; } // withHoverEvent
	public class_2583 method_10958(class_2558 a0) { return null; } // withClickEvent
	public boolean method_10965() { return false; } // isUnderlined
	public boolean method_10966() { return false; } // isItalic
	public class_5251 method_10973() { return null; } // getColor
	public class_2583 method_10977(class_124 a0) { return null; } // withColor
	public class_2583 method_10978(java.lang.Boolean a0) { return null; } // withItalic
	public class_2583 method_10982(java.lang.Boolean a0) { return null; } // withBold
	public boolean method_10984() { return false; } // isBold
	public boolean method_10986() { return false; } // isStrikethrough
	public boolean method_10987() { return false; } // isObfuscated
	public class_2583 method_27703(class_5251 a0) { return null; } // withColor
	public class_2583 method_27704(class_2960 a0) { return null; } // withFont
	public class_2583 method_27706(class_124 a0) { return null; } // withFormatting
	public class_2583 method_30938(java.lang.Boolean a0) { return null; } // withUnderline
	public class_2583 method_36139(int a0) { return null; } // withColor
	public class_2583 method_36141(java.lang.Boolean a0) { return null; } // withObfuscated
}
