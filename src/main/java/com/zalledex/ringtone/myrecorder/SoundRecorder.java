package com.zalledex.ringtone.myrecorder;

import android.app.Activity;

public class SoundRecorder extends Activity {
}
