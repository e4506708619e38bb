package com.zalledex.ringtone.util;

import android.app.Activity;

public class AboutActivity extends Activity {
}
