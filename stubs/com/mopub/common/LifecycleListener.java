// Stand-in for the MoPub mediation SDK's activity lifecycle listener type.
package com.mopub.common;

public interface LifecycleListener {
}
