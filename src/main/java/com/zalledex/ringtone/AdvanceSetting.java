/*
 * Lets the user set the media type of one track. onCreate checks the radio button given by the
 * "type" extra, which indexes TYPES. save then matches the checked button. Ringtone, notification
 * and alarm each go to their AppSettings mark call. Music clears the three flags in the media
 * store and sets IS_MUSIC directly. Every path ends with RESULT_OK and finish.
 */
package com.zalledex.ringtone;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import helpers.AppSettings;

/** Chooses whether the track (data = its path) is a ringtone, notification, alarm or music. */
public class AdvanceSetting extends Activity {
    // The button of each "type" extra: 0 none, 1 music, 2 ringtone, 3 notification, 4 alarm.
    private static final int[] TYPES = {View.NO_ID, R.id.typeMusic, R.id.typeRingtone, R.id.typeNotification, R.id.typeAlarm};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_setting);
        ((TextView) findViewById(R.id.advanceTitle)).setText(getIntent().getStringExtra("title"));
        RadioGroup group = findViewById(R.id.typeGroup);
        // The extra defaults to 0, whose View.NO_ID entry clears the group so nothing is checked.
        // Values outside 0–4 index past TYPES.
        group.check(TYPES[getIntent().getIntExtra("type", 0)]);
        findViewById(R.id.advanceSave).setOnClickListener(v -> save(group.getCheckedRadioButtonId()));
    }

    private void save(int checked) {
        String path = getIntent().getDataString();
        if (checked == R.id.typeRingtone) {
            AppSettings.markAsRingtone(path, this, true);
        } else if (checked == R.id.typeNotification) {
            AppSettings.markAsNotification(path, this, true);
        } else if (checked == R.id.typeAlarm) {
            AppSettings.markAsAlarm(path, this, true);
        } else if (checked == R.id.typeMusic) {
            ContentValues values = new ContentValues();
            values.put(Media.IS_RINGTONE, 0);
            values.put(Media.IS_NOTIFICATION, 0);
            values.put(Media.IS_ALARM, 0);
            values.put(Media.IS_MUSIC, 1);
            // Rows are matched on DATA equal to the intent's data string, so that string must be
            // the file path as the media store holds it. No match updates nothing.
            getContentResolver().update(Media.EXTERNAL_CONTENT_URI, values, Media.DATA + "=?", new String[]{path});
        }
        // This is reached even when no button is checked, in which case nothing was saved.
        setResult(RESULT_OK);
        finish();
    }
}
