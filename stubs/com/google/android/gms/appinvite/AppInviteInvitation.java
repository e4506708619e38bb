// Stand-in for Google Play services App Invites: builds the invite Intent and reads sent ids from the result.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class AppInviteInvitation {
    static final String PREFIX = "com.google.android.gms.appinvite.";

    public static String[] getInvitationIds(int resultCode, Intent data) {
        String[] ids = resultCode == Activity.RESULT_OK && data != null
                ? data.getStringArrayExtra(PREFIX + "RESULT_INVITATION_IDS") : null;
        return ids != null ? ids : new String[0];
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(PREFIX + "ACTION_APP_INVITE");

        public IntentBuilder(String title) {
            intent.putExtra(PREFIX + "TITLE", title);
        }

        public IntentBuilder setAdditionalReferralParameters(Map<String, String> params) {
            intent.putExtra(PREFIX + "REFERRAL_PARAMETERS", new HashMap<>(params));
            return this;
        }

        /**
         * No length check is made here, unlike Play services, which rejects a message longer than
         * its limit.
         */
        public IntentBuilder setMessage(String message) {
            intent.putExtra(PREFIX + "MESSAGE", message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.putExtra(PREFIX + "DEEP_LINK", deepLink);
            return this;
        }

        public IntentBuilder setCallToActionText(String text) {
            intent.putExtra(PREFIX + "CALL_TO_ACTION_TEXT", text);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
