/*
 * Checks InviteActivity with its user data read from a JSON file named by the system property
 * firebase.database.file: the screen shows this device's inviteCount in green or red, the Invite
 * button launches the app-invite intent with the device id in its deep link, and a result listing
 * invitation ids logs an analytics event and marks the app invited in preferences and
 * AppSettings.IS_INVITED. Each test starts with a cleared device id and invited flag, and tearDown
 * restores the property and the Play services status that tests change.
 */
package com.zalledex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zalledex.ringtone.util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
    /**
     * Prefix shared by the app-invite action and extra names.
     */
    private static final String P = "com.google.android.gms.appinvite.";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        AppSettings.DEVICE_ID = 0; // a fresh process
        // IS_INVITED is static as well, so a flag set by one test would carry into the next.
        AppSettings.IS_INVITED = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.app());
    }

    @After
    public void tearDown() {
        // Both are process-wide, so they are reset after every test.
        System.clearProperty("firebase.database.file");
        GoogleApiAvailability.status = ConnectionResult.SUCCESS;
    }

    private InviteActivity start() {
        InviteActivity screen = Robolectric.buildActivity(InviteActivity.class,
                new Intent(AppHost.app(), InviteActivity.class)).setup().get();
        // Runs the main looper's queued tasks so the count read from the file is on screen before
        // it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void database(String users) throws Exception {
        File file = folder.newFile();
        // Wraps the given map of device ids to inviteCount in the user and users objects the
        // screen reads.
        Files.write(file.toPath(), ("{\"user\":{\"users\":" + users + "}}").getBytes("UTF-8"));
        System.setProperty("firebase.database.file", file.getPath());
    }

    private static void assertCount(InviteActivity screen, String count, int colour) {
        TextView text = screen.findViewById(R.id.tvInvite);
        assertEquals(count, text.getText().toString());
        assertEquals(colour, text.getCurrentTextColor());
    }

    /** Taps Invite and returns the invitation intent, then forgets the marks its launch set. */
    private Intent invite(InviteActivity screen) {
        screen.findViewById(R.id.btInvite).performClick();
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // Request code 1 marks the invite launch.
        assertEquals(1, started.requestCode);
        assertEquals(P + "ACTION_APP_INVITE", started.intent.getAction());
        // Cleared so a later check sees only what the result sets.
        prefs.edit().remove("is_invited_preference").commit();
        AppSettings.IS_INVITED = false;
        return started.intent;
    }

    private static String invitedBy(Intent invitation) {
        Uri deepLink = invitation.getParcelableExtra(P + "DEEP_LINK");
        // The deep link's link parameter is itself a URI, and its invitedby parameter carries the
        // sender's device id.
        return Uri.parse(deepLink.getQueryParameter("link")).getQueryParameter("invitedby");
    }

    private static boolean logged(String message) {
        // Analytics events are checked through their log lines under the FirebaseAnalytics tag.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void showsThisDevicesCountInColour() throws Exception {
        prefs.edit().putLong("device_id", 42).commit();
        // Device 42 shows its own 12 in green though device 7 has 30; with 3 it turns red, and
        // with no entry for 42 it shows 0 in red.
        database("{\"42\":{\"inviteCount\":12},\"7\":{\"inviteCount\":30}}");
        assertCount(start(), "12", Color.GREEN);
        database("{\"42\":{\"inviteCount\":3}}");
        assertCount(start(), "3", Color.RED);
        database("{\"7\":{\"inviteCount\":30}}");
        assertCount(start(), "0", Color.RED);
    }

    @Test
    public void inviteSendsTheLinkAndASentResultMarksInvited() {
        prefs.edit().putLong("device_id", 42).commit();
        InviteActivity screen = start();
        Intent invitation = invite(screen);
        assertEquals("42", invitedBy(invitation));
        // Two invitation ids give Invite=2 in the Send event and set the invited mark in both
        // preferences and AppSettings.
        shadowOf(screen).receiveResult(invitation, Activity.RESULT_OK,
                new Intent().putExtra(P + "RESULT_INVITATION_IDS", new String[]{"a", "b"}));
        assertTrue(logged("event Send { Invite=2 }"));
        assertTrue(prefs.getBoolean("is_invited_preference", false));
        assertTrue(AppSettings.IS_INVITED);
    }

    @Test
    public void deviceIdIsCreatedOnceThenReused() {
        // A first start with no stored id creates a non-zero one and saves it under device_id.
        start();
        long id = prefs.getLong("device_id", 0);
        assertNotEquals(0, id);
        AppSettings.DEVICE_ID = 0; // the next process reads it back
        // With the static cleared, the next start must read the saved id back rather than make a
        // new one.
        assertEquals(String.valueOf(id), invitedBy(invite(start())));
        assertEquals(id, prefs.getLong("device_id", 0));
    }

    @Test
    public void playServicesMissingSendsNothing() {
        // Without Play services the button starts nothing and sets no invited mark.
        GoogleApiAvailability.status = ConnectionResult.SERVICE_MISSING;
        InviteActivity screen = start();
        screen.findViewById(R.id.btInvite).performClick();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertFalse(prefs.contains("is_invited_preference"));
        assertFalse(AppSettings.IS_INVITED);
    }

    @Test
    public void resultWithoutIdsChangesNothing() {
        InviteActivity screen = start();
        // RESULT_OK but no RESULT_INVITATION_IDS extra: nothing is logged and nothing is marked.
        shadowOf(screen).receiveResult(invite(screen), Activity.RESULT_OK, new Intent());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
        assertFalse(prefs.contains("is_invited_preference"));
        assertFalse(AppSettings.IS_INVITED);
    }
}
