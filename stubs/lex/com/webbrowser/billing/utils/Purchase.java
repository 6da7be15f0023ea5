/*
 * Stand-in for the billing service's purchase (lex.com.webbrowser.billing.utils), which no
 * reachable registry serves: the product a purchase through the stand-in IabHelper bought.
 */
package lex.com.webbrowser.billing.utils;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
