// Stands in for the payment provider (billing SDK): no payment service is reached, every payment ends unpaid;
// only test code may switch it to paid.
package com.galdefen.android.order.pay;

public final class BillingStandIn {
    private static boolean paidForTest = false;

    private BillingStandIn() {
    }

    /** Runs the payment of one order; true means paid. */
    public static boolean pay(String goodsId, String amount) {
        return paidForTest;
    }
}
