// Stand-in for the Vungle SDK's Vungle class: only its Consent values.
package com.vungle.warren;

public class Vungle {
    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }
}
