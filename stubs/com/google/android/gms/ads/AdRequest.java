// Stand-in for the ad network's ad request, which no package registry here serves: an empty
// request, made by its Builder.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
