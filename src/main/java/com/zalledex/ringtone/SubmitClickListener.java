package com.zalledex.ringtone;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    SubmitClickListener(Feedback feedback) {
    }

    @Override
    public void onClick(View view) {
    }
}
