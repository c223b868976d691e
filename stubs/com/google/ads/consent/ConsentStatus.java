// Stand-in for the old Google consent SDK (com.google.android.ads.consent:consent-library): the user's choice.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
