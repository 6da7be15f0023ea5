/*
 * Stand-in for the ad service's AdRequest (com.google.android.gms.ads), which no reachable
 * registry serves. Not the real service: there is no ad network to send keywords to.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
