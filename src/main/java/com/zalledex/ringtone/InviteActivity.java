/*
 * Shows how many invitations this install has sent, read once from the Firebase Realtime Database,
 * and lets the user send new ones through the Play services invite dialog. onCreate sets up the
 * view, starts the count load and binds the button. A tap runs createInviteLink, which builds a
 * dynamic link carrying the inviter's ID and hands it to sendInvitation through the deepLink
 * field. onActivityResult then logs how many invitations went out and records the invited flag in
 * default shared preferences and AppSettings. The ad view follows the activity's pause, resume and
 * destroy calls.
 */
package com.zalledex.ringtone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.zalledex.ringtone.model.UserRecord;
import com.zalledex.ringtone.util.AppSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity that lets the user invite others to the app.
 */
public class InviteActivity extends AppCompatActivity {
	/**
	 * Starts at 0, so the counter shows 0 until the database read in loadInviteCount replaces it.
	 */
	private int inviteCount = 0;
	private TextView inviteCountText;

	// Ads
	private AdView adView;

	// Analytics
	private FirebaseAnalytics analytics;

	// deep link
	private Uri deepLink;
	/**
	 * Set in createInviteLink before the link is built. It holds the signed-in user's UID, or the
	 * install ID as text when no user is signed in.
	 */
	private String userId;

	/**
	 * Builds the link locally with buildDynamicLink, with no network call, and stores it in
	 * deepLink before calling sendInvitation. sendInvitation reads that field, so the assignment
	 * must come first.
	 */
	private void createInviteLink() {
        // check user ID (anonymous sign-in)
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            // Falls back to the stored install ID when no Firebase user exists; an ID of
            // 1500000000000 becomes the string "1500000000000".
            userId = String.valueOf(getInstallId());
        } else {
            userId = user.getUid();
        }
        // The inviter's ID travels as the invitedby query parameter of the target link.
        String appLink = "http://app.example" + "?invitedby=" + userId;
        FirebaseDynamicLinks firebaseDynamicLinks = FirebaseDynamicLinks.getInstance();
        // A minimum version code of 1 lets any installed build of the app open the link.
        DynamicLink.Builder builder = firebaseDynamicLinks.createDynamicLink()
				.setDomainUriPrefix("links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().setMinimumVersion(1).build())
                .setLink(Uri.parse(appLink));
        DynamicLink dynamicLink = builder.buildDynamicLink();
        deepLink = dynamicLink.getUri();
        sendInvitation();
    }

	private void sendInvitation() {
        int playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // SERVICE_VERSION_UPDATE_REQUIRED still counts as supported. Any other result, such as
        // missing services, makes the tap do nothing.
        boolean playServicesSupported = playServicesAvailable == ConnectionResult.SUCCESS || playServicesAvailable == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        if (playServicesSupported) {
            Map<String, String> referralParams = new HashMap<>();
            referralParams.put("utm_source", "RingtoneMaker");
            referralParams.put("utm_medium", "Invite");
            referralParams.put("utm_campaign", "Dialog");
            // The value must match the literal case 1 in onActivityResult, which does not refer to
            // this local.
            int REQUEST_INVITE = 1;
            startActivityForResult(new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                    .setAdditionalReferralParameters(referralParams)
                    .setMessage(getString(R.string.invitation_message))
                    .setDeepLink(deepLink)
                    .setCallToActionText(getString(R.string.invitation_cta))
                    .build(),
                    REQUEST_INVITE);
            // Mark the user as invited
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // The flag is saved as soon as the dialog is launched, whatever the dialog's outcome.
            // INVITE_DIALOG_SHOWN is set only here.
            settings.edit().putBoolean("is_invited_preference", true).apply();
            AppSettings.IS_INVITED = true;
            AppSettings.INVITE_DIALOG_SHOWN = true;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled; any other code falls through with no action.
		switch (requestCode) {
			case 1: // REQUEST_INVITE
				if (resultCode == RESULT_OK) {
					// Get the invitation IDs of all sent messages
					String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
					// Logs a "Send" event whose "Invite" value is the number of invitation IDs, so
					// three recipients give Invite=3. An empty array skips both the event and the
					// preference write.
					if (ids.length > 0) {
						// Send event
						Bundle bundle = new Bundle();
						bundle.putInt("Invite", ids.length);
						analytics.logEvent("Send", bundle);

						// Apply invited preference
						SharedPreferences settings =
								PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						settings.edit().putBoolean("is_invited_preference", true).apply();
						AppSettings.IS_INVITED = true;
					}
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_invite);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
		setTitle(R.string.invitation_title);

		// Analytics
		analytics = FirebaseAnalytics.getInstance(this);

		// Display invite count
		inviteCountText = findViewById(R.id.tvInvite);
		// The size is in scaled pixels. Red marks the below-target state until the load finishes.
		inviteCountText.setTextSize(100);
		inviteCountText.setText(String.valueOf(inviteCount));
		inviteCountText.setTextColor(Color.RED);
		// Must run after inviteCountText is assigned, because the load callback writes to it.
		loadInviteCount();

		// Handle invite button
		Button inviteButton = findViewById(R.id.btInvite);
		inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createInviteLink();
			}
		});

		// Ads
		adView = findViewById(R.id.adView);
		// Hide ads for premium apps
		if (AppSettings.IS_PREMIUM) {
			// Premium installs hide the ad view and never request an ad, but adView is still
			// assigned, so the lifecycle methods have a view to call.
			adView.setVisibility(View.GONE);
		} else {
			// Requests from the listed test devices receive test ads instead of live ones.
			final AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
					.addTestDevice("9FA33A3C00F9A7E36F1FE57F336CAD1F")
					.addTestDevice("C9B77239D3D4E4D839582CCB88225B99")
					.addTestDevice("5D57D3BB34BAF8EEF10E4E398EA5210B")
					.addTestDevice("DF30721B128E952CF4C1E203401348F0")
                    .addTestDevice("C04D033CFB8C2B3E595606933CD522A0")
                    .addTestDevice("D9693244A63D46F2F80694D152B352AE")
                    .addTestDevice("2D3DFCFBB3A2A3EAA9B3EB3B1246CD76")
                    .addTestDevice("2D3FB257AFC9941644D4BE8A6ED68AD6")
                    .addTestDevice("45DF61E68FEDA604DF206D172C192FA5")
                    .addTestDevice("5A47EC1DCB60E913E74E9EAE132DFD77")
                    .addTestDevice("59F552073B2643D83BE8711E77DBD7B7")
                    .addTestDevice("EC63AE284733CF5CF66479B9BB6B8C02")
                    .addTestDevice("62226CF1573B20E802EA3C0DC14578B6")
                    .addTestDevice("B346A34096EFA107C826D8CBC34F9755")
                    .addTestDevice("EF4F8AA81D306A01C597C8812BDD78FF")
                    .addTestDevice("C013DDB120A2663B17D055AD3E8F8E08")
                    .addTestDevice("536384E02BCA4D2C3FC7461C06689E86")
                    .addTestDevice("AFE9F308F6E49691F4EE5BBB0DA035C3")
                    .addTestDevice("8F7A56259448A9A52FC9A689CF72DBE4")
                    .addTestDevice("10492791AA67C8EBB99AD6D357C37511")
                    .addTestDevice("AF801FA1651D2337D4CF634A03FDEEC5")
                    .addTestDevice("6C3A174931701D6D0CEC13BD70D028DF")
                    .build();
			adView.loadAd(adRequest);
		}
	}

    /**
     * Reads the saved device_id, defaulting to the current AppSettings.DEVICE_ID. When that is 0,
     * it creates an ID from System.currentTimeMillis() and persists it, so later calls and later
     * launches return the same number.
     */
    private Long getInstallId() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        AppSettings.DEVICE_ID = settings.getLong("device_id", AppSettings.DEVICE_ID);
        Long deviceId;
        if (AppSettings.DEVICE_ID != 0) {
            deviceId = AppSettings.DEVICE_ID;
        } else {
            // use current time as device id
            AppSettings.DEVICE_ID = System.currentTimeMillis();
            settings.edit().putLong("device_id", AppSettings.DEVICE_ID).apply();
            deviceId = AppSettings.DEVICE_ID;
        }
        return deviceId;
    }

    @Override
	public void onDestroy() {
		// destroy ads
		if (adView != null) {
			// Releases the ad view before the superclass tears the activity down.
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow, enabled in onCreate, simply finishes this activity.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// pause ads
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// resume ads
		if (adView != null) {
			adView.resume();
		}
	}

	/**
	 * Reads user/users/<install ID> once. The key comes from getInstallId, even when
	 * createInviteLink used a signed-in UID.
	 */
	private void loadInviteCount() {
		// Load the invite count stored for this device
        DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference("user");
        String id = getInstallId().toString();
		DatabaseReference query = databaseRef.child("users").child(id).getRef();
		if (query != null) {
			query.addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					// A missing node yields null, which leaves the initial 0 and red colour in
					// place.
					UserRecord userRecord = dataSnapshot.getValue(UserRecord.class);
					if (userRecord != null) {
						inviteCount = userRecord.inviteCount;
						inviteCountText.setText(String.valueOf(inviteCount));
						// Ten is the threshold: a count of 9 stays red, while 10 and above turn
						// green.
						if (inviteCount < 10) {
							inviteCountText.setTextColor(Color.RED);
						} else {
							inviteCountText.setTextColor(Color.GREEN);
						}
					}
				}

				// Read errors are ignored, so the displayed count stays unchanged.
				@Override
				public void onCancelled(DatabaseError databaseError) {}
			});
		}
	}
}
