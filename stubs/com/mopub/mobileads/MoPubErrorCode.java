// Stand-in for the MoPub mediation SDK's error codes: the two the adapter reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    AD_SHOW_ERROR,
    AD_NOT_AVAILABLE
}
