/*
 * Shows a feedback form and logs a "Feedback" screen view when created. sendFeedback posts the
 * trimmed email and comment, plus the Android release and the app version name, as a URL-encoded
 * form to a fixed endpoint, and reports the outcome as 0 or 1. The submit listener, handler and
 * runnable are each handed this activity. sendFeedback does blocking network I/O with 10-second
 * connect and read timeouts, so it can hold its calling thread for many seconds.
 */
package com.zalledex.ringtone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class Feedback extends Activity {
	
	Button submitButton;
	EditText emailField;
	EditText commentField;
	
	ProgressDialog progressDialog;
	
	private final int successCode = 0;
	private final int errorCode = 1;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		submitButton = findViewById(R.id.btOK);
		emailField = findViewById(R.id.edEmail);
		commentField = findViewById(R.id.edComment);
		
		submitButton.setOnClickListener(new SubmitClickListener(this));
		
		AnalyticsApp application = (AnalyticsApp) getApplication();
		
		// Gets the shared APP_TRACKER from the application, which creates it on first use.
		Tracker mTracker = application.getTracker(TrackerType.APP_TRACKER);
		
		mTracker.setScreenName("Feedback");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
	}
	
	/**
	 * Field initializers run during construction, before onCreate, so the handler and runnable
	 * already exist when the submit listener is attached.
	 */
	Handler handler = new FeedbackHandler(this);
	Runnable sendRunnable = new FeedbackSender(this);
	
	/**
	 * @return 0 if successful, 1 if not successful
	 */
	public final int sendFeedback() {
		// Starts as success and only the error catches change it, so any completed exchange
		// returns 0 whatever the response body says.
		int out = successCode;
		try {
			String email =emailField.getText().toString();
			String content = commentField.getText().toString();
			
			email = email.trim();//remove whitespace
			content = content.trim();// remove whitespace
			
			// Falls back to "unknown" if the package lookup fails, so the ringPodVersion field is
			// always sent.
			String appVersion = "unknown";
			try {
				appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e2) {
			}
			
			String data  = URLEncoder.encode("androidVersion", "UTF-8") + "=" + URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8");
			data += "&" + URLEncoder.encode("ringPodVersion", "UTF-8") + "=" + URLEncoder.encode(appVersion, "UTF-8");			
			data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
			data += "&" + URLEncoder.encode("content", "UTF-8") + "=" + URLEncoder.encode(content, "UTF-8");

			// Send data
			URL url = new URL("https://feedback.example/addRingPodPost.jsp");
			URLConnection conn = url.openConnection();
			
			
			
			conn.setConnectTimeout(10000); // set timeout to 10 seconds
			conn.setReadTimeout(10000); // set timeout to 10 seconds
			// Enabling output lets the form be written to the connection, which an HTTP
			// URLConnection sends as a POST.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();

			// Get the response
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String response = "";
			String line = "";
			while ((line = rd.readLine()) != null) {
				response += line;
				
			}
			wr.close();
			rd.close();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			out = errorCode;
		} catch (java.io.EOFException e1) {
			// An empty response still counts as success.
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			out = errorCode;
		}
		
		

		return out;
	}
	
	/** Called when the activity is about to become visible. */
	@Override
	public void onStart() {
	   super.onStart();
	}
	/** Called when the activity is no longer visible. */
	@Override
	public void onStop() {
	   super.onStop();
	}
	
}
