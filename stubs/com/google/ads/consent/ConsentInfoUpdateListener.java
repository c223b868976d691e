// Stand-in for the old Google consent SDK (com.google.android.ads.consent:consent-library): the answer to a consent status update.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);
    void onFailedToUpdateConsentInfo(String reason);
}
