package com.zalledex.ringtone;

class FeedbackSender implements Runnable {
    FeedbackSender(Feedback feedback) {
    }

    @Override
    public void run() {
    }
}
