/*
 * Stand-in for the billing service's result (lex.com.webbrowser.billing.utils), which no
 * reachable registry serves: success or failure of a call to the stand-in IabHelper.
 */
package lex.com.webbrowser.billing.utils;

public class IabResult {
    private final boolean success;

    public IabResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }
}
