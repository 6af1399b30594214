package de.fenrilio.drophider.gui.ui;

/** Sizing rules for tile/button grids — the column count adapts to the
 *  width of the panel the grid is laid out in. */
public final class TileGrid {
    public static final int GAP = 4;

    private TileGrid() {}

    /** 3 columns on a wide panel, 2 on a medium one, 1 on a narrow one. */
    public static int cols(int width) {
        return width >= 420 ? 3 : width >= 260 ? 2 : 1;
    }

    /** Width for one tile in a {@link #cols} grid, with {@link #GAP}
     *  between neighbouring tiles. */
    public static int tileW(int width, int cols) {
        // Needs cols >= 1. Integer division drops leftover pixels: width 430 with 3 columns gives
        // (430 - 8) / 3 = 140.
        return (width - (cols - 1) * GAP) / cols;
    }
}
