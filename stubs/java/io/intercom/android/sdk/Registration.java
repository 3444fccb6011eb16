// Plain stand-in for the Intercom SDK, which can't be used here (it needs AndroidX newer than links against API 29).
package io.intercom.android.sdk;

/** The user the app registers with Intercom. */
public class Registration {

    private String userId;

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }
}
