/*
 * Lists the device's audio tracks and lets the user preview, edit, share, delete, tag, or set them
 * as the default ringtone, notification or alarm sound. Tracks come from two queries: the app's
 * own SQLite database, queried on a plain thread, and MediaStore external audio, queried through
 * an AsyncQueryHandler. When both cursors are ready they are joined into one MergeCursor held in
 * the shared cursor field, and the RecyclerView adapter reads rows from it by position.
 * Context-menu and row actions all act on the adapter's selected position in that cursor. Loading
 * starts with a permission check that depends on SDK level and ends in reloadTracks and
 * filterTracks. Banner ads load only after the consent check reports that ads may be requested.
 */
package com.zalledex.ringtone;

import res.Colors;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Menus;
import res.Strings;
import res.TrackTag;

import android.Manifest;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media.OIc.KaojFvqBhpne;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.csJq.DkUzAxBlEPq;

import helpers.AppSettings;
import helpers.AppUtils;
import helpers.Dimens;
import helpers.MusicDatabase;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.circularreveal.SAJU.soGu;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textview.ablV.JZjDbsk;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.components.uMq.aEkZItOeMs;
import com.zalledex.ringtone.download.RingtoneListActivity;
import com.zalledex.ringtone.filebrowser.AndroidFileBrowser;
import com.zalledex.ringtone.filebrowser.HiddenFolderList;
import com.zalledex.ringtone.filebrowser.ShowFolderList;
import com.zalledex.ringtone.jaudiotagger.audio.ogg.eG.eWoSaf;
import com.zalledex.ringtone.jaudiotagger.tag.mp4.field.nQ.rbxTkzEQy;
import com.zalledex.ringtone.myrecorder.SoundRecorder;
import com.zalledex.ringtone.util.AboutActivity;
import com.zalledex.ringtone.util.ScanMusic;
import com.zalledex.ringtone.widget.fastscroller.FastScrollRecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import l0.sey.UeHloK;

import startup.hook.ActivityHook;

/**
 * Implements OnCompletionListener so the preview player can clear the playing-row highlight when a
 * track finishes on its own.
 */
public class MusicPicker extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    /**
     * Request codes for runtime permission dialogs, routed back through
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_STORAGE = 1;
    private static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 2;
    /**
     * Value 7 has two uses: it is the permission request code for WRITE_EXTERNAL_STORAGE when
     * setting a default sound, and the activity-result code for the MediaStore delete-confirmation
     * intent launched in deleteTrack, handled by the requestCode 7 branch of onActivityResult.
     */
    private static final int PERMISSIONS_REQUEST_MODIFY_AUDIO_SETTINGS = 7;
    private static final int PERMISSIONS_REQUEST_READ_AUDIO = 8;

    /**
     * Static, so it outlives activity recreation; onResume compares it with the current theme and
     * recreates the activity when they differ. It starts false, so the first resume under a dark
     * theme recreates the activity once.
     */
    private static boolean darkModeApplied = false;
    private static final Uri externalAudioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * Both the local-database query and the MediaStore query use this same projection, so column
     * indices looked up on the MergeCursor match for rows from either source.
     */
    static final String[] audioProjection = { "_id", "title", "title_key", "_data", "album", "artist", "artist_id", "duration", "track", "is_ringtone", "is_alarm", "is_notification", "is_music", "_size" };
    /**
     * Shared by every call to formatDuration, which empties the builder before formatting; each
     * result is copied out as a new String, so earlier results are not changed by later calls.
     */
    static StringBuilder formatBuilder = new StringBuilder();
    static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    /**
     * Five slots filled by formatDuration with hours, total minutes, minutes within the hour,
     * total seconds and seconds within the minute, so the format resource can pick whichever it
     * needs.
     */
    static final Object[] formatArgs = new Object[5];
    private ConsentInformation consentInfo;
    /**
     * Adapter whose rows read from the activity's cursor field and whose selectedPosition marks
     * the row most context actions act on.
     */
    TrackAdapter adapter;
    /**
     * Helper for the app's own track database; the local query and local deletes go through it.
     */
    MusicDatabase dbHelper;
    TextView emptyView;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    NavigationView navigationView;
    RecyclerView recyclerView;
    Toolbar toolbar;
    TextView loadingText;
    ProgressBar loadingProgress;
    /**
     * Set to MediaStore external audio in onCreate; the async query runs against it, and a
     * passed-in existing ringtone URI is matched against it.
     */
    Uri baseUri;
    private Handler handler;
    private Handler uiHandler;
    /**
     * Current merged cursor shown by the adapter. swapCursor closes the old one before replacing
     * it, so code must not keep a reference across a reload. Each action calls moveToPosition on
     * it before reading columns.
     */
    Cursor cursor;
    Uri ringtoneUri;
    /**
     * Each flag is set when its query delivers a cursor and cleared by mergeCursors once both have
     * been joined. Both must be true before a merge happens.
     */
    boolean firstCursorReady;
    boolean secondCursorReady;
    /**
     * The local-database result, placed first in the MergeCursor so its rows come before
     * MediaStore rows.
     */
    Cursor firstCursor;
    /**
     * The MediaStore result, placed second in the MergeCursor.
     */
    Cursor secondCursor;
    Parcelable listState;
    /**
     * Makes showList run its fade-in only the first time the list is revealed.
     */
    boolean listShown;
    boolean focusRestored;
    private FirebaseAnalytics analytics;
    /**
     * Starts at -1 so the first sort selection never matches the current mode and always triggers
     * a reload.
     */
    int sortMode = -1;
    /**
     * ORDER BY clause for the MediaStore query only; the local-database query always sorts by
     * title.
     */
    String sortOrder;
    /**
     * Id of the track last chosen for preview, or of the existing ringtone passed in when its URI
     * points into MediaStore external audio; -1 when neither applies.
     */
    long ringtoneId = -1;
    /**
     * Id of the track being previewed, or -1. bindTrack compares each row's id with it to show the
     * playing animation.
     */
    long playingId = -1;
    /**
     * Adapter row of the playing track, kept so that row alone can be redrawn when playback stops;
     * -1 when nothing is playing.
     */
    private int playingPosition = -1;
    /**
     * Which default sound is waiting to be applied: 0 none, 1 ringtone, 2 notification, 3 alarm.
     * It survives the trip to the system write-settings screen so onResume can finish the job, and
     * applyDefaultRingtone resets it to 0 after dispatching.
     */
    private int pendingDefaultType = 0;
    private boolean promptShown = false;
    private int editPosition;
    /**
     * Always false here; it is forwarded to the editor and recorder activities as an extra.
     */
    private boolean wasGetContentIntent;
    /**
     * Map whose values are hidden folder paths. Its values are matched against track folders in
     * buildFolderCounts and excluded with NOT LIKE clauses in filterTracks.
     */
    private HashMap hiddenFolders = new HashMap();
    private Uri pendingUri = null;
    Configuration lastConfiguration;
    TrackQueryHandler queryHandler;
    /**
     * Fixed token for the MediaStore query, used both to cancel a pending query and to recognise
     * its result in onQueryComplete.
     */
    final int queryToken = 42;
    private AdView adView;
    private AlertDialog dialog = null;
    MediaPlayer mediaPlayer;
    private FrameLayout adContainer;
    private SearchView searchView;
    private InterstitialAd interstitialAd;
    /**
     * Runs the local-database half of the track list on a new thread with the same WHERE clause
     * and arguments as the MediaStore query. It always orders by title ascending, whatever
     * sortOrder is. The cursor goes to onFirstCursorLoaded, which is synchronized and posts the
     * merge to the main thread.
     */
    private void queryTracks(String selection,
                             String[] selectionArgs) {
        Thread newThread = new Thread() {
            @Override
            public void run() {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor pendingCursor = db.query(
                        aEkZItOeMs.HRzwqWTd, audioProjection,
                        selection, selectionArgs, null, null,
                        "title ASC");
                onFirstCursorLoaded(pendingCursor);
            }
        };
        newThread.start();
    }

    /**
     * Marks the app as rated and stores that before the store intent is sent, so the rate prompt
     * stays suppressed even when no store app can handle the market URI and the exception is
     * caught.
     */
    private void openMarketRating() {
        try {
            AppSettings.rated = true;
            // Default shared preferences use the file packageName + "_preferences", the same file
            // loadPreferences reads, so this flag is seen on the next launch.
            PreferenceManager
                    .getDefaultSharedPreferences(getBaseContext())
                    .edit()
                    .putBoolean("is_rated_preference", AppSettings.rated)
                    .apply();

            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(Uri.parse("market://details?id=com.zalledex.ringtone"));
            startActivity(goToMarket);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts recreate() with a 1 ms delay so it runs after the current lifecycle callback returns
     * rather than inside onResume.
     */
    private void recreateActivity(){
        Handler handler = new Handler();
        int delay = 1;
        handler.postDelayed(new Runnable() {
            public void run() {
                recreate();
            }
        }, delay);
    }

    /**
     * Re-runs the track queries with the current search text. It also clears the in-progress
     * permission flag, because every permission path ends here once access is confirmed.
     */
    private void reloadTracks() {
        AppSettings.permissionRequestInProgress = false;
        try {
            String filterStr = "";
            // The search view exists only after onCreateOptionsMenu, so early reloads run with no
            // filter.
            if (searchView != null) {
                filterStr = searchView.getQuery().toString();
            }

            // Whitespace-only input counts as no filter, so "  " shows the full list rather than
            // searching for spaces.
            if (filterStr.trim().isEmpty()) {
                filterTracks(null);
            } else {
                filterTracks(filterStr);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the selected track file by email, with a subject built from a resource prefix and the
     * quoted title. A position of -1 is only logged as an analytics event, and nothing is sent.
     */
    private void shareTrack() {
        int actionPosition = adapter.getSelectedPosition();
        if (actionPosition == -1) {
            Bundle shareFail = new Bundle();
            shareFail.putString("shareByEmail", "Position");
            analytics.logEvent("NO_POSITION", shareFail);
            return;
        }

        // The cursor can change between selection and action; if the row no longer exists
        // moveToPosition fails and nothing is shared.
        if (cursor.moveToPosition(actionPosition)) {
            int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

            String trackTitle = cursor.getString(titleIndex);
            String trackPath = cursor.getString(dataCol);

            String shareMessagePrefix = getResources().getText(Strings.shareTitle) + " '" + trackTitle + "'";
            CharSequence shareMessageSuffix = getResources().getText(Strings.shareBody);

            AppUtils.shareByEmail(
                    MusicPicker.this,
                    "",
                    "",
                    shareMessagePrefix,
                    shareMessagePrefix + shareMessageSuffix,
                    trackPath
            );

            Bundle shareSuccess = new Bundle();
            shareSuccess.putString("Music", "ContextMenu");
            analytics.logEvent("Share", shareSuccess);
        }
    }

    /**
     * Sends the selected track file to the app's author together with the Android release and this
     * app's version name. Like the other actions, it reads the row at the adapter's selected
     * position and does nothing but log when that position is -1.
     */
    private void shareToAuthor() {
        int actionPosition = adapter.getSelectedPosition();

        if (actionPosition == -1) {
            Bundle shareFail = new Bundle();
            shareFail.putString("shareToAuthor", "Position");
            analytics.logEvent("NO_POSITION", shareFail);
            return;
        }

        if (cursor.moveToPosition(actionPosition)) {
            int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

            String trackTitle = cursor.getString(titleIndex);
            String trackPath = cursor.getString(dataCol);

            // Falls back to "unknown" when the package lookup fails, so the body is still well
            // formed.
            String version = "unknown";
            try {
                PackageManager pm = getPackageManager();
                version = pm.getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException | SecurityException e) {
                //do nothing
            }

            String subject = getResources().getText(Strings.shareTitle) + " '" + trackTitle + "'";
            String body = "Android : " + Build.VERSION.RELEASE +
                    "\r\nRingtone Maker : " + version +
                    soGu.VlmmmLelZIXGSSH;

            AppUtils.sendToAuthor(
                    MusicPicker.this,
                    "",
                    "",
                    subject,
                    body,
                    trackPath
            );
        }
    }

    /**
     * Shows a non-cancelable error whose only button finishes the activity; onCreate uses it for
     * unusable storage states. It is skipped while finishing or destroyed so no window is attached
     * to a dead activity.
     */
    private void showErrorDialog(CharSequence msg) {
        if (!isFinishing() && !isDestroyed()){
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getText(Strings.errorTitle))
                    .setMessage(msg)
                    .setPositiveButton(Strings.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Opens the tag editor for the selected track with its id, title, artist, album, extension,
     * duration, size, row and artist id as extras. Request code 6 brings the result back to
     * onActivityResult, which reloads the list on RESULT_OK so edited tags appear.
     */
    private void showMusicInfo() {
        int actionPosition = adapter.getSelectedPosition();

        if (actionPosition == -1) {
            Bundle infoFail = new Bundle();
            infoFail.putString("showMusicInfo", "Position");
            analytics.logEvent("NO_POSITION", infoFail);
            return;
        }

        if (cursor.moveToPosition(actionPosition)) {
            int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            String trackPath = cursor.getString(dataCol);
            try {
                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                String title = cursor.getString(titleIndex);
                int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int artistIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int sizeCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);

                // Extension is whatever follows the last dot in the path: "/sdcard/Music/song.mp3"
                // gives "mp3", and a path with no dot gives "".
                int dotIndex = trackPath.lastIndexOf(".");
                String filetype = dotIndex < 0 ? "" : trackPath.substring(dotIndex + 1);

                // MediaStore duration is in milliseconds; integer division gives whole seconds, so
                // 185900 becomes 185.
                int durationInSecs = (cursor.getInt(durationIndex)) / 1000;

                // Size in bytes divided by one million, so 3500000 bytes gives 3.5 before
                // formatting.
                float fileSize = cursor.getInt(sizeCol);
                String fileSizeMB = String.format(KaojFvqBhpne.CMwbkRR, fileSize / 1_000_000.0);

                String artist = cursor.getString(artistIndex);
                String album = cursor.getString(albumIndex);
                long artistId = cursor.getLong(artistIdIndex);
                long songId = cursor.getLong(idIndex);

                Intent i = new Intent();
                i.setAction(Intent.ACTION_EDIT);
                Uri uri = Uri.parse(trackPath);
                i.setData(uri);
                Bundle bundle = new Bundle();
                bundle.putLong("id", songId);
                bundle.putString("title", title);
                bundle.putString("artist", artist);
                bundle.putString("album", album);
                bundle.putString("type", filetype);
                bundle.putString("duration", String.valueOf(durationInSecs));
                bundle.putString("size", fileSizeMB);
                bundle.putInt("pos", actionPosition);
                bundle.putLong("artistID", artistId);
                i.putExtras(bundle);
                i.setClassName(
                        "com.zalledex.ringtone",
                        "com.zalledex.ringtone.util.EditTagActivity");
                startActivityForResult(i, 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the waveform editor on the selected track's file path and remembers the row in
     * editPosition. Request code 1 makes onActivityResult reload the list whatever the result, so
     * files saved by the editor show up.
     */
    private void startRingtoneEditor() {
        int actionPosition = adapter.getSelectedPosition();

        if (actionPosition == -1) {
            Bundle startEditFail = new Bundle();
            startEditFail.putString("startRingdroidEditor1", "Position");
            analytics.logEvent("NO_POSITION", startEditFail);
            return;
        }

        editPosition = actionPosition;
        if (cursor.moveToPosition(actionPosition)) {
            int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            String trackPath = cursor.getString(dataCol);
            try {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_EDIT);
                Uri uri = Uri.parse(trackPath);
                i.setData(uri);
                i.putExtra("was_get_content_intent", wasGetContentIntent);
                i.setClassName(
                        "com.zalledex.ringtone",
                        "com.zalledex.ringtone.RingdroidEditActivity");
                startActivityForResult(i, 1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same as startRingtoneEditor, but for the row passed in by the swipe handler. The position is
     * -1 when the swiped holder is no longer bound to the adapter.
     */
    private void startRingtoneEditorAt(int position) {
        if (position == -1) {
            Bundle startEditFail = new Bundle();
            startEditFail.putString("startRingdroidEditor2", "Position");
            analytics.logEvent(DkUzAxBlEPq.LgyHRpA, startEditFail);
            return;
        }

        editPosition = position;
        if (cursor.moveToPosition(position)) {
            int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            String trackPath = cursor.getString(dataCol);
            try {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_EDIT);
                Uri uri = Uri.parse(trackPath);
                i.setData(uri);
                i.putExtra("was_get_content_intent", wasGetContentIntent);
                i.setClassName(
                        "com.zalledex.ringtone",
                        "com.zalledex.ringtone.RingdroidEditActivity");
                startActivityForResult(i, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the editor on a path with no list row, used for a recording just returned by the sound
     * recorder.
     */
    private void startEditorForPath(String path) {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_EDIT);
            Uri uri = Uri.parse(path);
            i.setData(uri);
            i.putExtra("was_get_content_intent", wasGetContentIntent);
            i.setClassName(
                    "com.zalledex.ringtone",
                    "com.zalledex.ringtone.RingdroidEditActivity");
            startActivityForResult(i, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the advanced settings screen for the selected track, passing its current role as an
     * int type plus its title and id. Request code 4 reloads the list on RESULT_OK.
     */
    private void openAdvancedSettings() {
        int actionPosition = adapter.getSelectedPosition();

        if (actionPosition == -1) {
            Bundle openSettingFail = new Bundle();
            openSettingFail.putString("advanceSetting", "Position");
            analytics.logEvent("NO_POSITION", openSettingFail);
            return;
        }

        if (cursor.moveToPosition(actionPosition)) {
            int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int ringCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE);
            int notiCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION);
            int alarmCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM);
            int musicCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC);

            String trackPath = cursor.getString(dataCol);
            try {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_EDIT);
                Uri uri = Uri.parse(trackPath);
                i.setData(uri);
                // Role priority is ringtone 2, then alarm 4, then notification 3, then music 1,
                // else 0. A track flagged both alarm and notification is sent as 4.
                int type = 0;

                if (cursor.getInt(ringCol) != 0) {
                    type = 2;
                } else if (cursor.getInt(alarmCol) != 0) {
                    type = 4;
                } else if (cursor.getInt(notiCol) != 0) {
                    type = 3;
                } else if (cursor.getInt(musicCol) != 0) {
                    type = 1;
                }

                i.putExtra("type", type);
                String title = cursor.getString(titleIndex);
                long songId = cursor.getLong(idIndex);
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putLong("id", songId);
                i.putExtras(bundle);
                i.setClassName(
                        "com.zalledex.ringtone",
                        "com.zalledex.ringtone.AdvanceSetting");
                startActivityForResult(i, 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the two query results once both are ready and hands the merged cursor to the adapter,
     * which closes the previous one. It touches views, so both callers run it on the main thread.
     * It is synchronized with the two load callbacks so flags and cursors are not changed
     * mid-merge. Clearing both flags means the next merge waits for a fresh pair.
     */
    private synchronized void mergeCursors() {
        if (firstCursorReady && secondCursorReady) {
            firstCursorReady = false;
            secondCursorReady = false;
            Cursor newCursor = new MergeCursor(new Cursor[]{firstCursor, secondCursor});
            adapter.swapCursor(newCursor);
            adapter.notifyDataSetChanged();

            // An empty result swaps the list for the "no tracks" text instead of showing a blank
            // list.
            if (newCursor.getCount() > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setText(getText(Strings.noTracks));
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            // Ends the title-bar progress started in filterTracks and reveals the list on first
            // load.
            setProgressBarIndeterminateVisibility(false);
            showList();
        }
    }

    /**
     * Android 13 and later path: needs READ_MEDIA_AUDIO. When granted it reloads at once;
     * otherwise it asks, first showing an explanation dialog if the system says a rationale is
     * due. The answer arrives in onRequestPermissionsResult under PERMISSIONS_REQUEST_READ_AUDIO.
     */
    private void checkAudioPermission() {
        if (ContextCompat
                .checkSelfPermission(
                        this,
                        Manifest.permission.READ_MEDIA_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.READ_MEDIA_AUDIO
            )) {
                //show dlg to explain purpose and ask again
                if (!isFinishing() && !isDestroyed()) {
                    dialog = new AlertDialog.Builder(this)
                            .setTitle(Strings.permissionTitle)
                            .setMessage(Strings.permissionMessage)
                            .setPositiveButton(Strings.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(
                                            MusicPicker.this,
                                            new String[]{
                                                    Manifest.permission.READ_MEDIA_AUDIO
                                            },
                                            PERMISSIONS_REQUEST_READ_AUDIO
                                    );

                                }
                            })
                            .setCancelable(true)
                            .show();
                }
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.READ_MEDIA_AUDIO
                        },
                        PERMISSIONS_REQUEST_READ_AUDIO
                );
            }
        } else {
            reloadTracks();
        }
    }

    /**
     * Entry point for loading tracks. It picks the permission chain by SDK level: below Android 11
     * write then read storage, Android 11 to 12 read storage, Android 13 and later audio. The
     * static flag stops a second chain from starting while one is pending; reloadTracks and
     * onRequestPermissionsResult clear it.
     */
    private void requestStoragePermission() {
        if (AppSettings.permissionRequestInProgress) {
            return;
        }

        AppSettings.permissionRequestInProgress = true;
        final int systemVersion = Build.VERSION.SDK_INT;
        if (systemVersion < Build.VERSION_CODES.R) {
            requestWriteStoragePermission();
        } else if (systemVersion < Build.VERSION_CODES.TIRAMISU) {
            requestReadStoragePermission();
        } else {
            checkAudioPermission();
        }
    }

    /**
     * Read-storage check used on Android 11 and 12, and at the end of the write-storage chain on
     * older versions. It reloads when granted and otherwise requests with request code 1,
     * explaining first when a rationale is due.
     */
    private void requestReadStoragePermission() {
        if (ContextCompat
                .checkSelfPermission(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            )) {
                //show dlg to explain purpose and ask again
                if (!isFinishing() && !isDestroyed()) {
                    dialog = new AlertDialog.Builder(this)
                            .setTitle(Strings.permissionTitle)
                            .setMessage(Strings.permissionMessage)
                            .setPositiveButton(Strings.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(
                                            MusicPicker.this,
                                            new String[]{
                                                    Manifest.permission.READ_EXTERNAL_STORAGE
                                            },
                                            PERMISSIONS_REQUEST_READ_STORAGE
                                    );
                                }
                            })
                            .setCancelable(true)
                            .show();
                }
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        PERMISSIONS_REQUEST_READ_STORAGE
                );
            }
        } else {
            reloadTracks();
        }
    }

    /**
     * Below Android 11 write access is checked first; when it is already granted the chain moves
     * on to the read check rather than reloading directly.
     */
    private void requestWriteStoragePermission() {
        if (ContextCompat
                .checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )) {
                //show dlg to explain purpose and ask again
                if (!isFinishing() && !isDestroyed()) {
                    dialog = new AlertDialog.Builder(this)
                            .setTitle(Strings.permissionTitle)
                            .setMessage(Strings.permissionMessage)
                            .setPositiveButton(Strings.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(
                                            MusicPicker.this,
                                            new String[]{
                                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            },
                                            PERMISSIONS_REQUEST_WRITE_STORAGE
                                    );
                                }
                            })
                            .setCancelable(true)
                            .show();
                }
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        PERMISSIONS_REQUEST_WRITE_STORAGE
                );
            }
        } else {
            requestReadStoragePermission();
        }
    }

    /**
     * Receives the MediaStore query result on the thread that created the handler, the main thread
     * here. Only the track token is handled. If the activity is finishing, the cursor is closed
     * instead of being passed on, since no merge will use it.
     */
    private final class TrackQueryHandler extends AsyncQueryHandler {
        public TrackQueryHandler(Context context) {
            super(context.getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token,
                                       Object cookie,
                                       Cursor cursor) {
            if (!isFinishing()) {
                switch (token) {
                    case queryToken:
                        onSecondCursorLoaded(cursor);
                        break;
                }
            } else {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Opens the contact picker for the selected track, posted to the main handler so it runs after
     * the context menu closes. Below Android 10 the file is first flagged as a ringtone. The track
     * is passed as a MediaStore content URI built from its id, so 42 becomes .../audio/media/42.
     * Request code 2 falls through to the final reload in onActivityResult.
     */
    private void chooseContactForRingtone() {
        try {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    int actionPosition = adapter.getSelectedPosition();

                    if (actionPosition == -1) {
                        Bundle chooseFail = new Bundle();
                        chooseFail.putString("chooseContactForRingtone", "Position");
                        analytics.logEvent("NO_POSITION", chooseFail);
                        return;
                    }

                    if (cursor.moveToPosition(actionPosition)) {
                        int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                        int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                        long songId = cursor.getLong(idIndex);
                        String trackPath = cursor.getString(dataCol);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            AppSettings.markAsRingtone(trackPath, MusicPicker.this, false);
                        }

                        Uri trackUri = ContentUris.withAppendedId(baseUri, songId);

                        Intent newIntent = new Intent(Intent.ACTION_EDIT, trackUri);
                        newIntent.setClassName(
                                "com.zalledex.ringtone",
                                "com.zalledex.ringtone.ChooseContactActivity");
                        startActivityForResult(newIntent, 2);
                    }
                }
            };
            handler.post(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks before deleting the selected track, naming it by title. The position is captured when
     * the dialog is built, so the delete acts on that row even if the selection changes while the
     * dialog is open.
     */
    private void confirmDeleteTrack() {
        final int actionPosition = adapter.getSelectedPosition();
        if (actionPosition == -1) {
            Bundle deleteFail = new Bundle();
            deleteFail.putString("confirmDelete", "Position");
            analytics.logEvent(UeHloK.Qgb, deleteFail);
            return;
        }

        if (cursor.moveToPosition(actionPosition)) {

            int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            String title = cursor.getString(titleIndex);
            String body = getResources().getText(Strings.delete) + " " +
                    "\"" + title + "\"?";

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(body)
                    .setPositiveButton(Strings.delete,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deleteTrack(actionPosition);

                                }
                            })
                    .setNegativeButton(Strings.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                    .setCancelable(true);

            if (!isFinishing() && !isDestroyed()){
                dialog = builder.show();
            }
        }

    }

    /**
     * Gives the adaptive banner size for the ad container's width in dp. Before layout the
     * container reports width 0, and then the full screen width is used; for example 1080 px at
     * density 2.625 gives a 411 dp wide banner.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0 || adWidthPixels > outMetrics.widthPixels) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Replaces the hidden-folder map with the stored one. onCreate calls it on a background
     * executor, and onActivityResult calls it after the folder-list screens return.
     */
    private void loadHiddenFolders(){
        hiddenFolders = AppUtils.getHiddenFolders(this);
    }

    /**
     * Counts tracks per parent folder in the current list for the hidden-folder screen. For
     * "/sdcard/Music/a.mp3" the folder is "/sdcard/Music". A hidden folder is never added, and
     * because later rows only increment existing keys, it stays out of the map. This walks the
     * shared cursor, but every other reader positions it with moveToPosition first.
     */
    private HashMap buildFolderCounts() {
        HashMap<String, Integer> folderCounts = new HashMap<>();

        if (cursor != null){
            if (cursor.moveToFirst()) {
                do {
                    int dataColIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    String filePath = cursor.getString(dataColIndex);
                    String folderPath = filePath.substring(0, filePath.lastIndexOf("/"));

                    if (folderCounts.containsKey(folderPath)) {
                        folderCounts.put(folderPath, folderCounts.get(folderPath) + 1);
                    } else {
                        if(!hiddenFolders.containsValue(folderPath)){
                            // Only add folders that are not in the hidden folders list
                            folderCounts.put(folderPath, 1);
                        }

                    }
                } while (cursor.moveToNext());
            }
        }

        return folderCounts;
    }

    /**
     * Copies stored preferences into the static AppSettings fields. onCreate runs it on a
     * background executor, so the values are not guaranteed to be set when onCreate returns. The
     * theme is stored as a string and parsed to the int passed to setDefaultNightMode.
     */
    private void loadPreferences(){
        //Shared preferences
        SharedPreferences sp = getSharedPreferences(
                getPackageName() + "_preferences",
                Context.MODE_PRIVATE);

        AppSettings.actionListMode = sp.getString("action_list_preference", "0");
        AppSettings.useSourceFolder = sp.getBoolean("is_folder_preference", AppSettings.useSourceFolder);
        AppSettings.musicFolder = sp.getString("music_folder_preference", AppSettings.defaultMusicFolder);
        AppSettings.ringtoneFolder = sp.getString("ringtone_folder_preference", AppSettings.defaultRingtoneFolder);
        AppSettings.alarmFolder = sp.getString("alarm_folder_preference", AppSettings.defaultAlarmFolder);
        AppSettings.notificationFolder = sp.getString("notification_folder_preference", AppSettings.defaultNotificationFolder);
        AppSettings.rated = sp.getBoolean("is_rated_preference", AppSettings.rated);
        AppSettings.neverAskRate = sp.getBoolean("never_ask_preference", AppSettings.neverAskRate);
        AppSettings.invited = sp.getBoolean("is_invited_preference", AppSettings.invited);
        AppSettings.adFree = sp.getBoolean("ad_free", AppSettings.adFree);
        AppSettings.notifyAdFree = sp.getBoolean("notify_ad_free", AppSettings.notifyAdFree);
        AppSettings.neverAskInvite = sp.getBoolean("never_ask_invite_preference", AppSettings.neverAskInvite);
        AppSettings.tutorialDialog = sp.getBoolean("tutorial_dialog", AppSettings.tutorialDialog);
        AppSettings.themeMode = Integer.parseInt(sp.getString("theme_list_preference", String.valueOf(AppSettings.themeMode))); // Load theme preference
        AppSettings.safInUse = sp.getBoolean("is_saf_in_use_preference", AppSettings.safInUse);
        com.zalledex.ringtone.util.PreferenceValues.load();
    }

    /**
     * Posting to the container delays the banner until after layout, so getAdSize can read the
     * container's real width.
     */
    private void loadAds(){
        adContainer = findViewById(Ids.adContainer);
        if (adContainer != null) {
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
        } else {
            Log.e("MusicPicker", "adContainerView is null, cannot initialize Mobile Ads SDK");
        }
    }

    /**
     * Runs after the consent form closes or is not needed. Ads load only if the consent state now
     * allows it; a form error is only logged.
     */
    private void onConsentResult(FormError formError){
        if (formError != null) {
            Log.w("MusicPicker", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }

        // Consent obtained in the previous session can be used to request ads.
        if (consentInfo.canRequestAds()) {
            loadAds();
        }
    }

    /**
     * Shows the consent form only when the consent state requires one, then reports back to
     * onConsentResult.
     */
    private void loadConsentForm(){
        // Loads a consent form. Must be called on the main thread.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                this,
                //Listener
                this::onConsentResult
        );
    }

    /**
     * Binds the search view to this activity's searchable configuration; it is reached through
     * runOnUiThread because the view must be changed on the main thread.
     */
    private void applySearchableInfo(SearchableInfo searchableInfo) {
        searchView.setSearchableInfo(searchableInfo);
    }

    /**
     * Runs on a background thread started in onCreateOptionsMenu. It looks up the searchable info
     * there and hands the result to the UI thread.
     */
    private void setupSearch(SearchManager searchManager) {
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        runOnUiThread(() -> applySearchableInfo(searchableInfo));
    }

    /**
     * Builds a fresh banner and replaces whatever the container held, so repeated calls after
     * consent or a configuration change do not stack banners. The ad size must be set before
     * loadAd.
     */
    private void loadBannerAd() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getString(Strings.bannerAdUnitId));
        // Replace ad container with new ad view.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Calculate the adaptive ad size.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        loadInterstitialAd(adRequest);
    }

    /**
     * Builds the interstitial load callback. A loaded ad is stored in the interstitialAd field,
     * and a failure clears it to null, so the download menu logs when no interstitial is ready.
     */
    private void loadInterstitialAd(AdRequest adRequest) {
        String adUnitId = getString(Strings.interstitialAdUnitId);
        InterstitialAdLoadCallback adLoadCallback =
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        MusicPicker.this.interstitialAd = interstitialAd;
                        Log.i("MusicPicker", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("MusicPicker", loadAdError.getMessage());
                        interstitialAd = null;
                    }
                };
    }


    /**
     * Records that the alarm default is wanted before possibly leaving for the system
     * write-settings screen. When the user returns, onResume sees the pending type and applies it
     * if the permission was granted.
     */
    private void requestAlarmDefault() {
        pendingDefaultType = 3; // alarm
        if (!Settings.System.canWrite(this)) {
            // Open the Manage Write Settings screen.
            Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            i.setData(Uri.parse("package:" + getPackageName()));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            checkWritePermissionAndApply();
        }
    }

    /**
     * Legacy storage path for setting a default sound: when WRITE_EXTERNAL_STORAGE is granted the
     * default is applied at once, otherwise it is requested with code 7. The grant lands in
     * onRequestPermissionsResult, which calls applyDefaultRingtone.
     */
    private void ensureWritePermission() {
        if (ContextCompat
                .checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )) {
                //show dlg to explain purpose and ask again
                if (!isFinishing() && !isDestroyed()) {
                    dialog = new AlertDialog.Builder(this)
                            .setTitle(Strings.permissionTitle)
                            .setMessage(Strings.permissionMessage)
                            .setPositiveButton(Strings.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(
                                            MusicPicker.this,
                                            new String[]{
                                                    eWoSaf.Wtbm
                                            },
                                            PERMISSIONS_REQUEST_MODIFY_AUDIO_SETTINGS
                                    );
                                }
                            })
                            .setCancelable(true)
                            .show();
                }
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        PERMISSIONS_REQUEST_MODIFY_AUDIO_SETTINGS
                );
            }
        } else {
            applyDefaultRingtone();
        }
    }

    /**
     * Notification counterpart of requestAlarmDefault, with pending type 2.
     */
    private void requestNotificationDefault() {
        pendingDefaultType = 2; // notification
        if (!Settings.System.canWrite(this)) {
            // Open the Manage Write Settings screen.
            Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            i.setData(Uri.parse("package:" + getPackageName()));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            checkWritePermissionAndApply();
        }
    }

    /**
     * Ringtone counterpart of requestAlarmDefault, with pending type 1.
     */
    private void requestRingtoneDefault() {
        pendingDefaultType = 1; // ringtone
        if (!Settings.System.canWrite(this)) {
            // Open the Manage Write Settings screen.
            Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            i.setData(Uri.parse("package:" + getPackageName()));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            checkWritePermissionAndApply();
        }
    }

    /**
     * Applies the pending default sound to the selected track. It returns quietly unless settings
     * can be written, legacy storage is granted where still needed, and a type is pending. Writing
     * the system setting runs on a single-thread executor, and the confirmation toast is posted
     * back to the main looper. pendingDefaultType is reset only when the row was found, so a
     * failed lookup leaves the request pending.
     */
    private void applyDefaultRingtone() {
        if (!Settings.System.canWrite(this)) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) return;

        if (pendingDefaultType == 0) return;

        Executor executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final int actionPosition = adapter.getSelectedPosition();

        if (actionPosition == -1) {
            Bundle defaultFail = new Bundle();
            defaultFail.putString("makeDefaultSetting", "Position");
            analytics.logEvent("NO_POSITION", defaultFail);
            return;
        }

        if (cursor.moveToPosition(actionPosition)) {
            int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            final long songId = cursor.getLong(idIndex);
            final String trackPath = cursor.getString(dataCol);

            switch (pendingDefaultType) {
                case 1:
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Below Android 10 the file's MediaStore flag is set first, so the
                                // track is listed as a ringtone before it is made the default.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    AppSettings.markAsRingtone(trackPath, MusicPicker.this, false);
                                }

                                Uri trackUri = ContentUris.withAppendedId(baseUri, songId);
                                RingtoneManager.setActualDefaultRingtoneUri(MusicPicker.this, RingtoneManager.TYPE_RINGTONE, trackUri);

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MusicPicker.this, Strings.ringtoneSet, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 2:
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    AppSettings.markAsNotification(trackPath, MusicPicker.this, false);
                                }

                                Uri trackUri = ContentUris.withAppendedId(baseUri, songId);
                                RingtoneManager.setActualDefaultRingtoneUri(MusicPicker.this, RingtoneManager.TYPE_NOTIFICATION, trackUri);

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MusicPicker.this, Strings.notificationSet, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 3:
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    AppSettings.markAsAlarm(trackPath, MusicPicker.this, false);
                                }

                                Uri trackUri = ContentUris.withAppendedId(baseUri, songId);
                                RingtoneManager.setActualDefaultRingtoneUri(MusicPicker.this, RingtoneManager.TYPE_ALARM, trackUri);

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MusicPicker.this, Strings.alarmSet, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
            }

            pendingDefaultType = 0;
        }
    }


    /**
     * From Android 11 the legacy write permission is not checked, so only the system-settings
     * grant matters there.
     */
    private void checkWritePermissionAndApply() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            applyDefaultRingtone();
        } else {
            ensureWritePermission();
        }
    }

    /**
     * Formats a duration given in seconds using the format resource. For 3725 seconds the
     * arguments are 1 hour, 62 total minutes, 2 minutes in the hour, 3725 total seconds and 5
     * seconds in the minute; a format that uses hours, minute-in-hour and second-in-minute would
     * show 1:02:05.
     */
    public static String formatDuration(final Context context, long durationSeconds) {
        long seconds;
        long minutes;

        seconds = durationSeconds;
        minutes = seconds / 60;

        String durationformat = context.getString(Strings.durationFormat);

        /*
         * Provide multiple arguments so the format can be changed easily
         * by modifying the xml.
         */
        formatBuilder.setLength(0);

        final Object[] timeArgs = formatArgs;
        timeArgs[0] = seconds / 3600;
        timeArgs[1] = minutes;
        timeArgs[2] = minutes % 60;
        timeArgs[3] = seconds;
        timeArgs[4] = seconds % 60;

        return formatter.format(durationformat, timeArgs).toString();
    }

    /**
     * Deletes the track at the given row. Column indices are read now, and the delete itself is
     * posted to the main handler. Rows with the marker artist id -1314520 come from the app's
     * database: the file is removed first and its MusicID3 row only if that succeeds. Other rows
     * are deleted through MediaStore. Afterwards playback of that track is stopped and the list is
     * reloaded.
     */
    private void deleteTrack(final int position) {
        if (position == -1) {
            Bundle deleteFail = new Bundle();
            deleteFail.putString("onDelete", "Position");
            analytics.logEvent("NO_POSITION", deleteFail);
            return;
        }

        final int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        final int artistIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
        final int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (cursor.moveToPosition(position)) {
                    long songId;

                    if (-1314520 == cursor.getLong(artistIdIndex)) {
                        String filePath = cursor.getString(dataCol);
                        File file = new File(filePath);
                        // If the file cannot be removed, the database row is kept and the list is
                        // not reloaded, so the list still matches what is on disk.
                        if (!file.delete()) {
                            try {
                                Toast.makeText(MusicPicker.this, getText(Strings.deleteFailed), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            return;
                        }

                        songId = cursor.getLong(idIndex);
                        String[] whereArgs = new String[]{
                                String.valueOf(songId)
                        };
                        try (SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase()) {
                            sqLiteDatabase.delete(
                                    "MusicID3",
                                    "_id IS ?",
                                    whereArgs
                            );
                        } catch (Exception e) {
                            Log.e("MusicPicker", e.toString());
                        }

                    } else {
                        songId = cursor.getLong(idIndex);
                        Uri itemUri;
                        // From Android 10 the primary external volume URI is used for the id,
                        // older versions use the general external audio URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            itemUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                        } else {
                            itemUri =  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }
                        Uri deleteUri = ContentUris.withAppendedId(itemUri, songId);

                        try {
                            getContentResolver().delete(deleteUri, null, null);
                        } catch (SecurityException sx) {
                            // From Android 11, a recoverable security error means the app does not
                            // own the file; a system delete request is launched with request code
                            // 7, and its result reloads the list through onActivityResult.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && sx instanceof RecoverableSecurityException) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    ArrayList<Uri> uriList = new ArrayList<>();
                                    uriList.add(deleteUri);
                                    PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), uriList);
                                    try {
                                        startIntentSenderForResult(pendingIntent.getIntentSender(), PERMISSIONS_REQUEST_MODIFY_AUDIO_SETTINGS, new Intent(), 0, 0, 0);
                                    } catch (IntentSender.SendIntentException ea) {
                                        ea.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    if (songId == playingId) {
                        MediaPlayer mediaPlayer = MusicPicker.this.mediaPlayer;
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            MusicPicker.this.stopPlayback();
                        }
                    }
                    // The reload runs even when a system confirmation is still pending; the
                    // request-code-7 result reloads again once the user answers.
                    MusicPicker.this.reloadTracks();
                    MusicPicker.this.playingPosition = -1;
                }
            }
        };
        handler.post(runnable);
    }

    /**
     * Receives the MediaStore cursor on the main thread. If a previous one is still waiting
     * unmerged it is closed first, so a new filter issued before the local query finishes does not
     * leak cursors.
     */
    private synchronized void onSecondCursorLoaded(Cursor cursor) {
        if (secondCursorReady && secondCursor != null) secondCursor.close(); // never merged
        secondCursorReady = true;
        secondCursor = cursor;
        mergeCursors();
    }

    /**
     * Receives the local cursor on its query thread and closes any earlier unmerged one. It can
     * merge only if the MediaStore half is already in; the merge is posted to the main looper
     * because it touches views. Otherwise onSecondCursorLoaded merges later.
     */
    private synchronized void onFirstCursorLoaded(Cursor cursor) {
        if (firstCursorReady && firstCursor != null) firstCursor.close(); // never merged
        firstCursorReady = true;
        firstCursor = cursor;
        if (secondCursorReady) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            Runnable uiTask = new Runnable() {
                @Override
                public void run() {
                    mergeCursors();
                }
            };
            uiHandler.post(uiTask);
        }
    }

    /**
     * Starts the recorder with request code 3; onActivityResult then reads the saved recording's
     * path and opens it in the editor.
     */
    private void launchSoundRecorder(){
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_EDIT);
            Uri uri = Uri.parse("record");
            i.setData(uri);
            i.putExtra("was_get_content_intent", wasGetContentIntent);
            i.setClass(MusicPicker.this, SoundRecorder.class);
            startActivityForResult(i, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the MediaStore sort and reloads. Reselecting the current mode returns false without
     * reloading. Ids that are not sort entries also return false, so the options-menu handler
     * reports them as unhandled.
     */
    boolean onSortItemSelected(int id) {
        if (id == sortMode) {
            return false;
        } else if (Ids.sortTitle == id) {
            sortMode = id;
            sortOrder = "title_key";
            reloadTracks();
            return true;
        } else if (Ids.sortAlbum == id) {
            sortMode = id;
            // Album, then track number, then title, so each album's tracks appear in disc order.
            sortOrder = "album_key ASC, track ASC, title_key ASC";
            reloadTracks();
            return true;
        } else if (Ids.sortCustom == id) {
            sortMode = id;
            sortOrder = JZjDbsk.COONnKFbPZPsaxm;
            reloadTracks();
            return true;
        } else if (Ids.sortDuration == id) {
            sortMode = id;
            sortOrder = "duration ASC, title_key ASC";
            reloadTracks();
            return true;
        }
        return false;
    }

    /**
     * Stops the preview player, with the stop itself posted to the main handler. The playing state
     * is cleared at once, and the old row is redrawn so its animated icon goes away.
     */
    void stopPlayback() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying())
                        mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        };
        handler.post(runnable);

        playingId = -1;
        if (playingPosition != -1) {
            adapter.notifyItemChanged(playingPosition);
            playingPosition = -1;
        }
    }

    /**
     * Builds one WHERE clause and argument list and runs it against both the local database and
     * MediaStore, cancelling any MediaStore query still pending. Arguments are added in the same
     * order as their placeholders: the extension patterns, the scratch-path exclusion, each hidden
     * folder, then each search word.
     */
    void filterTracks(String filterStr) {
        try {
            // The catch covers a query handler that has not been created yet.
            queryHandler.cancelOperation(queryToken);
        } catch (NullPointerException e) {
            Log.i("MusicPicker", e.toString());
        }

        ArrayList<String> filterArgs = new ArrayList<>();
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("((");
        boolean firstExt = true;
        // Each supported extension adds one LIKE test joined by OR. With two extensions the clause
        // starts "((_DATA LIKE ?) OR (_DATA LIKE ?))" with arguments "%.ext1" and "%.ext2", so
        // only files ending in a supported extension are listed.
        for(String ext : com.zalledex.ringtone.soundfile.SoundFile.getSupportedExtensions()) {
            filterArgs.add("%." + ext);
            if(!firstExt) whereClause.append(" OR ");
            whereClause.append("(_DATA LIKE ?)");
            firstExt=false;
        }
        whereClause.append(")");
        whereClause.append(")");

        whereClause.append(" AND (_DATA NOT LIKE ?)");
        filterArgs.add("%espeak-data/scratch%");

        if(hiddenFolders != null && !hiddenFolders.isEmpty()){
            for (Object obj : hiddenFolders.entrySet()) {
                Map.Entry entry = (Map.Entry) obj;

                // Each hidden folder adds a NOT LIKE "%folder%" test, so tracks whose path
                // contains that folder anywhere are excluded.
                whereClause.append(" AND (_DATA NOT LIKE ?)");
                filterArgs.add("%" + entry.getValue() + "%");
            }
        }


        // Add in the filtering constraints
        whereClause.append(" AND ");
        // Empty titles are excluded; getSectionName relies on this when it takes the first
        // character of a title.
        whereClause.append(MediaStore.Audio.Media.TITLE + " != ''");
        if (filterStr != null && !filterStr.trim().isEmpty()) {
            // Input is split on single spaces and every word must match. "rock love" adds "%rock%"
            // and "%love%", each tested against artist, album and title joined together, so a word
            // can be found in any of the three.
            String [] searchWords = filterStr.split(" ");
            String [] keywords = new String[searchWords.length];
            Collator col = Collator.getInstance();
            col.setStrength(Collator.PRIMARY);
            for (int i = 0; i < searchWords.length; i++) {
                keywords[i] = '%' + MediaStore.Audio.keyFor(searchWords[i]) + '%';
                filterArgs.add('%'+searchWords[i]+'%');
            }
            for (int i = 0; i < searchWords.length; i++) {
                whereClause.append(" AND ");
                whereClause.append(MediaStore.Audio.Media.ARTIST + "||");
                whereClause.append(MediaStore.Audio.Media.ALBUM + "||");
                whereClause.append(MediaStore.Audio.Media.TITLE + " LIKE ?");
            }
        }
        whereClause.append(" AND " + MediaStore.Audio.Media.TITLE + "!='temp'");
        String [] filterArgsArray = filterArgs.toArray(new String[filterArgs.size()]);

        // Shows title-bar progress until mergeCursors hides it once both halves arrive.
        setProgressBarIndeterminateVisibility(true);
        queryTracks(whereClause.toString(), filterArgsArray);
        queryHandler.startQuery(
                queryToken, null, baseUri,
                audioProjection, whereClause.toString(), filterArgsArray, sortOrder);
    }

    /**
     * Dispatches results from the activities this screen starts. Most paths end in
     * requestStoragePermission, which reloads the list once access is confirmed. Code 5 is
     * ignored. Codes with no branch, such as 2 from the contact picker, fall through to the final
     * reload.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent dataIntent) {
        if (requestCode == 3) {
            if (resultCode == RESULT_OK && dataIntent != null) {
                Uri uri;
                String filePath;

                // From Android 10 the recorder returns the file name in an extra; older versions
                // return a content URI whose DATA column holds the path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    filePath = dataIntent.getExtras().getString("FileName");
                } else {
                    uri = dataIntent.getData();
                    String[] columns = {MediaStore.Audio.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, columns, null, null, null);
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    filePath = cursor.getString(idx);
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }

                // Start editor with the selected path
                startEditorForPath(filePath);
            }
            return;
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                requestStoragePermission();
            }
            return;
        } else if (requestCode == 5) {
            return;
        } else if (requestCode == 6) { //handle the return from the tag editor
            if (resultCode == RESULT_OK) {
                requestStoragePermission();
            }
            return;
        } else if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                // On Android 10 the returned document is deleted through DocumentsContract before
                // the reload.
                if (dataIntent != null && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    try {
                        DocumentsContract.deleteDocument(getContentResolver(), Objects.requireNonNull(dataIntent.getData()));
                    } catch (FileNotFoundException fe) {
                        fe.printStackTrace();
                    }
                }
                requestStoragePermission();
            }
            return;
        } else if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                // The hidden-folder set may have changed, so it is reread before reloading the
                // list.
                loadHiddenFolders();
                requestStoragePermission();
            }
            return;
        } else if (requestCode == 1) {
            requestStoragePermission();
            return;
        } else if (requestCode == 9) {
            requestStoragePermission();
            return;
        }
        requestStoragePermission();
    }

    /**
     * Called when a preview ends on its own. It clears the playing id and redraws the row so the
     * static icon returns.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playingId = -1;
        if (playingPosition != -1) {
            adapter.notifyItemChanged(playingPosition);
            playingPosition = -1;
        }
    }

    /**
     * The banner is rebuilt after a configuration change because the adaptive size depends on the
     * container width. The rebuild is posted so it runs after the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        adContainer= findViewById(Ids.adContainer);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }

    /**
     * Item ids here must match those added in onCreateContextMenu. Each action reads the adapter's
     * selected position, which the row's menu button sets before opening the menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 5: {
                confirmDeleteTrack();
                return true;
            }
            case 4: {
                startRingtoneEditor();
                return true;
            }
            case 12: {
                playPreview();
                return true;
            }
            case 8: {
                requestRingtoneDefault();
                return true;
            }
            case 10: {
                requestNotificationDefault();
                return true;
            }
            case 6: {
                shareTrack();
                return true;
            }
            case 11: {
                requestAlarmDefault();
                return true;
            }
            case 9: {
                chooseContactForRingtone();
                return true;
            }
            case 13: {
                openAdvancedSettings();
                return true;
            }
            case 14: {
                showMusicInfo();
                return true;
            }
            case 15: {
                shareToAuthor();
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the drawer, list, query handler and database helper, then starts loading tracks and
     * the consent and ads flow. Unusable external storage stops setup after an error dialog whose
     * button finishes the activity.
     */
    @Override
    public void onCreate(Bundle bundle) {
        ActivityHook.attach(this);
        super.onCreate(bundle);

        // Preferences are read off the main thread, and the night mode is applied back on the main
        // looper once they are loaded.
        Executor executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Background work:
                loadPreferences();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // UI updates:
                        AppCompatDelegate.setDefaultNightMode(AppSettings.themeMode);//set theme
                    }
                });
            }
        });

        // Must come before setContentView; mergeCursors and filterTracks toggle this indeterminate
        // progress.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        String externalStorageStatus = Environment.getExternalStorageState();
        if (externalStorageStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            showErrorDialog(getResources().getText(Strings.sdcardReadOnly));
            return;
        } else if (externalStorageStatus.equals(Environment.MEDIA_SHARED)) {
            showErrorDialog(getResources().getText(Strings.sdcardShared));
            return;
        } else if (!externalStorageStatus.equals(Environment.MEDIA_MOUNTED)) {
            showErrorDialog(getResources().getText(Strings.noSdcard));
            return;
        }

        int configSortMode = Ids.sortTitle;
        Intent intent = getIntent();
        // A fresh launch takes the existing ringtone URI from the intent; a recreated activity
        // also restores list state and focus from the saved bundle.
        if (bundle == null) {
            ringtoneUri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI);
        } else {
            ringtoneUri = bundle.getParcelable(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI);
            listState = bundle.getParcelable("liststate");
            focusRestored = bundle.getBoolean("focused");
            bundle.getInt("sortMode", configSortMode);
        }

        baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        firstCursorReady = false;
        secondCursorReady = false;

        wasGetContentIntent = false;

        setContentView(Layouts.musicPicker);

        analytics = FirebaseAnalytics.getInstance(this);

        toolbar = findViewById(Ids.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        drawerLayout = findViewById(Ids.drawerLayout);
        drawerLayout.setDrawerShadow(Drawables.drawerShadow, Gravity.START);

        // Invalidates the options menu whenever the drawer opens or closes.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, Strings.drawerOpen, Strings.drawerClose) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu(); // Calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu(); // Calls onPrepareOptionsMenu()
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        navigationView = findViewById(Ids.navigationView);

        // Drawer items mirror the overflow menu. The scan and folder screens are started for a
        // result, so the list reloads when they return; the hidden-folder screen receives the
        // current per-folder counts.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                                                             @Override
                                                             public boolean onNavigationItemSelected(MenuItem menuItem) {

                                                                 // Mark action bar menu item as selected

                                                                 menuItem.setChecked(true);
                                                                 // Close the navigation drawer when an item is selected.
                                                                 drawerLayout.closeDrawers();

                                                                 final int appBarMenuId = menuItem.getItemId();
                                                                 if (Ids.actionAbout == appBarMenuId) {
                                                                     Intent aboutIntent = new Intent();
                                                                     aboutIntent.setClass(MusicPicker.this, AboutActivity.class);
                                                                     startActivity(aboutIntent);
                                                                     return true;
                                                                 } else if (Ids.actionRecord == appBarMenuId) {
                                                                     launchSoundRecorder();
                                                                     return true;
                                                                 } else if (Ids.actionSettings == appBarMenuId) {
                                                                     Intent prefIntent = new Intent();
                                                                     prefIntent.setClass(MusicPicker.this, PreferencesFromCode.class);
                                                                     startActivity(prefIntent);
                                                                     return true;
                                                                 } else if (Ids.actionFileBrowser == appBarMenuId) {
                                                                     Intent explorerIntent = new Intent();
                                                                     explorerIntent.setClass(MusicPicker.this, AndroidFileBrowser.class);
                                                                     startActivity(explorerIntent);
                                                                     return true;
                                                                 } else if (Ids.actionRate == appBarMenuId) {
                                                                     openMarketRating();
                                                                     Bundle openForRating = new Bundle();
                                                                     openForRating.putString("Menu", "ListMode");
                                                                     analytics.logEvent("Rate", openForRating);
                                                                     return true;
                                                                 } else if (Ids.actionContacts == appBarMenuId) {
                                                                     Intent contactsIntent = new Intent();
                                                                     contactsIntent.setClass(MusicPicker.this, ContactManager.class);
                                                                     startActivity(contactsIntent);
                                                                     return true;
                                                                 } else if (Ids.actionScanMusic == appBarMenuId) {
                                                                     Intent scanMusic = new Intent();
                                                                     scanMusic.setClass(MusicPicker.this, ScanMusic.class);
                                                                     startActivityForResult(scanMusic,9);
                                                                     return true;
                                                                 } else if (Ids.actionHideFolders == appBarMenuId) { // Hidden folder list
                                                                     Intent hiddenFolderList = new Intent();
                                                                     hiddenFolderList.setClass(MusicPicker.this, HiddenFolderList.class);
                                                                     HashMap folderMap = buildFolderCounts();
                                                                     hiddenFolderList.putExtra("folder",  folderMap);
                                                                     startActivityForResult(hiddenFolderList,8);
                                                                     return true;
                                                                 } else if (Ids.actionShowFolders == appBarMenuId) { // Shown folder list
                                                                     Intent showFolderList = new Intent();
                                                                     showFolderList.setClass(MusicPicker.this, ShowFolderList.class);
                                                                     startActivityForResult(showFolderList,8);
                                                                     return true;
                                                                 } else if (Ids.actionRemoveAds == appBarMenuId) {
                                                                     final String appNamePro = "com.zalledex.ringtone.paid";
                                                                     Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                                                                     goToMarket.setData(Uri.parse("market://details?id=" + appNamePro));
                                                                     try {
                                                                         startActivity(goToMarket);
                                                                     } catch (ActivityNotFoundException ignored) {
                                                                     }
                                                                     Bundle openForRating = new Bundle();
                                                                     openForRating.putString("MusicPicker", "RemoveAD");
                                                                     analytics.logEvent("Pro", openForRating);
                                                                     return true;
                                                                 } else if (Ids.actionDownload == appBarMenuId) {
                                                                     if (interstitialAd == null) {
                                                                         Log.d("Dev_debug", "The interstitial wasn't loaded yet.");
                                                                     }
                                                                     final Intent downloadIntent = new Intent();
                                                                     downloadIntent.setClass(MusicPicker.this,RingtoneListActivity.class);
                                                                     startActivity(downloadIntent);
                                                                     return true;
                                                                 }
                                                                 return false;

                                                             }
                                                         }

        );

        // Default sort is by title key until a sort menu item changes it.
        sortOrder = MediaStore.Audio.Media.TITLE_KEY;

        lastConfiguration = getResources().getConfiguration();
        queryHandler = new TrackQueryHandler(this);
        loadingText = findViewById(Ids.loadingText);
        loadingProgress = findViewById(Ids.loadingProgress);

        if (ringtoneUri != null) {
            Uri.Builder b = ringtoneUri.buildUpon();
            String encodedPath = ringtoneUri.getEncodedPath();
            int end = encodedPath.lastIndexOf('/');
            if (end >= 0) {
                encodedPath = encodedPath.substring(0, end);
            }
            b.encodedPath(encodedPath);
            final Uri rootUri = b.build();
            if (rootUri.equals(baseUri)) {
                ringtoneId = ContentUris.parseId(ringtoneUri);
            }
        }

        handler = new Handler();
        uiHandler = new Handler();

        dbHelper = new MusicDatabase(MusicPicker.this);

        emptyView = findViewById(Ids.emptyText);
        recyclerView = findViewById(Ids.trackList);
        adapter = new TrackAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Right swipes on a row open the editor through SwipeCallback.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeCallback(this,MusicPicker.this));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        Executor mExecutor = Executors.newSingleThreadExecutor();
        final Handler mHandler = new Handler(Looper.getMainLooper());
        // Hidden folders are read in the background; if any exist, tracks are requested again so a
        // list loaded before they were known is rebuilt without them.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadHiddenFolders();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!hiddenFolders.isEmpty()) requestStoragePermission(); // list again without them
                    }
                });
            }
        });

        // Load the tracks
        requestStoragePermission();

        // Consent debug settings with the registered test devices.
        ConsentDebugSettings.Builder builder = new ConsentDebugSettings.Builder(this);
        // Debug settings place registered test devices in the EEA so the consent form can be
        // exercised; on other devices the request is treated normally.
        builder.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
        builder.addTestDeviceHashedId("EB26103C1BA94F6714F1C3E14B083106");
        builder.addTestDeviceHashedId("FA896283E41438AB3CA6979411AC971D");
        builder.addTestDeviceHashedId("2284E4E26D20DC8FC0D65F2F5CE91A9A");
        builder.addTestDeviceHashedId("026049767D0AE25C368B840C7E507232");
        builder.addTestDeviceHashedId(rbxTkzEQy.axBqBchhgeOm);
        builder.addTestDeviceHashedId("7FE6D7B6DB838F05BA7FCFA018D181EA");
        builder.addTestDeviceHashedId(rbxTkzEQy.axBqBchhgeOm);
        builder.addTestDeviceHashedId("E3FF256C22BB56A9F31272A8E954178E");

        ConsentDebugSettings debugRequest = builder.build();
        // Bundle the debug settings with the request parameters; the request
        // is not treated as coming from a user under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugRequest)
                .setTagForUnderAgeOfConsent(false)
                .build();

        // The consent update shows a form if required, which leads to onConsentResult and loadAds.
        // The canRequestAds check below also loads ads from consent saved in an earlier session,
        // so ads can load twice; loadBannerAd clears the container each time.
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        consentInfo.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    loadConsentForm();

                },
                formError -> {
                    // Handle the error.
                    Log.w("MusicPicker", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                }
        );

        // Consent obtained in the previous session can be used to request ads.
        if (consentInfo.canRequestAds()) {
            loadAds();
        }
    }

    /**
     * Builds the per-track menu from the TrackTag that bindTrack stores on the row's menu button.
     * App-database entries get no set-as-default, contact or advanced items, and advanced settings
     * appear only below Android 10.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        TrackTag tag = (TrackTag) v.getTag();

        LayoutInflater inflater = LayoutInflater.from(this);

        View headerView;

        if (AppSettings.isDarkTheme(this)) {
            headerView = inflater.inflate(Layouts.contextHeaderDark, null);
        } else {
            headerView = inflater.inflate(Layouts.contextHeader, null);
        }
        ((TextView) headerView.findViewById(Ids.contextTitle)).setText(tag.getTitle());
        menu.setHeaderView(headerView);

        menu.add(0, 4, 0, Strings.menuEdit);
        menu.add(0, 12, 0, Strings.menuPlay);
        menu.add(0, 6, 0, Strings.menuShare);
        long artistId = tag.getArtistId();

        // Entries from the app's own database carry the marker artist id -1314520
        if (-1314520 != artistId) {
            menu.add(0, 8, 0, Strings.menuSetRingtone);
            menu.add(0, 10, 0, Strings.menuSetNotification);
            menu.add(0, 11, 0, Strings.menuSetAlarm);
            menu.add(0, 9, 0, Strings.menuAssignContact);
        }

        menu.add(0, 5, 0, Strings.menuDelete);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (-1314520 != artistId) {
                menu.add(0, 13, 0, Strings.menuAdvanced);
            }
        }
        menu.add(0, 14, 0, Strings.menuInfo);
        menu.add(0, 15, 0, Strings.menuSendToAuthor);
    }

    /**
     * Inflates the menu and wires the search view. Every text change or submit triggers
     * reloadTracks, so the list filters as the user types.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(Menus.musicPicker, menu);

        //Retrieve the SearchView and plug it into SearchManager
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(Ids.actionSearch));
        final SearchManager searchManager =
                (SearchManager) getSystemService(SEARCH_SERVICE);

        // The searchable info is looked up on a background thread and applied back on the UI
        // thread through setupSearch.
        Thread thread = new Thread(() -> setupSearch(searchManager));
        thread.start();


        if (searchView != null) {
            searchView.setOnQueryTextListener(
                    new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            reloadTracks();
                            return true;
                        }

                        @Override
                        public boolean onQueryTextChange(String query) {
                            reloadTracks();
                            return true;
                        }
                    }
            );
        }
        return true;
    }

    /**
     * Destroys the banner, closes both pending query cursors and resets the per-session rating
     * counters. The player is released inside a block synchronized on the activity, the same lock
     * the preview thread holds, so a preview cannot start on a released player.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        if (firstCursor != null && !firstCursor.isClosed()) {
            firstCursor.close();
            firstCursor = null;
            firstCursorReady = false;
        }
        if (secondCursor != null && !secondCursor.isClosed()) {
            secondCursor.close();
            secondCursor = null;
            secondCursorReady = false;
        }

        AppSettings.launchCount = 0;
        AppSettings.sessionShown = false;
        AppSettings.sessionHandled = false;
        synchronized (this) {
            if(mediaPlayer != null) {
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Shows the rating prompt on Back when the user has neither rated nor declined, and either the
     * prompt is forced or the launch count is at least 3 and a multiple of 3. For example a count
     * of 6 shows it and 4 does not. Every prompt button finishes the activity.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if ((AppSettings.rated || AppSettings.neverAskRate) || (!AppSettings.forceRatePrompt && (AppSettings.launchCount < 3 || AppSettings.launchCount % 3 != 0)))
        {
            // Skip the rating prompt if already rated, declined, or not due yet
            return super.onKeyDown(keyCode, event);
        }

        if ((keyCode == KeyEvent.KEYCODE_BACK) && !isFinishing()) {
            final View dialogLayout = View.inflate(this, Layouts.rateDialog, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogLayout)
                    .setTitle(Strings.rateTitle)
                    .setPositiveButton(Strings.rateNow, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Bundle openForRating = new Bundle();
                            openForRating.putString("onKeyDown", "Yes");
                            analytics.logEvent("Rate", openForRating);
                            openMarketRating();
                            finish();
                        }
                    });

            dialogBuilder.setNeutralButton(Strings.rateLater,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Bundle openForRating = new Bundle();
                                    openForRating.putString("onKeyDown", "No");
                                    analytics.logEvent("Rate", openForRating);
                                    finish();
                                }
                            })
                    .setNegativeButton(Strings.rateNever, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            AppSettings.neverAskRate = true;

                            PreferenceManager
                                    .getDefaultSharedPreferences(getBaseContext())
                                    .edit()
                                    .putBoolean("never_ask_preference", true)
                                    .apply();

                            Bundle openForRating = new Bundle();
                            openForRating.putString("onKeyDown", "Never");
                            analytics.logEvent("Rate", openForRating);
                            finish();
                        }
                    });
            try {
                if (!isFinishing() && !isDestroyed())
                    dialog = dialogBuilder.show();

                // Set in memory only, so the prompt shows at most once per process; only the
                // "never" button stores the choice.
                AppSettings.neverAskRate = true;

                ImageView rateImage = dialogLayout.findViewById(Ids.rateImage);
                rateImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle openForRating = new Bundle();
                        openForRating.putString("onKeyDown", "ImageView");
                        analytics.logEvent("Rate", openForRating);
                        openMarketRating();

                        if (null != dialog && dialog.isShowing() && dialog.getWindow() != null) {
                            if (!MusicPicker.this.isFinishing() && !MusicPicker.this.isDestroyed())
                                dialog.dismiss();
                        }

                        finish();
                    }
                });
            } catch (WindowManager.BadTokenException e) {
                final Bundle exceptionBundle = new Bundle();
                exceptionBundle.putString("BadTokenException", "onKeyDown");
                if (analytics != null)
                    analytics.logEvent("Exception", exceptionBundle);

                e.printStackTrace();
            }
            // Returning true consumes Back, so the activity stays open while the prompt is shown.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the toolbar overflow; ids it does not know fall through to the sort handler. Scan is
     * started without a result here, unlike the drawer entry.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int appBarMenuId = item.getItemId();
        if (Ids.actionAbout == appBarMenuId) {
            Intent intent = new Intent();
            intent.setClass(MusicPicker.this, AboutActivity.class);
            startActivity(intent);
            return true;
        } else if (Ids.actionRecord == appBarMenuId) {
            launchSoundRecorder();
            return true;
        } else if (Ids.actionSettings == appBarMenuId) {
            Intent prefIntent = new Intent();
            prefIntent.setClass(MusicPicker.this, PreferencesFromCode.class);
            startActivity(prefIntent);
            return true;
        } else if (Ids.actionFileBrowser == appBarMenuId) {
            Intent explorerIntent = new Intent();
            explorerIntent.setClass(MusicPicker.this, AndroidFileBrowser.class);
            startActivity(explorerIntent);
            return true;
        } else if (Ids.actionRate == appBarMenuId) {
            openMarketRating();
            Bundle openForRating = new Bundle();
            openForRating.putString("Menu", "ListMode");
            analytics.logEvent("Rate", openForRating);
            return true;
        } else if (Ids.actionContacts == appBarMenuId) {
            Intent contactsIntent = new Intent();
            contactsIntent.setClass(MusicPicker.this, ContactManager.class);
            startActivity(contactsIntent);
            return true;
        } else if (Ids.actionScanMusic == appBarMenuId) {
            Intent scanMusic = new Intent();
            scanMusic.setClass(MusicPicker.this, ScanMusic.class);
            startActivity(scanMusic);
            return true;
        } else if (Ids.actionDownload == appBarMenuId) {
            if (interstitialAd == null) {
                Log.d("Dev_debug", "The interstitial wasn't loaded yet.");
            }
            final Intent intent = new Intent();
            intent.setClass(MusicPicker.this,RingtoneListActivity.class);
            startActivity(intent);
            return true;
        }

        return onSortItemSelected(item.getItemId());
    }

    /**
     * Called when another activity is taking focus
     */
    @Override
    public void onPause() {
        // Leaving the screen stops any preview and pauses the banner.
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        if (mediaPlayer != null) {
            stopPlayback();
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null) drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    /**
     * Clears the in-progress flag so later loads can ask again. Read grants reload the list and
     * denials show the permission message in the empty view. A write grant continues to the read
     * check, and code 7 applies the pending default sound.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        AppSettings.permissionRequestInProgress = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_AUDIO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // reload content
                    reloadTracks();
                    Bundle readAudio = new Bundle();
                    readAudio.putString("Audio", "Yes");
                    analytics.logEvent("Permission", readAudio);
                } else {
                    emptyView.setText(getText(Strings.permissionMessage));
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    showList();
                    Bundle noReadAudio = new Bundle();
                    noReadAudio.putString("Audio", "No");
                    analytics.logEvent("Permission", noReadAudio);
                }
                break;
            }
            case PERMISSIONS_REQUEST_READ_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // reload content
                    reloadTracks();
                    Bundle readStorage = new Bundle();
                    readStorage.putString("Storage", "Yes");
                    analytics.logEvent("Permission", readStorage);
                } else {
                    emptyView.setText(getText(Strings.permissionMessage));
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    showList();
                    Bundle noReadStorage = new Bundle();
                    noReadStorage.putString("Storage", "No");
                    analytics.logEvent("Permission", noReadStorage);
                }
                break;
            }
            case PERMISSIONS_REQUEST_WRITE_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestReadStoragePermission();
                }
                break;
            }
            case PERMISSIONS_REQUEST_MODIFY_AUDIO_SETTINGS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyDefaultRingtone();
                }
                break;
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Recreates the activity when the theme changed while it was away. A pending default sound is
     * applied if write-settings access was granted on the system screen, and dropped otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean darkTheme = AppSettings.isDarkTheme(MusicPicker.this);
        if (darkTheme != darkModeApplied) {
            recreateActivity();//Call with delay
            darkModeApplied = darkTheme;
        }
        if (adView != null) {
            adView.resume();
        }
        if (pendingDefaultType != 0) {
            if (Settings.System.canWrite(this)) {
                checkWritePermissionAndApply();
            } else {
                if (!Settings.System.canWrite(this)) pendingDefaultType = 0;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the sort mode for recreation.
        outState.putInt("sortMode", sortMode);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fades out the loading indicator and text and fades in the list, only once per activity
     * instance.
     */
    void showList() {
        if (!listShown) {
            listShown = true;

            Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            loadingProgress.startAnimation(fadeOut);
            loadingProgress.setVisibility(View.GONE);
            loadingText.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            loadingText.setVisibility(View.GONE);

            Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            recyclerView.startAnimation(fadeIn);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles preview of the selected track: selecting the one already playing stops it, and any
     * other track starts playing. App-database rows, marked by artist id -1314520, use their file
     * path as ringtoneUri; other rows use a MediaStore content URI. The player is prepared on a
     * new thread, and the rows being switched are redrawn first so the animation moves at once.
     */
    void playPreview() {
        final int actionPosition = adapter.getSelectedPosition();

        if (actionPosition == -1) {
            Bundle previewFail = new Bundle();
            previewFail.putString("previewRingtone", "Position");
            analytics.logEvent("NO_POSITION", previewFail);
            return;
        }
        if (cursor.moveToPosition(actionPosition)) {
            final int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            final int artistIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
            final int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            final long songId = cursor.getLong(idIndex);
            final String trackPath = cursor.getString(dataCol);

            if (-1314520 == cursor.getLong(artistIdIndex)) {
                ringtoneUri = Uri.parse(trackPath);
            } else {
                Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                ringtoneUri = ContentUris.withAppendedId(baseUri, songId);
            }
            ringtoneId = songId;

            if (songId == playingId && mediaPlayer != null) {
                MusicPicker.this.stopPlayback();
            } else {
                if (playingPosition != -1) {
                    adapter.notifyItemChanged(playingPosition);
                }

                playingId = songId;
                playingPosition = actionPosition;
                adapter.notifyItemChanged(actionPosition);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Player setup holds the activity lock and checks isDestroyed, so it
                        // cannot race onDestroy's release or another preview thread.
                        synchronized (MusicPicker.this) { // one player, also against onDestroy's release
                            if (isDestroyed()) return;
                            try {
                                if (mediaPlayer == null) {
                                    mediaPlayer = new MediaPlayer();
                                } else if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }

                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(trackPath);
                                mediaPlayer.setOnCompletionListener(MusicPicker.this);
                                mediaPlayer.setAudioAttributes(
                                        new AudioAttributes.Builder()
                                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                                .build()
                                );
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mediaPlayer) {
                                        mediaPlayer.start();
                                    }
                                });
                                // Preparation is asynchronous and playback starts in onPrepared,
                                // so a slow file does not block this thread while the lock is
                                // held.
                                mediaPlayer.prepareAsync();
                            } catch (IOException | IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }

        }
    }


    /**
     * Adapter over the activity's shared cursor. It keeps no row data of its own, so every bind,
     * count and section name reads the cursor live. selectedPosition records the last row tapped
     * or opened for its menu.
     */
    public class TrackAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {
        public int selectedPosition;

        public TrackAdapter() {
            cursor = null;
        }

        /**
         * Closes the previous cursor before taking the new one; the caller must notify the adapter
         * afterwards.
         */
        public void swapCursor(Cursor c) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = c;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.trackItem, parent, false);
            return new TrackViewHolder(view);
        }

        /**
         * Fills a row from the cursor. Ringtone, alarm and notification flags choose the
         * background and icon in that priority, and the playing track's icon is replaced by a
         * tinted, running animation. The menu button gets a TrackTag with id, title and artist id,
         * which onCreateContextMenu reads.
         */
        public void bindTrack(TrackViewHolder holder, int position) {
            if (cursor.moveToPosition(position)) {
                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int artistIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int coverIdIndex = cursor.getColumnIndex("audio_id");
                if (coverIdIndex < 0) {
                    coverIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                }
                int coverIndex = cursor.getColumnIndex("\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"");
                int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                int ringCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE);
                int notfCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION);
                int alarmCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM);
                int musicCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC);
                int sizeCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);

                StringBuilder builder = new StringBuilder();
                String unknownArtist = getString(Strings.unknownArtist);
                String unknownAlbum = getString(Strings.unknownAlbum);
                long trackId = cursor.getLong(idIndex);
                int seconds = (cursor.getInt(durationIndex)) / 1000;

                final String durationString;
                // A zero-second duration shows "0:00" directly instead of going through the format
                // resource.
                if (seconds == 0) {
                    durationString = "0:00";
                } else {
                    durationString = formatDuration(MusicPicker.this, seconds);
                }
                String title = cursor.getString(titleIndex);
                String artist = cursor.getString(artistIndex);
                long artistId = cursor.getLong(artistIdIndex);

                builder.delete(0, builder.length());

                String album = cursor.getString(albumIndex);
                if (album == null || album.equals("<unknown>")) {
                    builder.append(unknownAlbum);
                } else {
                    builder.append(album);
                }
                builder.append('\n');
                if (artist == null || artist.equals("<unknown>")) {
                    builder.append(unknownArtist);
                } else {
                    builder.append(artist);
                }
                String filePath = cursor.getString(dataCol);
                int isRing = cursor.getInt(ringCol);
                int isNotif = cursor.getInt(notfCol);
                int isAlarm = cursor.getInt(alarmCol);
                int isMusic = cursor.getInt(musicCol);
                int sizer = cursor.getInt(sizeCol);

                Uri coverUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, trackId);

                holder.titleText.setText(title);
                holder.durationText.setText(durationString);
                holder.artistText.setText(artist);

                final ImageView mIconView = holder.iconView;

                if (isRing != 0) {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(MusicPicker.this, Colors.ringtoneBackground));
                    mIconView.setImageResource(Drawables.ringtoneIcon);
                } else if (isAlarm != 0) {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(MusicPicker.this, Colors.alarmBackground));
                    mIconView.setImageResource(Drawables.alarmIcon);
                } else if (isNotif != 0) {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(MusicPicker.this, Colors.notificationBackground));
                    mIconView.setImageResource(Drawables.notificationIcon);
                } else {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(MusicPicker.this, Colors.musicBackground));
                    mIconView.setImageResource(Drawables.musicIcon);
                }

                if (AppSettings.isDarkTheme(MusicPicker.this)) {
                    mIconView.setColorFilter(ContextCompat.getColor(MusicPicker.this, Colors.darkIconTint));
                }

                if (trackId == playingId) {
                    ColorStateList color = ColorStateList.valueOf(getResources().getColor(Colors.playingTint));
                    AnimationDrawable drawable = (AnimationDrawable) ContextCompat.getDrawable(MusicPicker.this, Drawables.playingAnimation);
                    DrawableCompat.setTintList(drawable, color);

                    mIconView.setImageDrawable(drawable);
                    drawable.start();
                }

                holder.menuButton.setTag(new TrackTag(trackId, title, artistId));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTrack((TrackViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // A missing or closed cursor shows an empty list instead of throwing during layout.
            if (cursor == null || cursor.isClosed()) {
                return 0;
            } else {
                return cursor.getCount();
            }
        }

        /**
         * Gives the fast-scroller label for a row: the title's first character, with any digit
         * grouped under "#".
         */
        @Override
        public String getSectionName(int position) {
            if (cursor.moveToPosition(position)) {
                final int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                char initial = cursor.getString(titleIndex).charAt(0);

                if (Character.isDigit(initial)) {
                    return "#";
                }
                return Character.toString(initial);
            }
            return "";
        }

        /**
         * Holds a row's views. The menu button records the row as selected before opening the
         * context menu, and a tap on the row either previews or edits depending on the list-action
         * preference.
         */
        public class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView durationText;
            public TextView titleText, artistText;
            ImageView iconView, menuButton;

            public TrackViewHolder(View itemView) {
                super(itemView);
                durationText = itemView.findViewById(Ids.trackDuration);
                titleText = itemView.findViewById(Ids.trackTitle);
                artistText = itemView.findViewById(Ids.trackArtist);
                iconView = itemView.findViewById(Ids.trackIcon);
                menuButton = itemView.findViewById(Ids.trackMenu);

                registerForContextMenu(menuButton);
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition returns -1 when the holder is no longer bound, and
                        // the actions treat that as no selection.
                        selectedPosition = getAdapterPosition();
                        registerForContextMenu(view);
                        openContextMenu(view);
                    }
                });

                itemView.setOnClickListener(this);
                itemView.setBackgroundColor(ContextCompat.getColor(MusicPicker.this, Colors.musicBackground));
                iconView.setImageResource(Drawables.musicIcon);
            }

            @Override
            public void onClick(View view) {
                selectedPosition = getAdapterPosition();
                // Action list mode "0" means a tap previews the track; any other value opens the
                // editor.
                if (AppSettings.actionListMode.equals("0")) {
                    playPreview();
                } else {
                    startRingtoneEditor();
                }
            }
        }
    }

    /**
     * Enables right swipes only, with no drag; a completed swipe opens the editor for that row.
     * While swiping it paints an orange strip behind the row.
     */
    public class SwipeCallback extends ItemTouchHelper.SimpleCallback {
        private final Context context;
        private final MusicPicker activity;

        public SwipeCallback(Context context, MusicPicker activity) {
            super(0, ItemTouchHelper.RIGHT);
            this.context = context;
            this.activity = activity;

        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();
            activity.startRingtoneEditorAt(position);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                Paint p = new Paint();
                if (dX > 0) {
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), Drawables.swipeEditIcon);
                    p.setARGB(255, 255, 152, 0);
                    c.drawRect(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom(), p);
                    // The icon is drawn only once the strip is wider than the icon plus 16 dp, so
                    // it is never clipped by a short swipe.
                    if (dX  > icon.getWidth() + Dimens.dpToPx(activity,16)) {
                        float left = itemView.getLeft() + Dimens.dpToPx(activity,16);
                        float top = itemView.getTop() + ((float) itemView.getBottom() - itemView.getTop() - icon.getHeight()) / 2;
                        c.drawBitmap(icon, left, top, p);
                    }
                }
                // Fade the item view while swiping
                viewHolder.itemView.setAlpha(1 - Math.abs(dX) / viewHolder.itemView.getWidth());

                viewHolder.itemView.setTranslationX(dX);

                // A fully swiped-off row has its background and alpha restored, so a recycled view
                // does not come back faded.
                if (!isCurrentlyActive && dX == viewHolder.itemView.getWidth()) {
                    // Swipe completed and view swiped off-screen:
                    // reset background and alpha before the view is reused
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, Colors.musicBackground));
                    viewHolder.itemView.setAlpha(1f);
                }
            } else {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }
    }

}
