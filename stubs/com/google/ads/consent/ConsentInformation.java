// Stand-in for the older ad-consent library (com.google.ads.consent), which no reachable registry
// serves and which is not rebuilt here: the consent status of this stand-in's user is unknown.
// Callbacks run on the main thread after the call returns, as the library's do.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN));
    }
}
