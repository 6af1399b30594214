/*
 * Prices item stacks and pairs each price with a colour that marks its source: /markt quotes, ABC
 * quotes or the auction-house reference. unit picks one per-piece value for a stack, contents sums
 * the priced stacks inside a stack's nested contents, and total combines both for a whole slot.
 * The class also holds the COMPRESS recipe table that TradeChances reads, and two per-material
 * sell lookups that use only /markt and ABC quotes.
 */
package de.fenrilio.drophider.ahprice;

import net.minecraft.class_1799;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

/**
 * Preise für Gegenstände: Stückwert aus Markt-/ABC-Kursen oder AH-Kurs, dazu der Wert
 * geschachtelter Container-Inhalte.
 *
 * Die Farbe eines Werts zeigt seine Herkunft.
 */
public final class Values {
    private Values() {}

    /**
     * These are ARGB values with full alpha. GOLD marks both the market sell price and the market
     * buy fallback in unit.
     */
    public static final int GOLD  = 0xFFFFAA00;   // /markt-Kurs
    public static final int GREEN = 0xFF00AA00;   // ABC-Kurs
    public static final int YELLOW = 0xFFFFFF55;  // AH-Kurs

    /**
     * unit is the per-piece price; color is one of the three constants above.
     */
    public record Val(double unit, int color) {}

    /** Verdichtungsrezepte: Block → {Einzelteil, Anzahl Einzelteile pro Block}. */
    static final java.util.Map<String, Object[]> COMPRESS = java.util.Map.ofEntries(
            java.util.Map.entry("DIAMOND_BLOCK", new Object[]{"DIAMOND", 9}),
            java.util.Map.entry("EMERALD_BLOCK", new Object[]{"EMERALD", 9}),
            java.util.Map.entry("IRON_BLOCK", new Object[]{"IRON_INGOT", 9}),
            java.util.Map.entry("GOLD_BLOCK", new Object[]{"GOLD_INGOT", 9}),
            java.util.Map.entry("NETHERITE_BLOCK", new Object[]{"NETHERITE_INGOT", 9}),
            java.util.Map.entry("COPPER_BLOCK", new Object[]{"COPPER_INGOT", 9}),
            java.util.Map.entry("LAPIS_BLOCK", new Object[]{"LAPIS_LAZULI", 9}),
            java.util.Map.entry("REDSTONE_BLOCK", new Object[]{"REDSTONE", 9}),
            java.util.Map.entry("COAL_BLOCK", new Object[]{"COAL", 9}),
            java.util.Map.entry("QUARTZ_BLOCK", new Object[]{"QUARTZ", 4}),
            java.util.Map.entry("AMETHYST_BLOCK", new Object[]{"AMETHYST_SHARD", 4}),
            java.util.Map.entry("RAW_IRON_BLOCK", new Object[]{"RAW_IRON", 9}),
            java.util.Map.entry("RAW_GOLD_BLOCK", new Object[]{"RAW_GOLD", 9}),
            java.util.Map.entry("RAW_COPPER_BLOCK", new Object[]{"RAW_COPPER", 9}),
            java.util.Map.entry("IRON_INGOT", new Object[]{"IRON_NUGGET", 9}),
            java.util.Map.entry("GOLD_INGOT", new Object[]{"GOLD_NUGGET", 9}),
            java.util.Map.entry("SLIME_BLOCK", new Object[]{"SLIME_BALL", 9}),
            java.util.Map.entry("BONE_BLOCK", new Object[]{"BONE_MEAL", 9}),
            java.util.Map.entry("HAY_BLOCK", new Object[]{"WHEAT", 9}),
            java.util.Map.entry("DRIED_KELP_BLOCK", new Object[]{"DRIED_KELP", 9}),
            java.util.Map.entry("NETHER_WART_BLOCK", new Object[]{"NETHER_WART", 9}),
            java.util.Map.entry("MELON", new Object[]{"MELON_SLICE", 9}),
            java.util.Map.entry("GLOWSTONE", new Object[]{"GLOWSTONE_DUST", 4}),
            java.util.Map.entry("CLAY", new Object[]{"CLAY_BALL", 4}),
            java.util.Map.entry("SNOW_BLOCK", new Object[]{"SNOWBALL", 4}),
            java.util.Map.entry("RESIN_BLOCK", new Object[]{"RESIN_CLUMP", 9}));

    /** Verkaufswert pro Stück als rohes Material: Markt-Sofort (brutto) vor ABC-Sofort. */
    public static double materialSell(String material) {
        // Takes the gross market sell whenever present, even if ABC pays more. ABC is only the
        // fallback, and NaN means neither side has a sell price.
        var m = MarketPrices.market(material);
        if (m != null && m.hasSell()) return m.sell();
        var a = MarketPrices.abc(material);
        if (a != null && a.hasSell()) return a.sell();
        return Double.NaN;
    }

    /** Bester Verkaufswert pro Stück netto: Markt nach Gebühr oder ABC. */
    public static double materialSellNet(String material) {
        var m = MarketPrices.market(material);
        var a = MarketPrices.abc(material);
        // Unlike materialSell, this picks the larger of the net market sell and the ABC sell, with
        // a tie going to the market.
        double best = Double.NaN;
        if (m != null && m.hasSell()) best = Fees.market(m.sell());
        if (a != null && a.hasSell() && (Double.isNaN(best) || a.sell() > best)) best = a.sell();
        return best;
    }

    /**
     * Preis für EIN Stück. Plain-Gegenstände: Markt-Verkauf (gold) -> ABC-Verkauf (grün)
     * -> Markt-Kauf (gold); sonst bzw. danach der AH-Kurs (gelb).
     */
    public static Val unit(class_1799 s) {
        // Only stacks that AhPrices.isPlain accepts are priced from market or ABC quotes; all
        // others go straight to the AH quote.
        if (AhPrices.isPlain(s)) {
            String material = AhPrices.materialOf(s);
            var m = MarketPrices.market(material);
            if (m != null && m.hasSell()) return new Val(m.sell(), GOLD);
            var a = MarketPrices.abc(material);
            if (a != null && a.hasSell()) return new Val(a.sell(), GREEN);
            // The market buy price is the last resort, used when neither side has a sell price.
            // Example: no market sell and an ABC sell of 4 give Val(4, GREEN) before this line is
            // reached.
            if (m != null && m.hasBuy()) return new Val(m.buy(), GOLD);
        }
        // Plain stacks without any market or ABC price also arrive here; without a usable quote
        // the result is null.
        AhPrices.Quote q = AhPrices.quote(s);
        // AH-Kurs nur mit Verkäufen oder mindestens drei Angeboten.
        if (q != null && (q.sold() || q.count() >= 3)) return new Val(q.value(), YELLOW);
        return null;
    }

    /** Summe des Inhalts geschachtelter Container (Shulker-Inhalt usw.), zählt bepreiste Stücke in pricedOut[0]. */
    public static double contents(class_1799 s, int[] pricedOut) {
        // A stack without nested contents yields 0 rather than NaN, so total can add it in every
        // case.
        class_9288 c = s.method_58694(class_9334.field_49622);
        if (c == null) return 0;
        double sum = 0;
        for (class_1799 inner : c.method_59714()) {
            // Inner stacks are priced with unit only, so containers nested inside this one add no
            // value for their own contents.
            Val v = unit(inner);
            if (v == null) continue;
            sum += v.unit() * inner.method_7947();
            // pricedOut may be null; otherwise its first element is incremented, not reset.
            // Example: 16 items at 5 plus one unpriced stack add 80 to the sum and 16 to
            // pricedOut[0].
            if (pricedOut != null) pricedOut[0] += inner.method_7947();
        }
        return sum;
    }

    /** Gesamtwert des Slots (Stapel + Inhalt), NaN wenn gar nichts bepreist ist. */
    public static double total(class_1799 s) {
        Val v = unit(s);
        double inner = contents(s, null);
        // Returns NaN only when the stack itself is unpriced and its contents sum to nothing.
        // Example: unit 3, count 10 and contents 80 give 110.
        if (v == null && inner <= 0) return Double.NaN;
        return (v == null ? 0 : v.unit() * s.method_7947()) + inner;
    }
}
