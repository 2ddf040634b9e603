/*
 * Robolectric tests of MainActivity, the player screen, against local HLS and MP4 responses. setUp
 * serves a master playlist at the first channel's URL, and both of its variants point to live
 * media playlists with no segments. The player can therefore prepare tracks and then keeps
 * buffering. start builds the player intent with a URL, display fields and an optional channel
 * list. The tests cover switching channels from the in-player list, overlay timing, file playback,
 * error retries, the HD cap and releasing the player across stop and start.
 */
package com.welderix.tv.popular;

import static com.welderix.tv.popular.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.welderix.tv.popular.Entities.Channel;
import com.welderix.tv.popular.UI.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * DOS is never served; the tests only compare it and pass it in intents.
     */
    static final String UNO = "https://localhost/uno.m3u8", DOS = "https://localhost/dos.m3u8";
    // A live stream whose playlist lists both variants' formats, so the player prepares from it alone.
    static final String MASTER = "#EXTM3U\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS=\"avc1.42c01e,mp4a.40.2\"\nsd.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=3000000,RESOLUTION=1280x720,CODECS=\"avc1.640028,mp4a.40.2\"\nhd.m3u8\n";
    /**
     * A live media playlist: it has no EXT-X-ENDLIST and no segments, so the player waits for more
     * instead of ending.
     */
    static final String LIVE = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n";
    final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        LocalServer.serve("/uno.m3u8", MASTER);
        LocalServer.serve("/sd.m3u8", LIVE);
        LocalServer.serve("/hd.m3u8", LIVE);
    }

    /** Opens the player as MainFragment.onItemClick does for a tapped channel. */
    static ActivityController<MainActivity> start(String url, ArrayList<Channel> channels) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("url", url).putExtra("video_name", "Uno")
                .putExtra("video_img", "http://localhost/uno.png").putExtra("desc", "Noticias")
                .putParcelableArrayListExtra("channels", channels);
        // setup takes the activity through create, start, resume and visible before returning.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static ArrayList<Channel> channels() {
        // Uno is index 0 and Dos index 1, which is the order the in-player list shows.
        return new ArrayList<>(Arrays.asList(new Channel("Uno", UNO, "http://localhost/uno.png", "Noticias", false),
                new Channel("Dos", DOS, "http://localhost/dos.png", "Deportes", false)));
    }

    static MainActivity open(String url) {
        return start(url, channels()).get();
    }

    static PlayerView playerView(MainActivity activity) {
        return activity.findViewById(R.id.player_view);
    }

    @Test
    public void streamListSwitchesChannel() {
        MainActivity activity = open(UNO);
        RecyclerView list = activity.findViewById(R.id.ch_rv);
        View chBtn = activity.findViewById(R.id.ch_btn);
        assertEquals(View.GONE, list.getVisibility());
        chBtn.performClick();
        await(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Uno", "Dos"), M3uListsTest.texts(list, R.id.channel_name));
        chBtn.performClick();
        assertEquals(View.GONE, list.getVisibility());
        chBtn.performClick();
        // Back while the list is open only hides the list and leaves the activity running.
        activity.onBackPressed();
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(activity.isFinishing());

        chBtn.performClick();
        looper.idle();
        // Tapping the channel already playing starts nothing.
        list.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.getChildAt(1).performClick();
        // Tapping another channel finishes this screen and starts a new one that carries the whole
        // list.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DOS, next.getStringExtra("url"));
        assertEquals("Dos", next.getStringExtra("video_name"));
        assertEquals("http://localhost/dos.png", next.getStringExtra("video_img"));
        ArrayList<Channel> channels = next.getParcelableArrayListExtra("channels");
        assertEquals(DOS, channels.get(1).getUrl());
        assertEquals(2, channels.size());

        // The new screen, built from that intent, shows Dos.
        MainActivity dos = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Dos", ((TextView) dos.findViewById(R.id.video_name)).getText().toString());
        // Back with the list hidden closes the screen.
        dos.onBackPressed();
        assertTrue(dos.isFinishing());
    }

    @Test
    public void controlsCycleRatioShowEpgAndHideOverlay() {
        MainActivity activity = open(UNO);
        PlayerView playerView = playerView(activity);
        View ratio = activity.findViewById(R.id.ratio_btn), info = activity.findViewById(R.id.video_info_layout),
                epg = activity.findViewById(R.id.epg_layout);
        looper.idleFor(Duration.ofSeconds(3));
        // Three clicks give zoom, fit and fill in turn, which fixes the cycle order.
        for (int mode : new int[]{AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIT,
                AspectRatioFrameLayout.RESIZE_MODE_FILL}) {
            ratio.performClick();
            assertEquals(mode, playerView.getResizeMode());
        }
        activity.findViewById(R.id.epg_btn).performClick();
        assertEquals(View.VISIBLE, epg.getVisibility());
        // Timed from the clicks at the 3 s mark, the info overlay still shows at 3.9 s and is gone
        // at 4.1 s. The EPG panel still shows at 4.1 s and is gone by 5.1 s.
        looper.idleFor(Duration.ofMillis(3900));
        assertEquals(View.VISIBLE, info.getVisibility());
        looper.idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(View.VISIBLE, epg.getVisibility());
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, epg.getVisibility());
        // Tapping the background toggles the info overlay.
        activity.findViewById(R.id.bg).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        activity.findViewById(R.id.bg).performClick();
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void filePlaysWithControllerAndNoListButtons() {
        // An mp4 with only its header boxes (ftyp, moov with mvhd): it prepares, has no samples, and ends.
        String z = "\0\0\0\0";
        // Every character here is below 0x80, so each one becomes exactly one UTF-8 byte when
        // served.
        LocalServer.serve("/movie.mp4", "\0\0\0\u0014ftypisom\0\0\2\0isom\0\0\0tmoov\0\0\0lmvhd" + z.repeat(3)
                + "\0\0\0d" + z + "\0\1\0\0\1\0" + z.repeat(2) + "\0\0\0\1\0\0" + z.repeat(3) + "\0\1\0\0"
                + z.repeat(3) + "@\0\0\0" + z.repeat(6) + "\0\0\0\1");
        // A null channel list puts the screen in single-file mode.
        MainActivity activity = start("http://localhost/movie.mp4", null).get();
        PlayerView playerView = playerView(activity);
        // With no samples, playback reaches the ended state on its own.
        await(() -> playerView.getPlayer().getPlaybackState() == Player.STATE_ENDED);
        assertTrue(playerView.getUseController());
        assertTrue(playerView.isControllerVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.ch_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.epg_btn).getVisibility());
    }

    static AlertDialog awaitDialog(AlertDialog previous) {
        // Waits for a showing dialog other than previous; a null previous accepts the first one
        // that appears.
        await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static long playbackThreads() {
        // ExoPlayer runs each player's playback loop on a thread with this name, so the count
        // tracks players not yet released.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:Playback")).count();
    }

    @Test
    public void failingStreamRetriesOnceThenAsks() {
        // The baseline counts players that earlier tests in this JVM left running.
        long players = playbackThreads();
        // caido.m3u8 is never served, so each attempt gets a 404.
        MainActivity activity = open("https://localhost/caido.m3u8");
        PlayerView playerView = playerView(activity);
        Player first = playerView.getPlayer();
        // The first failure is retried with a new player, and no dialog has appeared yet.
        await(() -> playerView.getPlayer() != first);
        assertNull(ShadowDialog.getLatestDialog());
        AlertDialog dialog = awaitDialog(null);
        assertEquals("Error", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        Player second = playerView.getPlayer();
        // The positive button builds a third player.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        looper.idle();
        Player third = playerView.getPlayer();
        assertNotSame(second, third);

        // When the third player fails, a new dialog appears and no further player is made.
        dialog = awaitDialog(dialog);
        assertSame(third, playerView.getPlayer());
        // The retry and REINTENTAR release the failed players.
        await(() -> playbackThreads() <= players + 1);
        // The negative button closes the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        looper.idle();
        assertTrue(activity.isFinishing());
    }

    static DefaultTrackSelector.Parameters quality(Long hdLimit) {
        // commit writes the preference synchronously, so it is stored before the activity reads
        // it.
        if (hdLimit != null) RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs",
                Context.MODE_PRIVATE).edit().putLong("hd_limit", hdLimit).commit();
        // Each call opens a new player screen that reads the preference as it stands.
        SimpleExoPlayer player = (SimpleExoPlayer) playerView(open(UNO)).getPlayer();
        return ((DefaultTrackSelector) player.getTrackSelector()).getParameters();
    }

    @Test
    public void videoIsSdUnlessHdLimitLiesAhead() {
        // With no limit the cap is 719, which shuts out the 1280x720 variant and leaves the
        // 640x360 one.
        assertEquals(719, quality(null).maxVideoHeight);
        // A limit one day ahead lifts the cap completely.
        assertEquals(Integer.MAX_VALUE, quality(System.currentTimeMillis() + 86400000L).maxVideoHeight);
    }

    @Test
    public void interstitialStandInLeavesPlaybackAlone() {
        PlayerView playerView = playerView(open(UNO));
        Player player = playerView.getPlayer();
        // Track groups appear once the master playlist has been parsed.
        await(() -> player.getCurrentTrackGroups().length > 0);
        // Three more seconds of looper time must leave the same player instance, still buffering
        // with playWhenReady on.
        looper.idleFor(Duration.ofSeconds(3));
        assertSame(player, playerView.getPlayer());
        assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void playerIsReleasedOnStopAndRebuiltOnStart() {
        ActivityController<MainActivity> controller = start(UNO, channels());
        PlayerView playerView = playerView(controller.get());
        Player first = playerView.getPlayer();
        // Stopping leaves the old player idle.
        controller.pause().stop();
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        // Coming back builds a new player that is buffering again.
        controller.restart().resume();
        assertNotSame(first, playerView.getPlayer());
        assertEquals(Player.STATE_BUFFERING, playerView.getPlayer().getPlaybackState());
    }
}
