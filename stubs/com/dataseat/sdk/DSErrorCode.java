// Stand-in for the Dataseat ads SDK's error codes.
package com.dataseat.sdk;

public enum DSErrorCode {
    SHOW_FAILED
}
