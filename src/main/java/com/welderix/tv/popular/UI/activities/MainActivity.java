/*
 * Full-screen video player screen. It reads the url, name, description, image and an optional
 * channel list from the starting Intent and shows them in an info overlay. It plays the url with
 * ExoPlayer, as a plain media item when the url ends in .mp4, .mkv or .avi and as an HLS stream
 * otherwise. The player is built by initializePlayer and freed by releasePlayer in step with the
 * lifecycle and around an interstitial ad. A shared Handler and runnable hide the overlay 4
 * seconds after the last interaction, and choosing another channel restarts this activity with
 * that channel's url.
 */
package com.welderix.tv.popular.UI.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welderix.tv.adapters.ChannelsAdapter;
import com.welderix.tv.adapters.LinearChannelAdapter;
import com.welderix.tv.popular.Entities.Channel;
import com.welderix.tv.popular.R;
import com.welderix.tv.popular.utils.Provider;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class MainActivity extends AppCompatActivity implements ChannelsAdapter.OnItemClickListener {

    private SimpleExoPlayer player;
    private PlayerView playerView;
    private String url;
    private TextView videoDesc, videoName;
    private FrameLayout epgLayout;
    private RecyclerView recyclerView;
    private List<Channel>channels;
    private ImageView videoImg;
    private ProgressBar progressBar;
    private TextView chBtn;
    private TextView epgBtn;
    private TextView ratioBtn;
    private TextView castButton;
    private LinearLayout videoInfoLayout;
    private InterstitialAd interstitialAd;
    /**
     * handler and runnable are shared by onCreate, click() and the background tap; removing and
     * re-posting the same runnable is what restarts the 4-second hide countdown.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Lets the delayed show in onAdLoaded run at most once for this activity instance.
     */
    private boolean firstAd = true;
    /**
     * Allows one silent player rebuild after the first playback error; once it is false, every
     * later error shows the retry dialog.
     */
    private boolean repeat = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        init();
        SharedPreferences preferences = getSharedPreferences("app_prefs", MODE_PRIVATE);
        // ads_limit is a millisecond timestamp, and ads load only while it lies in the past; the
        // -1 default is below any current time, so a missing value also loads ads.
        if(preferences.getLong("ads_limit", -1) < Calendar.getInstance().getTime().getTime()){
            initAds();
        }
        runnable = () -> {
            videoInfoLayout.setVisibility(View.GONE);
        };
        handler = new Handler(getMainLooper());
        // Hides the info overlay 4000 ms after the screen opens unless a tap reschedules it.
        handler.postDelayed(runnable, 4000);
        playerView.setKeepContentOnPlayerReset(true);
        playerView.setKeepScreenOn(true);
        Intent intent = getIntent();
        // url is required, because the extension checks below and initializePlayer call methods on
        // it without a null check.
        url = intent.getStringExtra("url");
        String desc = intent.getStringExtra("desc");
        if(desc != null){
            videoDesc.setText(desc);
        }

        videoName.setText(intent.getStringExtra("video_name"));
        String img = intent.getStringExtra("video_img");
        Glide.with(MainActivity.this)
                .load(img)
                .into(videoImg);

        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        // Cycles the resize mode FILL -> ZOOM -> FIT -> FILL; the mode starts as FILL, so the
        // first tap gives ZOOM, because FILL matches neither branch and falls to the else.
        ratioBtn.setOnClickListener(v -> {
            click();
            if(playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FIT){
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                Toast.makeText(this, "FILL", Toast.LENGTH_SHORT).show();
            }else if(playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_ZOOM){
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                Toast.makeText(this, "FIT", Toast.LENGTH_SHORT).show();
            }else{
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                Toast.makeText(this, "ZOOM", Toast.LENGTH_SHORT).show();
            }
        });

        chBtn.setOnClickListener(v -> {
            click();
            if(recyclerView.getVisibility() == View.VISIBLE){
                recyclerView.setVisibility(View.GONE);
            }else{
                recyclerView.setVisibility(View.VISIBLE);
            }
        });

        epgBtn.setOnClickListener(v -> {
            click();
            epgLayout.setVisibility(View.VISIBLE);
            // Hides the EPG panel 5000 ms later if it is still visible; these posts are never
            // cancelled, so the timer from an earlier tap still fires after a later tap.
            new Handler(getMainLooper()).postDelayed(() -> {
                if(epgLayout.getVisibility() == View.VISIBLE){
                    epgLayout.setVisibility(View.GONE);
                }
            }, 5000);
        });
        channels = intent.getParcelableArrayListExtra("channels");
        // Only streams opened with a channel list get an adapter for it. For files the list buttons
        // are hidden in initializePlayer.
        if(channels != null && !url.endsWith(".mp4") && !url.endsWith(".mkv") && !url.endsWith(".avi")){
            LinearChannelAdapter adapter = new LinearChannelAdapter(
                    this, channels, false);

            recyclerView.setAdapter(adapter);
        }
        videoInfoLayout.setOnClickListener(v -> {
            click();
        });
        // Tapping the progress bar brings the overlay back and restarts its hide countdown.
        progressBar.setOnClickListener(v -> {
            videoInfoLayout.setVisibility(View.VISIBLE);
            click();
        });
        // Toggles the overlay. Hiding it cancels the pending hide first, and in both cases a fresh
        // 4-second hide is posted, which does nothing if the overlay is already gone.
        findViewById(R.id.bg).setOnClickListener(v -> {
            if(videoInfoLayout.getVisibility() == View.VISIBLE){
                handler.removeCallbacks(runnable);
                videoInfoLayout.setVisibility(View.GONE);
            }else{
                videoInfoLayout.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(runnable, 4000);

        });

    }

    /**
     * Restarts the 4-second overlay hide countdown; every control calls it so the overlay stays up
     * while the user is using it.
     */
    private void click(){
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 4000);
    }
    /**
     * Loads an interstitial ad whose listener releases the player when the ad opens and builds a
     * new player when it closes, so playback stops during the ad and starts again from the url
     * afterwards.
     */
    private void initAds(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(Provider.intersVidId);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                initializePlayer();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                releasePlayer();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Waits 2000 ms after the ad loads and shows it only if firstAd is still set and
                // the ad is still loaded; firstAd is cleared in both cases.
                new Handler(getMainLooper()).postDelayed(() -> {
                    if(firstAd){
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                        firstAd = false;
                    }
                }, 2000);

            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());


    }
    
    /**
     * Binds the views the rest of the class uses; it must run after setContentView and before
     * anything else in onCreate touches these fields.
     */
    private void init(){
        playerView = findViewById(R.id.player_view);
        progressBar = findViewById(R.id.video_progress_bar);
        chBtn = findViewById(R.id.ch_btn);
        epgBtn = findViewById(R.id.epg_btn);
        epgLayout = findViewById(R.id.epg_layout);
        ratioBtn = findViewById(R.id.ratio_btn);
        videoName = findViewById(R.id.video_name);
        videoDesc = findViewById(R.id.video_desc);
        videoImg = findViewById(R.id.video_img);
        videoInfoLayout = findViewById(R.id.video_info_layout);
        recyclerView = findViewById(R.id.ch_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

   
    /**
     * Setting player to null is what onResume checks to decide whether a new player is needed.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
    /**
     * Releases the current player, then builds a new one and assigns it to player.
     */
    private void initializePlayer(){
        releasePlayer();
        Uri uri = Uri.parse(url);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        SharedPreferences preferences = getSharedPreferences("app_prefs", MODE_PRIVATE);
        // hd_limit works like ads_limit: while it is missing or in the past, video tracks are
        // capped at SD size, and a future timestamp lifts the cap.
        if(preferences.getLong("hd_limit", -1) < Calendar.getInstance().getTime().getTime()){
            trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd());
        }
        player = new SimpleExoPlayer.Builder(this)
                .setLoadControl(loadControl)
                .setTrackSelector(trackSelector)
                .build();
        // Same extension test as in onCreate. These files get on-screen controls, the overlay
        // follows the controller's visibility, and the channel and EPG buttons are hidden.
        if(url.endsWith(".mp4") || url.endsWith(".mkv") || url.endsWith(".avi")){
            epgBtn.setVisibility(View.GONE);
            chBtn.setVisibility(View.GONE);
            playerView.setControllerAutoShow(true);
            playerView.setUseController(true);
            playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                @Override
                public void onVisibilityChange(int visibility) {
                    videoInfoLayout.setVisibility(visibility);
                }
            });
            player.setMediaItem(MediaItem.fromUri(uri));
            player.prepare();
            // Pins the info overlay to the top at full width so it sits above the playback
            // controls it appears with.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            videoInfoLayout.setLayoutParams(params);
        }else{
            // Any other url is treated as an HLS stream with no controls; chunkless preparation
            // lets the player start from the playlist information without first downloading media
            // segments.
            playerView.setControllerAutoShow(false);
            playerView.setUseController(false);
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory();
            HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(MediaItem.fromUri(url));
            player.prepare(mediaSource);
        }
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Shows the progress bar while buffering and hides it once playback is ready; any
                // other state leaves it as it is.
                if (playbackState == Player.STATE_BUFFERING) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (playbackState == Player.STATE_READY) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
               // The first error triggers one automatic rebuild. Since repeat is only ever set to
               // false, every later error in this activity goes straight to the dialog, whose
               // retry button also calls initializePlayer.
               if(repeat){
                   repeat = false;
                   initializePlayer();
               }else{
                   new AlertDialog.Builder(MainActivity.this)
                           .setTitle("Error")
                           .setMessage("Este contenido no esta disponible ahora")
                           .setNegativeButton("SALIR", (dialogInterface, i) -> {
                               finish();
                           })
                           .setPositiveButton("REINTENTAR", (dialog, i) -> {
                               initializePlayer();
                           })
                           .show();
               }
            }
        });
    }

    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    @Override
    public void onStart() {
        super.onStart();
        // On API 24 and above the player lives from onStart to onStop, and below that from
        // onResume to onPause; the paired checks in the four lifecycle methods keep exactly one of
        // these pairs active.
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        // On newer APIs the player is normally already built in onStart; the null check rebuilds
        // it if it was released in the meantime, for example when an ad opened.
        if ((Util.SDK_INT < Build.VERSION_CODES.N || player == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }

    /**
     * Back first closes the channel list if it is open; only otherwise does it leave the screen
     * and drop the interstitial reference.
     */
    @Override
    public void onBackPressed() {
        if(recyclerView.getVisibility() == View.VISIBLE){
            recyclerView.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
            interstitialAd = null;
        }
    }

    /**
     * Tapping the channel that is already playing does nothing. Any other channel finishes this
     * activity and starts a new one with that channel's url, name and image plus the same list, so
     * the list carries over from channel to channel; no desc extra is sent. The cast holds because
     * channels came from getParcelableArrayListExtra, which returns an ArrayList.
     */
    @Override
    public void onItemClick(int pos) {
        if(!channels.get(pos).getUrl().equals(url)){
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("url", channels.get(pos).getUrl());
            intent.putExtra("video_name", channels.get(pos).getName());
            intent.putExtra("video_img", channels.get(pos).getImg());
            intent.putParcelableArrayListExtra("channels", (ArrayList<Channel>) channels);
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onLikeClick(int pos) {

    }

}
