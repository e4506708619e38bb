package com.zalledex.ringtone;

/** Sends the feedback and hands the result code (0 sent, 1 failed) to the screen's handler. */
class FeedbackSender implements Runnable {
    private final Feedback feedback;

    FeedbackSender(Feedback feedback) {
        this.feedback = feedback;
    }

    @Override
    public void run() {
        feedback.handler.sendEmptyMessage(feedback.sendFeedback());
    }
}
