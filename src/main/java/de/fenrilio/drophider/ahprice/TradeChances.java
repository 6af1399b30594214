/*
 * Builds a ranked list of trade opportunities from four sources: price gaps between the /markt and
 * ABC quotes for the same material, crafting routes from the recipes in Values.COMPRESS,
 * underpriced auction-house offers, and recent deals from AhDeals. compute reads the price
 * snapshots and turns each profitable case into a Chance. Each Chance carries buy and sell prices,
 * gain per piece, gain per trade and a multi-line instruction text. compute then sorts by gain per
 * trade and keeps at most 300. cheapestBuy, bestSell, buySource and sellSource pick the cheaper
 * buy side and the higher net sell side per material, and buySteps and sellSteps turn those
 * choices into numbered instruction lines.
 */
package de.fenrilio.drophider.ahprice;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Handelsgelegenheiten, nach Gewinn pro Handel sortiert (höchstens 300):
 *
 *  MARKET_ABC  Spread zwischen /markt- und ABC-Kursen (billig kaufen, teurer verkaufen)
 *  COMPRESS    Verdichten bzw. Auflösen nach Values.COMPRESS, gerechnet auf 64 Blöcke
 *  AH          AH-Angebote unter dem besten Markt/ABC-Verkauf oder unter dem AH-Durchschnitt
 *  LIVE        aktuelle Deals aus AhDeals
 */
public final class TradeChances {

    /**
     * Tags which of the four sources in compute produced a Chance.
     */
    public enum Kind { MARKET_ABC, COMPRESS, AH, LIVE }

    /**
     * buy and sell are per piece for market/ABC spreads, per block for crafting routes, and the
     * whole offer or deal for AH and live entries. unit is the gain per piece or per block, and
     * perTrade is the value compute sorts on. detail holds newline-joined text.
     */
    public record Chance(Kind kind, class_1799 icon, String name, String route,
                         double buy, double sell, double unit, double perTrade,
                         String detail, String iconUrl) {
        /**
         * Shorter form for routes without an icon link from an offer or deal; it passes null as
         * iconUrl.
         */
        Chance(Kind kind, class_1799 icon, String name, String route,
               double buy, double sell, double unit, double perTrade, String detail) {
            this(kind, icon, name, route, buy, sell, unit, perTrade, detail, null);
        }
    }

    /* Blöcke, für die keine Auflösen-Route vorgeschlagen wird. */
    private static final java.util.Set<String> NO_UNCRAFT = java.util.Set.of(
            "QUARTZ_BLOCK", "AMETHYST_BLOCK", "GLOWSTONE", "CLAY", "SNOW_BLOCK",
            "MELON", "NETHER_WART_BLOCK");

    private TradeChances() {}

    /**
     * Returns a mutable list sorted by perTrade in descending order, or an empty list when no
     * source yields a profitable case.
     */
    public static List<Chance> compute() {
        List<Chance> out = new ArrayList<>();
        // Schritt-für-Schritt, genau in dieser Reihenfolge: erst kaufen (wo, zu welchem Preis),
        // DANN verkaufen (wo, zu welchem Preis, Netto).
        Map<String, MarketPrices.Price> market = MarketPrices.allMarket();
        Map<String, MarketPrices.Price> abc = MarketPrices.allAbc();
        // Takes the union of both maps' keys so each material is visited once, even when it is
        // listed in both; the null check below then drops any material lacking a quote on either
        // side.
        java.util.Set<String> all = new java.util.HashSet<>(market.keySet());
        all.addAll(abc.keySet());
        for (String mat : all) {
            MarketPrices.Price m = market.get(mat);
            MarketPrices.Price a = abc.get(mat);
            if (m == null || a == null) continue;
            String nm = AhPrices.itemName(mat);
            // First direction: instant buy on /markt, then sell to ABC. Example: market buy 10 and
            // ABC sell 12 give a gain of 2 per piece and, via stepped, 128 per trade for 64
            // pieces.
            if (m.hasBuy() && a.hasSell() && a.sell() > m.buy()) {
                java.util.List<String> st = new java.util.ArrayList<>();
                st.add(I18n.t("1. Kaufen: ") + nm + I18n.t(" – Sofortkauf im /markt à ") + money(m.buy()));
                // The buy order at the market's sell price is listed only when it is below the
                // instant-buy price; the gain still uses the instant-buy price.
                if (m.hasSell() && m.sell() < m.buy())
                    st.add(I18n.t("   oder Kaufauftrag à ") + money(m.sell()) + I18n.t(" stellen (billiger, wartet auf Verkäufer)"));
                st.add(I18n.t("2. Verkaufen: ") + nm + I18n.t(" im ABC à ") + money(a.sell()));
                st.add(I18n.t("Gewinn (sofort): ") + money(a.sell() - m.buy()) + I18n.t(" pro Stück"));
                out.add(stepped(Kind.MARKET_ABC, mat, I18n.t("Markt kaufen → ABC verkaufen"),
                        m.buy(), a.sell(), st));
            }
            // Second direction: buy from ABC, then instant-sell on /markt. The check uses the
            // proceeds after Fees.market, so a gross gap that the fee absorbs is not listed.
            if (a.hasBuy() && m.hasSell() && Fees.market(m.sell()) > a.buy()) {
                java.util.List<String> st = new java.util.ArrayList<>();
                st.add(I18n.t("1. Kaufen: ") + nm + I18n.t(" im ABC à ") + money(a.buy()));
                st.add(I18n.t("2. Verkaufen: Sofortverkauf im /markt à ") + money(m.sell())
                        + I18n.t(" (netto ") + money(Fees.market(m.sell())) + I18n.t(" nach 5 % Steuer)"));
                // The sell offer at the market's buy price is shown only when it is above the
                // instant-sell price; the gain is still computed on the instant sale.
                if (m.hasBuy() && m.buy() > m.sell())
                    st.add(I18n.t("   oder Verkaufsangebot à ") + money(m.buy()) + I18n.t(" einstellen (mehr Gewinn, wartet auf Käufer)"));
                st.add(I18n.t("Gewinn (sofort): ") + money(Fees.market(m.sell()) - a.buy()) + I18n.t(" pro Stück"));
                out.add(stepped(Kind.MARKET_ABC, mat, I18n.t("ABC kaufen → Markt verkaufen"),
                        a.buy(), Fees.market(m.sell()), st));
            }
        }

        // Verdichten/Auflösen nach Values.COMPRESS, jeweils auf 64 Blöcke gerechnet.
        for (var e : Values.COMPRESS.entrySet()) {
            String block = e.getKey();
            // These casts rely on each COMPRESS value having the shape {String part, Integer
            // count}; any other shape throws ClassCastException here.
            String part = (String) e.getValue()[0];
            int n = (Integer) e.getValue()[1];
            String bn = AhPrices.itemName(block), pn = AhPrices.itemName(part);
            // Each of these four values is NaN when neither /markt nor ABC has the needed side,
            // and that disables every route that depends on it.
            double partBuy = cheapestBuy(part);      // Minimum (Markt ODER ABC)
            double partSell = bestSell(part);        // Maximum netto
            double blockBuy = cheapestBuy(block);
            double blockSell = bestSell(block);

            // Compress route: buy n parts, craft one block, sell the block. Example: part buy 1.0,
            // n 9 and block net sell 10 give a gain of 1 per block and a perTrade of 64 for 64
            // blocks (576 parts).
            if (!Double.isNaN(partBuy) && !Double.isNaN(blockSell) && blockSell > partBuy * n) {
                double gain = blockSell - partBuy * n;
                java.util.List<String> st = new java.util.ArrayList<>();
                buySteps(st, "1", part, n, pn);
                st.add(I18n.t("2. Werkbank: ") + n + " " + pn + " → 1 " + bn);
                sellSteps(st, "3", block, 1, bn);
                st.add(I18n.t("Gewinn (sofort): ") + money(gain) + I18n.t(" pro Block · 64 Blöcke (") + (n * 64) + " " + pn + ") = " + money(gain * 64));
                out.add(new Chance(Kind.COMPRESS, icon(block), pn + " → " + bn,
                        I18n.t("Verdichten: ") + buySource(part) + I18n.t(" kaufen → craften → ") + sellSource(block),
                        partBuy * n, blockSell, gain, gain * 64, String.join("\n", st)));
            }
            // Uncraft route: buy one block and sell its n parts; blocks in NO_UNCRAFT are skipped.
            // Example: block buy 8, part net sell 1.0 and n 9 give a gain of 1 per block.
            if (!NO_UNCRAFT.contains(block) && !Double.isNaN(blockBuy) && !Double.isNaN(partSell) && partSell * n > blockBuy) {
                double gain = partSell * n - blockBuy;
                java.util.List<String> st = new java.util.ArrayList<>();
                buySteps(st, "1", block, 1, bn);
                st.add(I18n.t("2. Werkbank: 1 ") + bn + " → " + n + " " + pn);
                sellSteps(st, "3", part, n, pn);
                st.add(I18n.t("Gewinn (sofort): ") + money(gain) + I18n.t(" pro Block · 64 Blöcke = ") + money(gain * 64));
                out.add(new Chance(Kind.COMPRESS, icon(part), bn + " → " + pn,
                        I18n.t("Auflösen: ") + buySource(block) + I18n.t(" kaufen → craften → ") + sellSource(part),
                        blockBuy, partSell * n, gain, gain * 64, String.join("\n", st)));
            }
        }

        // AH-Angebote: ohne Namen/Verzauberung gegen den besten Markt/ABC-Verkauf, sonst gegen
        // den AH-Referenzkurs (mindestens drei Werte, unter dealPercent des Durchschnitts).
        for (AhPrices.Offer o : AhPrices.offers()) {
            // Uses the custom name when the offer has one, otherwise the material's item name.
            String display = o.name().isEmpty() ? AhPrices.itemName(o.material()) : o.name();
            /* Ohne Namen und ohne Verzauberung: gegen den besten Netto-Verkauf an Markt oder ABC. */
            if (o.name().isEmpty() && o.ench().isEmpty()) {
                double sell = bestSell(o.material());
                // Example: 16 pieces at unit price 3 with a net sell of 4 give a gain of 1 per
                // piece and a perTrade of 16.
                if (!Double.isNaN(sell) && o.unit() < sell) {
                    out.add(new Chance(Kind.AH, icon(o.material()),
                            (o.amount() > 1 ? "" + o.amount() + "× " : "") + display,
                            I18n.t("AH-Sofortkauf → am Markt/ABC verkaufen"),
                            o.price(), sell * o.amount(), sell - o.unit(), (sell - o.unit()) * o.amount(),
                            I18n.t("Angebot: ") + money(o.price()) + " (" + money(o.unit())
                            + I18n.t("/Stk) · Verkauf netto: ") + money(sell) + I18n.t("/Stk"),
                            o.icon()));
                    continue;
                }
            }
            AhPrices.Ref ref = AhPrices.reference(o.material(), o.name(), o.ench());
            // Requires at least three reference values, so one or two data points never produce an
            // entry.
            if (ref == null || ref.count() < 3) continue;
            // With average 100 and dealPercent 80, any unit price above 80 is skipped; exactly 80
            // still passes.
            if (o.unit() > ref.avg() * DropHiderConfig.dealPercent / 100.0) continue;
            // Nur wenn der Netto-Weiterverkauf im AH über dem Stückpreis liegt
            double resale = Fees.ah(ref.avg());
            if (resale <= o.unit()) continue;
            // The route label shows the rounded discount below the average: unit 70 against
            // average 100 gives 30 %.
            out.add(new Chance(Kind.AH, icon(o.material()),
                    (o.amount() > 1 ? "" + o.amount() + "× " : "") + display,
                    I18n.t("AH-Angebot unter Ø (−") + Math.round(100 - o.unit() / ref.avg() * 100) + " %)",
                    o.price(), resale * o.amount(), resale - o.unit(), (resale - o.unit()) * o.amount(),
                    I18n.t("Angebot: ") + money(o.price()) + I18n.t(" · AH-Ø: ") + money(ref.avg())
                    + I18n.t(" (netto ") + money(resale) + I18n.t(")/Stk (") + ref.count()
                    + (ref.sold() ? I18n.t(" Verkäufe)") : I18n.t(" Angebote)")), o.icon()));
        }

        // Live-Deals aus AhDeals, mit Alter in Minuten.
        long now = System.currentTimeMillis();
        for (AhDeals.Deal d : AhDeals.recent()) {
            // Age in whole minutes, truncated. Anything under 60 seconds gives 0 and is shown as
            // <1.
            long min = (now - d.time()) / 60000;
            // The per-piece gain divides the deal's total price by its amount before subtracting
            // from the per-piece reference. perTrade takes the deal's own saving value.
            out.add(new Chance(Kind.LIVE, icon(d.material()),
                    (d.amount() > 1 ? "" + d.amount() + "× " : "") + d.name(),
                    "Live: " + I18n.t(d.reason()) + String.format(I18n.t(" · vor %s Min"), min < 1 ? "<1" : min),
                    d.price(), d.reference() * d.amount(), d.reference() - d.price() / d.amount(),
                    d.saving(), I18n.t("Angebot: ") + money(d.price()) + I18n.t(" · Vergleich: ") + money(d.reference()) + I18n.t("/Stk"),
                    d.icon()));
        }

        // Sorts from the largest gain per trade to the smallest across all four Kinds, with no
        // preference by source.
        out.sort((x, y) -> Double.compare(y.perTrade(), x.perTrade()));
        // Copying the first 300 returns a list independent of the full one instead of a subList
        // view of it.
        return out.size() > 300 ? new ArrayList<>(out.subList(0, 300)) : out;
    }

    /**
     * Gain per piece is sell minus buy, multiplied by qty for perTrade; detail is a one-line price
     * summary followed by extra.
     */
    private static Chance chance(Kind kind, String mat, String route, double buy, double sell, int qty, String extra) {
        double unit = sell - buy;
        return new Chance(kind, icon(mat), AhPrices.itemName(mat), route,
                buy, sell, unit, unit * qty, I18n.t("Kauf ") + money(buy) + I18n.t(" → Verkauf ") + money(sell) + I18n.t(" pro Stück") + extra);
    }

    /** Billigster bekannter Direktkauf eines Materials (Markt-Sofortkauf oder ABC-Kurs). */
    private static double cheapestBuy(String material) {
        // ABC replaces the market price only when it is strictly cheaper, so a tie keeps the
        // market; returns NaN when neither side has a buy price.
        MarketPrices.Price m = MarketPrices.market(material);
        MarketPrices.Price a = MarketPrices.abc(material);
        double best = Double.NaN;
        if (m != null && m.hasBuy()) best = m.buy();
        if (a != null && a.hasBuy() && (Double.isNaN(best) || a.buy() < best)) best = a.buy();
        return best;
    }

    /** Chance mit mehrzeiliger Schritt-für-Schritt-Anleitung, Gewinn auf 64 Stück gerechnet. */
    private static Chance stepped(Kind kind, String mat, String route, double buy, double sell, java.util.List<String> steps) {
        // perTrade is fixed at 64 pieces, whatever the material.
        double unit = sell - buy;
        return new Chance(kind, icon(mat), AhPrices.itemName(mat), route, buy, sell, unit, unit * 64,
                String.join("\n", steps));
    }

    /** Vorschrift zum Beschaffen von `qty` ×`mat`: Markt-Sofortkauf vs. Kaufauftrag, ABC. */
    private static void buySteps(java.util.List<String> st, String nr, String mat, int qty, String name) {
        // Kaufauftrag nur erwähnen, wenn er billiger als der Sofortkauf ist.
        MarketPrices.Price m = MarketPrices.market(mat);
        // The price shown is cheapestBuy, which matches the source buySource picks, because both
        // prefer the market on a tie.
        double p = cheapestBuy(mat);
        // A quantity of 1 prints as "1 " with no total; larger quantities print "n× " and add the
        // total p * qty.
        String q = qty > 1 ? qty + "× " : "1 ";
        String qs = qty > 1 ? " = " + money(p * qty) : "";
        // buySource returns the literal ABC untranslated, so this comparison does not depend on
        // the active language.
        if (buySource(mat).equals("ABC")) {
            st.add(nr + I18n.t(". Kaufen: ") + q + name + I18n.t(" im ABC à ") + money(p) + qs);
        } else {
            st.add(nr + I18n.t(". Kaufen: ") + q + name + I18n.t(" – Sofortkauf im /markt à ") + money(p) + qs);
            if (m != null && m.hasSell() && m.sell() < p)
                st.add(I18n.t("   oder Kaufauftrag à ") + money(m.sell()) + I18n.t(" stellen (billiger, wartet auf Verkäufer)"));
        }
    }

    /** Vorschrift zum Absetzen von `qty` ×`mat`: Markt-Sofortverkauf vs. Verkaufsangebot, ABC. */
    private static void sellSteps(java.util.List<String> st, String nr, String mat, int qty, String name) {
        MarketPrices.Price m = MarketPrices.market(mat);
        // net is bestSell, the same figure the route's gain was computed on.
        double net = bestSell(mat);
        String q = qty > 1 ? qty + "× " : "";
        String qs = qty > 1 ? " = " + money(net * qty) : "";
        // The market branch reads m without a null check; it is reached only when sellSource chose
        // the market, which requires a non-null m with a sell price.
        if (sellSource(mat).equals("ABC")) {
            st.add(nr + I18n.t(". Verkaufen: ") + q + name + I18n.t(" im ABC à ") + money(net) + qs);
        } else {
            st.add(nr + I18n.t(". Verkaufen: ") + q + name + I18n.t(" – Sofortverkauf im /markt à ")
                    + money(m.sell()) + I18n.t(" (netto ") + money(net) + qs + I18n.t(" nach 5 % Steuer)"));
            if (m.hasBuy() && m.buy() > m.sell())
                st.add(I18n.t("   oder Verkaufsangebot à ") + money(m.buy()) + I18n.t(" einstellen (mehr Gewinn, wartet auf Käufer)"));
        }
    }

    /** Wo kauft man dieses Material günstiger ein? */
    private static String buySource(String material) {
        MarketPrices.Price m = MarketPrices.market(material), a = MarketPrices.abc(material);
        // The market wins on a tie and whenever ABC has no buy price; ABC is also returned when
        // neither side has a buy price.
        if (m != null && m.hasBuy() && (a == null || !a.hasBuy() || m.buy() <= a.buy())) return I18n.t("Markt");
        return "ABC";
    }

    /** Wo verkauft man dieses Material netto am teuersten? */
    private static String sellSource(String material) {
        MarketPrices.Price m = MarketPrices.market(material), a = MarketPrices.abc(material);
        // Compares the market sell after Fees.market with the ABC sell as it stands, and a tie
        // goes to the market.
        if (m != null && m.hasSell() && (a == null || !a.hasSell() || Fees.market(m.sell()) >= a.sell())) return I18n.t("Markt");
        return "ABC";
    }

    /** Höchster bekannter Netto-Verkaufserlös (/markt nach Gebühr, oder ABC). */
    private static double bestSell(String material) {
        MarketPrices.Price m = MarketPrices.market(material), a = MarketPrices.abc(material);
        double best = Double.NaN;
        if (m != null && m.hasSell()) best = Fees.market(m.sell());
        // ABC replaces the market value only when it is strictly higher; NaN means no sell price
        // exists on either side.
        if (a != null && a.hasSell() && (Double.isNaN(best) || a.sell() > best)) best = a.sell();
        return best;
    }

    public static class_1799 icon(String material) {
        // Material keys are upper-case names such as DIAMOND_BLOCK; lower-casing them with the
        // root locale makes ids in the minecraft namespace.
        class_2960 id = class_2960.method_12829("minecraft:" + material.toLowerCase(java.util.Locale.ROOT));
        // An id that cannot be parsed (null) and an id missing from the registry both fall back to
        // the same default item, so callers always get an icon.
        return id == null ? new class_1799(class_1802.field_8407)
                : class_7923.field_41178.method_10223(id)
                        .map(h -> new class_1799(h.comp_349()))
                        .orElse(new class_1799(class_1802.field_8407));
    }

    /**
     * Every amount in routes and details is formatted through this one call.
     */
    public static String money(double v) { return MarketPrices.money(v, true); }
}
