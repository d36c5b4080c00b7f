/*
 * Stand-in for the MoPub ad SDK's error codes, which no registry serves.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
