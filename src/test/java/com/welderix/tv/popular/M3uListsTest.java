/*
 * End-to-end Robolectric tests of adding, opening, saving, choosing, filtering and starring M3U
 * channel lists, fed by playlists that LocalServer returns. Each test serves its playlist in setUp
 * or in its body and starts real activities with Robolectric. It then waits through
 * LocalServer.await until the asynchronous load has filled a RecyclerView. The view models are
 * built directly on the test application, either to seed stored lists or to watch favourites. The
 * texts helper is shared with PlayerTest.
 */
package com.welderix.tv.popular;

import static com.welderix.tv.popular.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welderix.tv.popular.Entities.File;
import com.welderix.tv.popular.UI.activities.ListsActivity;
import com.welderix.tv.popular.UI.activities.MainActivity;
import com.welderix.tv.popular.UI.activities.MenuActivity;
import com.welderix.tv.popular.database.FavViewModel;
import com.welderix.tv.popular.database.FilesViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class M3uListsTest {
    /**
     * Two channels cover two cases. The first has a tvg-id and an http logo. The second has a
     * title that itself contains a comma.
     */
    static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"uno\" tvg-logo=\"http://localhost/uno.png\" group-title=\"A\",Canal Uno\n"
            + "https://localhost/uno.m3u8\n"
            + "#EXTINF:-1 tvg-logo=\"https://localhost/dos.png\" group-title=\"B\",Noticias, Dos\n"
            + "https://localhost/dos.m3u8\n";
    private App app;

    @Before
    public void setUp() throws Exception {
        // After the first call start only clears pages, so /tv.m3u must be served again for every
        // test.
        LocalServer.start();
        LocalServer.serve("/tv.m3u", PLAYLIST);
        app = (App) RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the TextView with the given id from each child that is currently laid out, in
     * on-screen order. Rows that are not bound are left out.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Drives the real add-list flow. The show_dialog extra makes ListsActivity open its dialog at
     * start, and the positive button submits the title and URL. The activity started next is then
     * built as the returned MenuActivity.
     */
    static MenuActivity addList(String title, String url) {
        Intent show = new Intent(Intent.ACTION_MAIN).putExtra("show_dialog", true);
        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class, show).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.list_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.list_url)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, so that ListsActivity has started its intent before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(lists).getNextStartedActivity();
        return Robolectric.buildActivity(MenuActivity.class, open).setup().get();
    }

    static MenuActivity open(String url) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("url", url).putExtra("title", "Lista");
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    /**
     * Waits until exactly count rows are bound. Any other count times out after 10 s instead of
     * passing.
     */
    static RecyclerView channels(MenuActivity menu, int count) {
        RecyclerView channels = menu.findViewById(R.id.menu_rv);
        await(() -> channels.getChildCount() == count);
        return channels;
    }

    private RecyclerView savedLists() {
        // A new ListsActivity on each call reloads the stored lists. The 500 ms idle lets queued
        // and delayed looper work run.
        RecyclerView saved = Robolectric.buildActivity(ListsActivity.class).setup().get().findViewById(R.id.lists_rv);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return saved;
    }

    @Test
    public void addedListShowsItsChannelsAndIsSaved() {
        // The list is added with an http URL, yet the saved link checked below is the https form.
        RecyclerView channels = channels(addList("Mi lista", "http://localhost/tv.m3u"), 2);
        // The name is what follows the last comma.
        assertEquals(Arrays.asList("Canal Uno", "Dos"), texts(channels, R.id.channel_name));

        RecyclerView saved = savedLists();
        await(() -> saved.getChildCount() == 1);
        assertEquals(Arrays.asList("Mi lista"), texts(saved, R.id.file_title));
        assertEquals(Arrays.asList("https://localhost/tv.m3u"), texts(saved, R.id.file_link));
    }

    @Test
    public void failedOrEmptyListIsNotSaved() {
        // A playlist with its header and no channels.
        LocalServer.serve("/empty.m3u", "#EXTM3U\n");
        // missing.m3u is never served, so the request gets a 404 and the error view shows.
        MenuActivity failed = addList("Rota", "https://localhost/missing.m3u");
        await(() -> failed.findViewById(R.id.err_tv).getVisibility() == View.VISIBLE);
        MenuActivity empty = addList("Vacia", "https://localhost/empty.m3u");
        // The empty list loads without error; a hidden progress view marks the end of the load.
        await(() -> empty.findViewById(R.id.progress).getVisibility() == View.GONE);
        // Neither the failed list nor the empty one was stored.
        assertEquals(0, savedLists().getChildCount());
    }

    @Test
    public void directVideoLinkIsOneChannelNamedAfterItsFile() {
        // The file itself is never served, yet it shows as a single channel named after the file
        // without its extension.
        RecyclerView channels = channels(open("https://localhost/films/La_Pelicula.mkv"), 1);
        assertEquals(Arrays.asList("La_Pelicula"), texts(channels, R.id.channel_name));
        // The served URL answers 200 with no redirect, and getRedirectUrl returns it unchanged.
        assertEquals("https://localhost/tv.m3u", MenuActivity.getRedirectUrl("https://localhost/tv.m3u"));
    }

    @Test
    public void headerOnTheLastLineEndsTheList() {
        // The appended EXTINF has no URL line after it and no final newline. Tres must therefore
        // be dropped, leaving two channels.
        LocalServer.serve("/cut.m3u", PLAYLIST + "#EXTINF:-1,Tres");
        RecyclerView channels = channels(open("https://localhost/cut.m3u"), 2);
        assertEquals(Arrays.asList("Canal Uno", "Dos"), texts(channels, R.id.channel_name));
    }

    @Test
    public void chosenListBecomesTheDefaultAndLongPressDeletesIt() {
        FilesViewModel files = new FilesViewModel(app);
        files.insert(new File("Otra", "https://localhost/other.m3u", false));
        files.insert(new File("Mi lista", "https://localhost/tv.m3u", false));
        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class).setup().get();
        RecyclerView saved = lists.findViewById(R.id.lists_rv);
        await(() -> saved.getChildCount() == 2);
        // Row 1 is Mi lista, as the deletion check at the end confirms.
        RadioButton radio = saved.getChildAt(1).findViewById(R.id.select);
        radio.performClick();
        // The selection shows up asynchronously, so the test waits for it and then checks that
        // only one radio is set.
        await(() -> ((RadioButton) saved.getChildAt(1).findViewById(R.id.select)).isChecked());
        assertTrue(!((RadioButton) saved.getChildAt(0).findViewById(R.id.select)).isChecked());
        // Choosing a list also starts its MenuActivity.
        assertEquals("https://localhost/tv.m3u", shadowOf(lists).getNextStartedActivity().getStringExtra("url"));

        // The next start with no list given opens the default one.
        channels(Robolectric.buildActivity(MenuActivity.class).setup().get(), 2);

        RecyclerView again = savedLists();
        await(() -> again.getChildCount() == 2);
        // A long press on row 0, Otra, deletes it.
        again.getChildAt(0).performLongClick();
        await(() -> again.getChildCount() == 1);
        assertEquals(Arrays.asList("Mi lista"), texts(again, R.id.file_title));
    }

    @Test
    public void searchKeepsMatchingChannelsInListAndGridAndOpensTheTappedOne() {
        MenuActivity menu = open("https://localhost/tv.m3u");
        RecyclerView channels = channels(menu, 2);
        SearchView search = menu.findViewById(R.id.search_view);
        // Matching ignores case: UNO keeps Canal Uno.
        search.setQuery("UNO", false);
        await(() -> channels.getChildCount() == 1);
        assertEquals(Arrays.asList("Canal Uno"), texts(channels, R.id.channel_name));

        ((Toolbar) menu.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.change_layout, 0);
        // The layout switch is immediate, with no wait.
        assertTrue(channels.getLayoutManager() instanceof GridLayoutManager);
        search.setQuery("dos", false);
        await(() -> channels.getChildCount() == 1 && texts(channels, R.id.channel_name).equals(Arrays.asList("Dos")));
        search.setQuery("uno", false);
        // A tap before the filtered grid is laid out again does nothing.
        channels.getChildAt(0).performClick();
        // Until the grid shows Canal Uno again, the earlier tap must have started nothing. The
        // next tap is the one that opens the player.
        await(() -> texts(channels, R.id.channel_name).equals(Arrays.asList("Canal Uno")));
        channels.getChildAt(0).performClick();
        // The player intent carries the channel's URL, name and logo.
        Intent play = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://localhost/uno.m3u8", play.getStringExtra("url"));
        assertEquals("Canal Uno", play.getStringExtra("video_name"));
        // An http logo is fetched over https.
        assertEquals("https://localhost/uno.png", play.getStringExtra("video_img"));
    }

    @Test
    public void layoutChoiceIsKeptForTheNextStart() {
        MenuActivity menu = open("https://localhost/tv.m3u");
        RecyclerView channels = channels(menu, 2);
        assertTrue(!(channels.getLayoutManager() instanceof GridLayoutManager));
        ((Toolbar) menu.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.change_layout, 0);
        assertTrue(channels.getLayoutManager() instanceof GridLayoutManager);

        // A new MenuActivity picks up the stored grid choice.
        RecyclerView next = channels(open("https://localhost/tv.m3u"), 2);
        assertTrue(next.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void starredChannelComesFirstWithAYellowStarUntilUnstarred() {
        FavViewModel favs = new FavViewModel(app);
        // Without an active observer the LiveData need not load, and getValue below could stay
        // stale.
        favs.getAllFavs().observeForever(list -> { });
        RecyclerView channels = channels(open("https://localhost/tv.m3u"), 2);
        // Row 1 is Dos before any channel is starred.
        ImageView star = channels.getChildAt(1).findViewById(R.id.channel_like);
        star.performClick();
        // The tint is set at once on click, while saving the favourite is asynchronous.
        assertEquals(yellow(), star.getColorFilter());
        await(() -> favs.getAllFavs().getValue().size() == 1);

        RecyclerView reloaded = channels(open("https://localhost/tv.m3u"), 2);
        // The starred Dos now sorts ahead of Canal Uno.
        assertEquals(Arrays.asList("Dos", "Canal Uno"), texts(reloaded, R.id.channel_name));
        ImageView first = reloaded.getChildAt(0).findViewById(R.id.channel_like);
        assertEquals(yellow(), first.getColorFilter());
        // Clicking the yellow star again removes the favourite.
        first.performClick();
        await(() -> favs.getAllFavs().getValue().isEmpty());
    }

    /**
     * assertEquals relies on PorterDuffColorFilter comparing by colour and mode.
     */
    private PorterDuffColorFilter yellow() {
        return new PorterDuffColorFilter(ContextCompat.getColor(app, R.color.yellow), PorterDuff.Mode.SRC_ATOP);
    }
}
