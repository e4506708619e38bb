/*
 * Receives the send result from the worker thread on the main thread. It always dismisses the
 * progress dialog, then shows a thank-you toast and closes the screen on ResultCode.SUCCESS, or a
 * long failure toast otherwise.
 */
package com.zalledex.ringtone;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import util.ResultCode;

/** Closes the progress dialog; on success (0) thanks and closes the screen, on failure says so. */
class FeedbackHandler extends Handler {
    private final Feedback feedback;

    FeedbackHandler(Feedback feedback) {
        // Binding to the main looper means a message sent from the sender thread runs here on the
        // UI thread.
        super(Looper.getMainLooper());
        this.feedback = feedback;
    }

    @Override
    public void handleMessage(Message msg) {
        // The dialog must already exist; SubmitClickListener sets it before starting the sender
        // thread.
        feedback.progressDialog.dismiss();
        if (msg.what == ResultCode.SUCCESS) {
            Toast.makeText(feedback, R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
            feedback.finish();
        } else {
            Toast.makeText(feedback, R.string.feedback_failed, Toast.LENGTH_LONG).show();
        }
    }
}
