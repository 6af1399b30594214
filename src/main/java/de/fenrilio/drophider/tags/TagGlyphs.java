package de.fenrilio.drophider.tags;

/**
 * The tag glyph catalog. Two groups:
 *
 *  • EMOJIS — emoji glyphs, matched by their own codepoint.
 *  • ITEMS  — single-colour item glyphs.
 *
 * Item codepoint(item) = ITEM_BASE + index(item).
 */
public final class TagGlyphs {
    /**
     * ITEMS order fixes each code point as ITEM_BASE + index, and isPicture accepts exactly that
     * range. Inserting or reordering items shifts every later glyph. FONTS keys in column 0 are
     * what fontOf compares.
     */
    private TagGlyphs() {}

    /** Emoji that are drawn as pictures. */
    public static final String[] EMOJIS = {
            "\uD83D\uDE00","\uD83D\uDE02","\uD83E\uDD23","\uD83D\uDE0D","\uD83D\uDE0E","\uD83E\uDD29","\uD83D\uDE07","\uD83E\uDD73",
            "\uD83D\uDE1C","\uD83E\uDD14","\uD83D\uDE34","\uD83D\uDE2D","\uD83D\uDE21","\uD83E\uDD7A","\uD83D\uDE08","\uD83D\uDC7B",
            "\uD83D\uDC80","\uD83D\uDC7D","\uD83E\uDD16","\uD83D\uDCA9","\uD83D\uDC4D","\uD83D\uDC4E","\uD83D\uDC4F","\uD83D\uDE4F",
            "\uD83D\uDCAA","\uD83D\uDC51","\uD83D\uDC8E","\uD83D\uDD25","\u2B50","\u2728","\u26A1","\uD83C\uDF08",
            "\u2600","\uD83C\uDF19","\u2744","\uD83C\uDF38","\uD83C\uDF39","\uD83C\uDF40","\uD83C\uDF55","\uD83C\uDF69",
            "\uD83C\uDF7A","\uD83C\uDF89","\uD83C\uDF81","\uD83C\uDFAE","\uD83C\uDFB5","\uD83C\uDFC6","\u2694","\uD83D\uDEE1",
            "\uD83D\uDDE1","\uD83C\uDFF9","\uD83D\uDCB0","\uD83D\uDCB8","\uD83E\uDE99","\u2764","\uD83E\uDDE1","\uD83D\uDC9B",
            "\uD83D\uDC9A","\uD83D\uDC99","\uD83D\uDC9C","\uD83D\uDDA4","\uD83E\uDD0D","\uD83D\uDC94","\uD83D\uDCAF","\u2705",
            "\u274C","\u26A0","\uD83E\uDD84","\uD83D\uDC31","\uD83D\uDC36","\uD83D\uDC09","\uD83E\uDD8A","\uD83D\uDC3C",
            "\uD83C\uDF53","\uD83C\uDF0A","\uD83C\uDF6D","\uD83C\uDF80","\uD83E\uDDF8","\uD83E\uDEF6","\uD83D\uDC1D","\uD83C\uDF0D"
    };

    /** Single-colour Minecraft items (index == codepoint offset from ITEM_BASE). */
    public static final String[] ITEMS = {
            "Diamant","Smaragd","Netherit","Gold","Goldapfel","Totem","Netherstern","Enderperle",
            "Schwert","Spitzhacke","Axt","Bogen","Dreizack","Elytra","Kuchen","Keks","Herz","Erfahrung","Feuerwerk","Uhr"
    };

    /** First item codepoint. */
    public static final int ITEM_BASE = 0xE100;

    /** Selectable fonts (key → display name). */
    public static final String[][] FONTS = {
        {"tag",        "Minecraft"},
        {"tag_uniform","Uniform"},
        {"tag_alt",    "Galaktisch"},
        {"tag_illager","Illager"},
        {"tag_script", "Schreibschrift"},
        {"tag_retro",  "Retro"},
    };
}
