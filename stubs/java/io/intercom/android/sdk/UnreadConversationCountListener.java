// Plain stand-in for the Intercom SDK, which can't be used here (it needs AndroidX newer than links against API 29).
package io.intercom.android.sdk;

public interface UnreadConversationCountListener {
    void onCountUpdate(int count);
}
