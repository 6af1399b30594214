package de.fenrilio.drophider.ahprice;

/**
 * Sales fees of the auction house and the server market.
 */
public final class Fees {
    /**
     * For example, ah(1000) returns 970.
     */
    public static final double AH = 0.03;      // player listing: 3% bite
    /**
     * For example, market(1000) returns 950.
     */
    public static final double MARKET = 0.05;  // server market: 5%

    private Fees() {}

    /** Net of the auction-house fee. */
    public static double ah(double gross) {
        return gross * (1.0 - AH);
    }

    /** Net of the market fee. */
    public static double market(double gross) {
        return gross * (1.0 - MARKET);
    }
}
