// Plain stand-in for the Intercom SDK, which can't be used here (it needs AndroidX newer than links against API 29).
package io.intercom.android.sdk.push;

import android.app.Application;

import java.util.Map;

/** Keeps the push token the app sends and the last Intercom push it handed over; shows no notification. */
public class IntercomPushClient {

    private String token;
    private Map<String, String> lastPush;

    /** Intercom's pushes carry "receiver": "intercom_sdk" in their data. */
    public boolean isIntercomPush(Map<String, String> message) {
        return "intercom_sdk".equals(message.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> message) {
        lastPush = message;
    }

    public void sendTokenToIntercom(Application application, String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public Map<String, String> getLastPush() {
        return lastPush;
    }
}
