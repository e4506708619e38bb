package com.zalledex.ringtone;

import android.os.Handler;

class FeedbackHandler extends Handler {
    FeedbackHandler(Feedback feedback) {
    }
}
