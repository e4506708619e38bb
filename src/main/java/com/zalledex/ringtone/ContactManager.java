package com.zalledex.ringtone;

import android.app.Activity;

public class ContactManager extends Activity {
}
