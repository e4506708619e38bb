/*
 * Shows a paged list of ringtones fetched as JSON over the network, plays a preview when a row is
 * tapped, opens a detail screen from a row's more button, and shows an adaptive banner ad.
 * onCreate builds the RecyclerView and calls loadNextPage, whose background thread runs
 * fetchFromUrl; parsed items are appended through uiHandler, then updateListTask runs
 * updateLoadState on the UI thread, which advances the page and may start another load. Scrolling
 * to the bottom while idle requests further pages. Preview uses one shared MediaPlayer: the
 * preparing thread, stopPlayback's thread and onDestroy all synchronize on the activity before
 * touching it, and playingId and playingPosition tell the adapter which row shows the playing
 * animation.
 */
package com.zalledex.ringtone.download;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import res.Colors;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;

import model.Ringtone;
import model.RingtoneParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Registered as the player's completion listener so a finished preview goes through stopPlayback
 * and its row's icon is reset.
 */
public class RingtoneListActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {
    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list object, so items appended here show up once the adapter is
     * notified; it is only changed through posts to uiHandler.
     */
    private ArrayList ringtones;

    /**
     * Written on the UI thread in onPause, onResume and onDestroy and read by the playback thread,
     * which skips preparing a preview when it is false.
     */
    private volatile boolean resumed = true;
    /**
     * Cleared while a loader thread runs and set again when it ends; the scroll listener and
     * updateLoadState read it before starting another load.
     */
    private boolean moreAvailable = true;
    /**
     * Set to false when a fetched page parses to zero items.
     */
    private boolean hasRecords = true;
    /**
     * Set by updateLoadState: false after SUCCESS or NO_RECORD, true for every other status.
     */
    private boolean loadError = false;

    /**
     * Number of the next page to request, starting at 1; it is only incremented after a page
     * succeeds in updateLoadState.
     */
    private int page = 1;
    /**
     * Written by the loader thread and read by updateListTask on the UI thread; each load resets
     * it to MAL_URL before fetching.
     */
    private ResponseStatus responseStatus = ResponseStatus.MAL_URL;

    private HashMap cache = new HashMap();

    private Handler handler;
    private Toolbar toolbar;
    RingtoneAdapter adapter;

    MediaPlayer mediaPlayer;
    /**
     * -1 means nothing is playing; bindItem compares each row's ringtone id with it to pick the
     * animated icon.
     */
    long playingId = -1;
    /**
     * Adapter position of the playing row, or -1; stopPlayback uses it to redraw that row before
     * clearing it.
     */
    private int playingPosition = -1;
    boolean paused = false;
    LinearLayout container;

    private AdView adView;
    private FrameLayout adContainer;

    /**
     * Outcome of the last page fetch; updateLoadState treats every value other than SUCCESS and
     * NO_RECORD as an error.
     */
    enum ResponseStatus {
        SUCCESS, TIMEOUT, NO_RECORD, MAL_URL, ERROR, OFFSET
    };

    /**
     * The first page is requested before the scroll listener is attached. Ad loading is posted to
     * adContainer so that it runs after layout, when createAdSize can read the container's
     * measured width.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityRingtoneList);
        toolbar = findViewById(Ids.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(Strings.ringtoneListTitle);

        container = findViewById(Ids.container);

        mediaPlayer = new MediaPlayer();
        handler = new Handler();

        ringtones = new ArrayList();
        recyclerView = findViewById(Ids.recyclerView);
        adapter = new RingtoneAdapter(ringtones);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        loadNextPage();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView,
                    int newState) {
                // Only an idle list is checked, so a fling does not trigger loads on every
                // intermediate state change.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                super.onScrollStateChanged(recyclerView, newState);

                if (!moreAvailable) {
                    return;
                }

                // With direction 1, canScrollVertically returns false once the list cannot move
                // further down, meaning the last row is reached.
                if (!recyclerView.canScrollVertically(RecyclerView.VERTICAL)) {
                    loadNextPage();
                }
            }
        });

        adContainer = findViewById(Ids.adContainer);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The ad view is torn down before the activity's own destruction runs.
        if (null != adView) {
            adView.destroy();
        }
        super.onDestroy();

        // A playback thread still waiting for the lock sees this and returns without preparing.
        resumed = false;

        // Taking the activity lock keeps release from running while a background thread is
        // stopping or preparing the same player.
        synchronized (this) {
            if (null != mediaPlayer) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (IllegalStateException e) {
                    // If isPlaying or stop throws in an invalid player state, the exception is
                    // only logged and mediaPlayer keeps its reference.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The toolbar's up arrow closes the screen and reports the item as handled; all other items go
     * to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * The preview stops and the ad pauses whenever the screen leaves the foreground; clearing
     * resumed also stops a pending preparation from starting.
     */
    protected void onPause() {
        super.onPause();
        resumed = false;
        stopPlayback(mediaPlayer);
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Each call starts a new thread. Only a successful, non-empty page posts updateListTask; after
     * an empty or failed fetch nothing is posted, page stays the same, and the next scroll to the
     * bottom requests that page again.
     */
    protected void loadNextPage() {
        new Thread() {
            public void run() {
                responseStatus = ResponseStatus.MAL_URL;
                moreAvailable = false;
                String url = "https://ringtones.example/music/" + page + ".json";
                if(fetchFromUrl(url)) {
                    uiHandler.post(updateListTask);
                }
                moreAvailable = true;
            }
        }.start();
    }

    /**
     * Connecting may take up to 3 seconds and reading up to 20 seconds. The stream is closed in
     * finally even when parsing throws. Returns true only when at least one ringtone was parsed.
     * The two specific exceptions are IOException subclasses, so they must be caught before the
     * general Exception clause to keep their own statuses.
     */
    private boolean fetchFromUrl(String url) {
        URL server;
        URLConnection connection;
        InputStream is;
        List<Ringtone> newRingtones;
        try {
            server = new URL(url);
            connection = server.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(20000);
            is = connection.getInputStream();
            try {
                newRingtones = RingtoneParser.parse(is);
            } finally {
                is.close();
            }
            // An empty page returns false and is recorded as NO_RECORD.
            if (newRingtones.size() > 0) {
                responseStatus = ResponseStatus.SUCCESS;
                return addRingtones(newRingtones);
            } else {
                hasRecords = false;
                responseStatus = ResponseStatus.NO_RECORD;
            }
        } catch (MalformedURLException e) {
            responseStatus = ResponseStatus.MAL_URL;
            Log.d("Ringtone_debug", "getFromWebDatabase: RESPONSE.MAL_URL");
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            responseStatus = ResponseStatus.TIMEOUT;
            Log.d("Ringtone_debug", "getFromWebDatabase: RESPONSE.TIMEOUT");
            e.printStackTrace();
        } catch (Exception e) {
            responseStatus = ResponseStatus.ERROR;
            Log.d("Ringtone_debug", "getFromWebDatabase: RESPONSE.ERROR");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true before the items are actually in the list; they are appended when the posted
     * task runs. The count is captured once so the task uses a fixed size.
     */
    private boolean addRingtones(List<Ringtone> newRingtones) {

        int count = newRingtones.size();
        uiHandler.post(() -> { // the list's items change on the UI thread, before updateListTask notifies it
            for (int i = 0; i < count; i++) {
                ringtones.add(newRingtones.get(i));
            }
        });
        return true;
    }

    /**
     * Any earlier view in the container is replaced by a fresh AdView, whose unit id comes from a
     * string resource; its size is computed only after it has been added.
     */
    private void loadBannerAd() {
        // Create an ad.
        adView = new AdView(this);
        adView.setAdUnitId(getString(Strings.bannerAdUnitId));

        // Add the AdView to the view hierarchy.

        adContainer.removeAllViews();

        adContainer.addView(adView);

        adView.setAdSize(createAdSize());
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Converts the available width from pixels to dp for the adaptive banner; for example, a 1080
     * px container at density 2.75 gives (int) 392.7 = 392 dp. If the container has not been laid
     * out yet its width is 0, and the full screen width is used.
     */
    private AdSize createAdSize() {
        // Determine the screen width (less decorations) to use for the ad
        // width.
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        float adWidthPixels = this.adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Created during field initialization on the main thread, so its posts run on the UI thread,
     * in the order they were posted.
     */
    final Handler uiHandler = new Handler();

    // Posted from the loader thread so the list is updated on the UI thread.
    final Runnable updateListTask = new Runnable() {
        public void run() {
            updateLoadState();
        }
    };

    /**
     * The ringtone's fields travel as intent extras, and the target component is also set
     * explicitly by package and class name.
     */
    private void openDetail(int pos) {
        Ringtone rt = (Ringtone) ringtones.get(pos);
        Intent intent = new Intent(this, RingtoneDetailActivity.class);
        intent.setClassName("com.zalledex.ringtone", "com.zalledex.ringtone.download.RingtoneDetailActivity");
        intent.putExtra("title", rt.getTitle());
        intent.putExtra("length", rt.getLength());
        intent.putExtra("ringtoneUrl", rt.getRingtoneUrl());
        intent.putExtra("author", rt.getAuthor());
        intent.putExtra("link", rt.getLink());
        intent.putExtra("license", rt.getLicense());
        startActivity(intent);
    }

    /**
     * After page 1 succeeds, page becomes 2, and 2 <= 2 starts page 2 at once; after that, page is
     * 3 and further pages wait for scrolling. So without scrolling, at most pages 1 and 2 load,
     * and only if moreAvailable is true when the check runs.
     */
    private void updateLoadState() {
        switch (responseStatus) {
        case SUCCESS:
            loadError = false;
            page++;
            adapter.notifyDataSetChanged();
            if (moreAvailable && page <= 2) {
                loadNextPage();
            }
            break;
        case NO_RECORD:
            loadError = false;
            break;
        case TIMEOUT:
        case ERROR:
        case MAL_URL:
        default:
            loadError = true;
            break;
        }
    }

    /**
     * Called by the player when a preview ends.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback(mp);
    }

    protected void onResume() {
        super.onResume();
        resumed = true;
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Tapping the row that is already playing only stops it, because oldSelected was captured
     * before stopPlayback cleared playingPosition. Tapping another row stops the current preview
     * and starts the new one. That row is redrawn before the thread starts, so its animation shows
     * while the audio is still preparing.
     */
    void playRingtone() {
        final int selected = adapter.getSelectedPosition();
        int oldSelected = playingPosition;

        final Ringtone rt = (Ringtone) ringtones.get(selected);

        if (-1 != playingPosition) {
            stopPlayback(mediaPlayer);
        }

        if (selected != oldSelected) {
            playingId = rt.getId();
            playingPosition = selected;
            adapter.notifyItemChanged(selected);
            new Thread(new Runnable() {
                public void run() {
                    synchronized (RingtoneListActivity.this) { // one player, also against onDestroy's release
                        // If the screen was paused or destroyed before this thread got the lock,
                        // no preview starts.
                        if (!resumed) return;
                        try {
                            // The selected ringtone's relative URL is appended to a fixed storage
                            // base.
                            String fileUri = "https://storage.googleapis.com/my-ringtone-bucket/" +
                                    ((Ringtone) RingtoneListActivity.this.ringtones.get(selected)).getRingtoneUrl();
                            // Recreated here because onDestroy sets the field to null after
                            // releasing the player.
                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                            }
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            // reset returns the player to its idle state, so setDataSource is
                            // accepted whatever state it was left in.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(fileUri);
                            mediaPlayer.setOnCompletionListener(RingtoneListActivity.this);
                            // AudioAttributes only exist from API 21; older devices use the legacy
                            // music stream type.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            } else {
                                mediaPlayer.setAudioAttributes(
                                        new AudioAttributes.Builder()
                                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                                .build()
                                );
                            }
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                            {
                                public void onPrepared(MediaPlayer player) {
                                    player.start();
                                }
                            });
                            // prepareAsync does not block this thread; playback begins in the
                            // onPrepared callback.
                            mediaPlayer.prepareAsync();
                        } catch (IOException | IllegalStateException e) {
                            e.printStackTrace();
                            // stopPlayback notifies the adapter, so after a failed setup it is
                            // sent back to the UI thread to clear the row's playing state.
                            runOnUiThread(() -> stopPlayback(mediaPlayer));
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Must run on the UI thread because it notifies the adapter. The row state is cleared at once,
     * while stopping the player runs on a background thread under the activity lock. The player
     * passed in may be null.
     */
    void stopPlayback(final MediaPlayer mediaPlayer) {
        playingId = -1;
        if (playingPosition != -1) {
            adapter.notifyItemChanged(playingPosition);
            playingPosition = -1;
        }

        new Thread(new Runnable() {
            public void run() {
                synchronized (RingtoneListActivity.this) {
                    try {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Formats seconds as minutes and seconds, with the GMT time zone so no local offset is added;
     * for example, 95 seconds gives 95000 ms, shown as 01:35.
     */
    private String formatTime(int seconds){
        final SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));

        return formatter.format(seconds*1000);
    }

    /**
     * An inner class, so the row handlers can call playRingtone and openDetail and bindItem can
     * read playingId. selectedPosition is written by both click handlers and read back by
     * playRingtone.
     */
    public class RingtoneAdapter extends RecyclerView.Adapter {
        private List items;
        public int selectedPosition;

        public class RingtoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView titleView;
            public TextView durationView;
            public TextView authorView;
            ImageView playIcon;
            ImageView moreButton;

            public RingtoneViewHolder(View v) {
                super(v);
                durationView = v.findViewById(Ids.duration);
                titleView = v.findViewById(Ids.title);
                authorView = v.findViewById(Ids.author);
                playIcon = v.findViewById(Ids.playIcon);
                moreButton = v.findViewById(Ids.moreButton);
                registerForContextMenu(moreButton);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v){
                        // getAdapterPosition returns -1 while an update is still pending, so the
                        // layout position is used as a fallback; if both are -1, the click is
                        // ignored.
                        selectedPosition = getAdapterPosition();
                        if (-1 == selectedPosition) {
                            selectedPosition = getLayoutPosition();
                        }
                        if (-1 != selectedPosition) {
                            openDetail(selectedPosition);
                        }
                    }
                });
                v.setOnClickListener(this);
                // Initial icon only; bindItem sets the real icon every time the row is bound.
                playIcon.setImageResource(Drawables.play);
            }

            public void onClick(View view){
                selectedPosition = getAdapterPosition();
                if (-1 == selectedPosition) {
                    selectedPosition = getLayoutPosition();
                }
                if (-1 != selectedPosition) {
                    playRingtone();
                }
            }
        }

        public RingtoneAdapter(List items){
            this.items = items;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public int getItemCount(){
            return items.size();
        }

        public RingtoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.ringtoneListItem, parent, false);

            return new RingtoneViewHolder(view);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            RingtoneViewHolder holder = (RingtoneViewHolder) viewHolder;
            bindItem(holder, position);
        }

        public void bindItem(RingtoneViewHolder holder, int position) {
            Ringtone rt = (Ringtone) items.get(holder.getAdapterPosition());
            long id = rt.getId();
            Drawable drawable;

            holder.titleView.setText(rt.getTitle());
            holder.durationView.setText(formatTime(rt.getLength()));
            holder.authorView.setText(rt.getAuthor());

            ImageView tempIconView = holder.playIcon;

            // The playing row gets a tinted frame animation, which is started again each time the
            // row is rebound.
            if (id == playingId) {
                ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(Colors.playingTint));
                AnimationDrawable animDrawable = (AnimationDrawable) ContextCompat.getDrawable(RingtoneListActivity.this, Drawables.playingAnimation);
                DrawableCompat.setTintList(animDrawable, colorStateList);
                tempIconView.setImageDrawable(animDrawable);
                animDrawable.start();
            } else {
                // mutate gives this row its own drawable state, so the color filter does not
                // spread to other rows that use the same resource.
                drawable = getResources().getDrawable(Drawables.play).mutate();
                drawable.setColorFilter(getResources().getColor(Colors.iconTint), PorterDuff.Mode.SRC_ATOP);
                tempIconView.setImageDrawable(drawable);
            }

            // The button carries the bound Ringtone as its tag.
            holder.moreButton.setTag(rt);
        }
    }
}
