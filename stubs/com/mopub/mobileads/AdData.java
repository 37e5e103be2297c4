// Stand-in for the MoPub mediation SDK's ad request data: the extras the host was given.
package com.mopub.mobileads;

import java.util.Map;

public class AdData {

    private final Map<String, String> extras;

    public AdData(Map<String, String> extras) {
        this.extras = extras;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
