// Plain stand-in for the Intercom SDK, which can't be used here (it needs AndroidX newer than links against API 29).
package io.intercom.android.sdk;

/** The user the app registers with Intercom. */
public class Registration {

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        return this;
    }
}
