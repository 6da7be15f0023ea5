/*
 * Stand-in for the billing service's inventory (lex.com.webbrowser.billing.utils), which no
 * reachable registry serves: the products the stand-in IabHelper says the user owns.
 */
package lex.com.webbrowser.billing.utils;

public class Inventory {
    private final String ownedSku;

    public Inventory(String ownedSku) {
        this.ownedSku = ownedSku;
    }

    public boolean hasPurchase(String sku) {
        return sku.equals(ownedSku);
    }
}
