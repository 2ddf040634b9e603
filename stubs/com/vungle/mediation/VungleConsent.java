// Stand-in for Vungle mediation's VungleConsent: there is no Vungle SDK here to tell.
package com.vungle.mediation;

import com.vungle.warren.Vungle;

public class VungleConsent {
    public static void updateConsentStatus(Vungle.Consent consent, String consentMessageVersion) {
    }
}
