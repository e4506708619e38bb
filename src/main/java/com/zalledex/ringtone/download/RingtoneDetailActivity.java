/*
 * Streams one ringtone and shows its playback time on a circular seek bar, with buttons for
 * download and license info. The state moves from IDLE to STREAM, then between PLAY and PAUSE, and
 * back to IDLE; the download classes set DOWNLOAD. Timers run off the UI thread and post through
 * handler, which updates the seek bar and time text on the UI thread. Streaming is set up on a
 * background thread that holds the activity's lock, the same lock onDestroy takes to release the
 * player. The static accessors let the package's download classes read the views and change the
 * state.
 */
package com.zalledex.ringtone.download;

import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalledex.ringtone.R;

import io.feeeei.circleseekbar.CircleSeekBar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class RingtoneDetailActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    public enum PlaybackState {IDLE, STREAM, PLAY, PAUSE, DOWNLOAD}

    private ImageButton playButton, downloadButton, infoButton;
    private TextView statusText, timeText;
    private CircleSeekBar seekBar;
    private MediaPlayer mediaPlayer;
    private String ringtoneUrl, title, author, license, link;
    /**
     * Drives the play button and tells timers and callbacks whether playback or a download owns
     * the seek bar.
     */
    private PlaybackState state = PlaybackState.IDLE;
    /**
     * Step of the loading animation, cycling from 0 to 98 in steps of 2.
     */
    private int progress = 0;
    private int length;
    /**
     * progressTimer drives the loading animation and positionTimer the playback position;
     * stopPlayback and onDestroy both cancel them.
     */
    private Timer progressTimer, positionTimer;
    private AdView adView;
    private FrameLayout adContainer;

    /**
     * Created during construction, so it runs on the UI thread; msg.what carries either an
     * animation step or a playback position in milliseconds.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            seekBar.setCurProcess(msg.what);
            updatePlaybackTime();
        }
    };

    // Accessors for the download classes in this package.
    static CircleSeekBar getSeekBar(RingtoneDetailActivity activity) {
        return activity.seekBar;
    }

    static TextView getStatusText(RingtoneDetailActivity activity) {
        return activity.statusText;
    }

    static TextView getTimeText(RingtoneDetailActivity activity) {
        return activity.timeText;
    }

    /**
     * The same value is both the remote path appended to the bucket address and the download's
     * file name.
     */
    static String getRingtoneUrl(RingtoneDetailActivity activity) {
        return activity.ringtoneUrl;
    }

    static void setState(RingtoneDetailActivity activity, PlaybackState state) {
        activity.state = state;
    }

    static void stopPlaybackFor(RingtoneDetailActivity activity) {
        activity.stopPlayback();
    }

    static void showErrorFor(RingtoneDetailActivity activity, String cause) {
        activity.showError(cause);
    }

    /**
     * Shared end point for a finished download: it shows the folder string through the saved_to
     * format and returns to IDLE so the play button can stream again.
     */
    static void showSavedFor(RingtoneDetailActivity activity, String folder) {
        activity.statusText.setText(activity.getString(R.string.saved_to, folder));
        activity.state = PlaybackState.IDLE;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Fills the bar to the full duration before stopping, so the end of the track shows as
        // complete.
        seekBar.setCurProcess(mediaPlayer.getDuration());
        stopPlayback();
    }

    private void updatePlaybackTime() {
        // Acts only while actually playing, so handler messages from the loading animation leave
        // the time text alone.
        if (PlaybackState.PLAY == state && mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Formatting in GMT makes the millisecond position read as elapsed time. For 65,000 ms
            // the formatter gives "00:01:05", and the substring after the first colon leaves
            // "01:05".
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
            String time = formatter.format(mediaPlayer.getCurrentPosition());
            time = time.substring(time.indexOf(":") + 1, time.length());

            timeText.setText(time);
            timeText.setTextSize(30);
        }
    }

    /**
     * Used for streaming errors, with the ringtone path, and for download errors, with the URL; it
     * also returns the state to IDLE.
     */
    private void showError(String cause) {
        statusText.setText(getString(R.string.failure_title) + "\n" + cause);
        statusText.setTextSize(15);
        state = PlaybackState.IDLE;
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Converts pixels to dp; for example, a 1080 px width at density 2.75 gives 392.
        int adWidth = (int) (adWidthPixels / density);

        // Here is an example for getting the full width of a container, without specifying the
        // height. adWidth is passed in as dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Picks the license link by the first version string found in the license text, checked in the
     * order 3.0, 4.0, 2.0, 1.0. Any other text maps to the public-domain dedication.
     */
    private String toLicenseUrl(String license) {
        if (license.contains("3.0")) {
            return "https://creativecommons.org/licenses/by/3.0/";
        } else if (license.contains("4.0")) {
            return "https://creativecommons.org/licenses/by/4.0/";
        } else if (license.contains("2.0")) {
            return "https://creativecommons.org/licenses/by/2.0/";
        } else if (license.contains("1.0")) {
            return "https://creativecommons.org/licenses/by/1.0/";
        } else {
            return "https://creativecommons.org/publicdomain/zero/1.0/";
        }
    }

    /**
     * A fresh AdView replaces whatever the container held, so repeated calls leave a single
     * banner.
     */
    private void loadAdBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_app_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);

        adView.setAdSize(getAdSize());

        adView.loadAd(new AdRequest.Builder().build());
    }

    private void startPositionUpdates() {
        // A cancelled Timer accepts no new tasks, so any old timer is dropped and a new one is
        // created.
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }

        positionTimer = new Timer();
        positionTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // While downloading, the progress callbacks own the seek bar, so position updates
                // are skipped.
                if (PlaybackState.DOWNLOAD == state) {
                    return;
                }

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Runs on the timer thread, so the position goes through handler to reach the
                    // views on the UI thread.
                    handler.sendEmptyMessage(mediaPlayer.getCurrentPosition());
                }
            }
        }, 100, 100);
    }

    private void startProgressAnimation() {
        // The task runs every 10 ms and adds 2 each time, so the bar sweeps from 0 to 98 out of
        // 100 and wraps about every half second. It keeps going until the prepared callback or
        // stopPlayback cancels progressTimer.
        seekBar.setMaxProcess(100);
        progressTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                progress += 2;
                if (progress >= 100) {
                    progress = 0;
                }

                handler.sendEmptyMessage(progress);
            }
        }, 100, 10);
    }

    private void startStreaming() {
        // The lock covers everything from setup to prepareAsync, so onDestroy cannot release the
        // player in the middle.
        new Thread() {
            @Override
            public void run() {
                synchronized (RingtoneDetailActivity.this) { // one player, also against onDestroy's release
                    // Nothing to do once onDestroy has released the player.
                    if (isDestroyed()) return;
                    try {
                        state = PlaybackState.STREAM;
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                        }

                        String urlStr = "https://storage.googleapis.com/my-ringtone-bucket/" + ringtoneUrl;
                        // reset puts a reused player back in its idle state, where setDataSource
                        // is allowed again.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(urlStr);
                        mediaPlayer.setOnCompletionListener(RingtoneDetailActivity.this);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        } else {
                            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build();
                            mediaPlayer.setAudioAttributes(audioAttributes);
                        }

                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });

                        // Runs when prepareAsync finishes and ends the loading animation. If a
                        // download started in the meantime, it stops the player instead of
                        // playing.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                progressTimer.cancel();
                                if (PlaybackState.DOWNLOAD == state) {
                                    mediaPlayer.stop();
                                    return;
                                }

                                statusText.setText("");
                                playButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.player_pause));
                                // Posts position 0 so the bar and the time start from the
                                // beginning before the periodic updates begin.
                                handler.sendEmptyMessage(0);
                                startPositionUpdates();
                                mp.start();
                                state = PlaybackState.PLAY;
                                // The maximum is the duration in milliseconds, the same unit as
                                // the positions posted by the position timer.
                                seekBar.setMaxProcess(mediaPlayer.getDuration());
                            }
                        });

                        mediaPlayer.prepareAsync();
                    } catch (IOException | IllegalStateException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            // stopPlayback dereferences both timers, which onDestroy sets to null.
                            if (isDestroyed()) return; // onDestroy has cancelled the timers
                            stopPlayback();
                            showError(ringtoneUrl);
                        });
                    }
                }
            }
        }.start();
    }

    private void stopPlayback() {
        // Both timers are cancelled outright, and progressTimer is scheduled only in onCreate, so
        // the loading animation does not return after this.
        progressTimer.cancel();
        positionTimer.cancel();
        state = PlaybackState.IDLE;
        playButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.player_play));

        // The state and button are already reset by this point; an IllegalStateException from the
        // player is only logged.
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_ringtone_detail);

        setSupportActionBar(findViewById(R.id.toolbar));

        title = getIntent().getStringExtra("title");
        length = getIntent().getIntExtra("length", 0);
        ringtoneUrl = getIntent().getStringExtra("ringtoneUrl");
        author = getIntent().getStringExtra("author");
        link = getIntent().getStringExtra("link");
        license = getIntent().getStringExtra("license");

        setTitle(title);

        seekBar = findViewById(R.id.seek_bar);
        seekBar.setCurProcess(0);
        statusText = findViewById(R.id.status_text);
        timeText = findViewById(R.id.text_time);

        infoButton = findViewById(R.id.info_button);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = new TextView(RingtoneDetailActivity.this);
                textView.setText(new SpannableString(Html.fromHtml("<br>&nbsp;&nbsp;&nbsp;<a href=\"" + link + "\">" + author + "</a>" +
                        "<br><br>&nbsp;&nbsp;&nbsp;<a href=\"" + toLicenseUrl(license) + "\">" + license + "</a>")));
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                AlertDialog.Builder builder = new AlertDialog.Builder(RingtoneDetailActivity.this);
                AlertDialog dialog = builder.setTitle(R.string.ringtone_detail).setView(textView)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {}
                        }).create();

                dialog.show();
            }
        });

        playButton = findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PLAY pauses, PAUSE resumes and IDLE streams again; clicks during STREAM or
                // DOWNLOAD do nothing.
                if (PlaybackState.PLAY == state) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        state = PlaybackState.PAUSE;
                        playButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.player_play));
                    }
                } else if (PlaybackState.PAUSE == state) {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        state = PlaybackState.PLAY;
                        playButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.player_pause));
                    }
                } else if (PlaybackState.IDLE == state) {
                    startStreaming();
                }
            }
        });

        downloadButton = findViewById(R.id.download_button);
        downloadButton.setOnClickListener(new DownloadClickListener(this));
        // The timers must exist before startProgressAnimation and startStreaming, which both use
        // them.
        progressTimer = new Timer();
        positionTimer = new Timer();
        startProgressAnimation();
        statusText.setTextSize(20);
        statusText.setText(getString(R.string.loading_title));
        // The state starts as IDLE, so streaming begins as soon as the screen opens.
        if (PlaybackState.IDLE == state) {
            startStreaming();
        }

        // Create a new ad view.
        adContainer = findViewById(R.id.ad_container);
        // Posted so the banner is built after the container has been laid out and getAdSize can
        // read its width; a zero width falls back to the screen width.
        adContainer.post(new Runnable() {

            @Override
            public void run() {
                loadAdBanner();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        // Cancelled and nulled before the player is released; the background paths check
        // isDestroyed before they touch the timers.
        progressTimer.cancel();
        progressTimer = null;
        positionTimer.cancel();
        positionTimer = null;

        // Uses the same lock as the streaming thread, so the release cannot overlap reset,
        // setDataSource or prepareAsync.
        synchronized (this) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // The player is reset before release, and nulling the field marks it as gone.
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad view follows the activity's pause and resume; it stays null until the posted
        // banner load has run.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
