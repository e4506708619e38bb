package com.zalledex.ringtone.util;

import android.app.Activity;

public class ScanMusic extends Activity {
}
