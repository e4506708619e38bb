package com.zalledex.ringtone;

import android.app.ProgressDialog;
import android.view.View;

/** Submit button: shows the progress dialog and sends the feedback on a thread of its own. */
class SubmitClickListener implements View.OnClickListener {
    private final Feedback feedback;

    SubmitClickListener(Feedback feedback) {
        this.feedback = feedback;
    }

    @Override
    public void onClick(View view) {
        feedback.progressDialog = ProgressDialog.show(feedback, null, feedback.getString(R.string.feedback_sending), true);
        new Thread(feedback.sendRunnable).start();
    }
}
