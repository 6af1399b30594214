// Stand-in for Minecraft's client.gui.DrawContext (plain, see README).
package net.minecraft;

public class class_332 {
	public void method_25290(java.util.function.Function a0, class_2960 a1, int a2, int a3, float a4, float a5, int a6, int a7, int a8, int a9) { } // drawTexture
	public void method_25294(int a0, int a1, int a2, int a3, int a4) { } // fill
	public void method_25296(int a0, int a1, int a2, int a3, int a4, int a5) { } // fillGradient
	public void method_25300(class_327 a0, java.lang.String a1, int a2, int a3, int a4) { } // drawCenteredTextWithShadow
	public void method_25302(java.util.function.Function a0, class_2960 a1, int a2, int a3, float a4, float a5, int a6, int a7, int a8, int a9, int a10, int a11) { } // drawTexture
	public void method_27534(class_327 a0, class_2561 a1, int a2, int a3, int a4) { } // drawCenteredTextWithShadow
	public int method_27535(class_327 a0, class_2561 a1, int a2, int a3, int a4) { return 0; } // drawTextWithShadow
	public void method_44379(int a0, int a1, int a2, int a3) { } // enableScissor
	public void method_44380() { } // disableScissor
	public int method_51421() { return 0; } // getScaledWindowWidth
	public void method_51427(class_1799 a0, int a1, int a2) { } // drawItem
	public int method_51430(class_327 a0, class_5481 a1, int a2, int a3, int a4, boolean a5) { return 0; } // drawText
	public void method_51431(class_327 a0, class_1799 a1, int a2, int a3) { } // drawStackOverlay
	public void method_51432(class_327 a0, class_1799 a1, int a2, int a3, java.lang.String a4) { } // drawStackOverlay
	public int method_51433(class_327 a0, java.lang.String a1, int a2, int a3, int a4, boolean a5) { return 0; } // drawText
	public void method_51434(class_327 a0, java.util.List a1, int a2, int a3) { } // drawTooltip
	public void method_51438(class_327 a0, class_2561 a1, int a2, int a3) { } // drawTooltip
	public int method_51439(class_327 a0, class_2561 a1, int a2, int a3, int a4, boolean a5) { return 0; } // drawText
	public int method_51443() { return 0; } // getScaledWindowHeight
	public void method_51445(class_1799 a0, int a1, int a2) { } // drawItemWithoutEntity
	public void method_51446(class_327 a0, class_1799 a1, int a2, int a3) { } // drawItemTooltip
	public void method_51447(class_327 a0, java.util.List a1, int a2, int a3) { } // drawOrderedTooltip
	public class_4587 method_51448() { return null; } // getMatrices
	public void method_52706(java.util.function.Function a0, class_2960 a1, int a2, int a3, int a4, int a5) { } // drawGuiTexture
	public void method_64038(class_327 a0, java.util.List a1, java.util.Optional a2, int a3, int a4) { } // drawTooltip
}
