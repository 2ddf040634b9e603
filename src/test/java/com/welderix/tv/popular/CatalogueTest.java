/*
 * Robolectric tests of the catalogue: MenuActivity loads channels, movies and series from JSON
 * served by LocalServer, and the tests check rows, drawer filters, search and the screens opened
 * from them. setUp serves the three feeds and four images before each test, and each test adds
 * routes of its own. Loading runs off the main thread, so helpers and tests wait with await until
 * rows or views change instead of asserting at once. Some tests start MenuActivity twice so the
 * second start reads what the first one kept.
 */
package com.welderix.tv.popular;

import static com.welderix.tv.popular.LocalServer.await;
import static com.welderix.tv.popular.M3uListsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welderix.tv.popular.Entities.Channel;
import com.welderix.tv.popular.Entities.DoubleString;
import com.welderix.tv.popular.UI.activities.ListsActivity;
import com.welderix.tv.popular.UI.activities.MainActivity;
import com.welderix.tv.popular.UI.activities.MenuActivity;
import com.welderix.tv.popular.UI.activities.MovieActivity;
import com.welderix.tv.popular.UI.activities.SerieActivity;
import com.welderix.tv.popular.utils.TvProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activities are built and driven on the JVM with Robolectric; shadowOf reads the intents they
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    // Rows: id, name, image, stream path, description, -, -, category.
    static final String FEED = "{\"tv\":[[\"1\",\"Canal Uno\",\"https://localhost/uno.bmp\",\"uno.m3u8\",\"Noticias del dia\",\"\",\"\",1],"
            + "[\"2\",\"Gol Dos\",\"https://localhost/dos.bmp\",\"dos.m3u8\",\"\",\"\",\"\",2]],"
            + "\"categorias\":[[1,\"Noticias\"],[2,\"Deportes\"]]}";
    // Groups of rows: id, title, image, year, genre, TMDB id, text.
    static final String MOVIES = "[[[\"10\",\"Pelicula A\",\"w200/a.bmp\",\"2020\",\"Accion\",\"550\",\"Texto A\"]],"
            + "[[\"11\",\"Pelicula B\",\"w200/b.bmp\",\"2021\",\"Drama\",\"551\",\"Texto B\"]]]";
    // Rows: id, name, description, -, image; the code shows the first half.
    static final String SERIES = "[[\"20\",\"Serie A\",\"Trama A\",\"\",\"w300/sa.bmp\"],[\"21\",\"Serie B\",\"Trama B\",\"\",\"w300/sb.bmp\"],"
            + "[\"22\",\"Otra\",\"\",\"\",\"\"],[\"23\",\"Otra\",\"\",\"\",\"\"]]";
    // A 1x1 bitmap whose bytes are all ASCII.
    static final String BMP = "BM:\0\0\0\0\0\0\0006\0\0\0(\0\0\0\1\0\0\0\1\0\0\0\1\0\30\0\0\0\0\0\4\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\20\20\20\0";

    @Before
    public void setUp() throws Exception {
        // start comes before serve; feedThatFailsShowsTheError calls it again after setUp.
        LocalServer.start();
        LocalServer.serve("/app/tv", FEED);
        LocalServer.serve("/app/peliculas", MOVIES);
        LocalServer.serve("/app/series", SERIES);
        // Movie images gain a /t/p/ prefix and size folder: w200/a.bmp from MOVIES is fetched as
        // /t/p/w200/a.bmp, and the backdrop big.bmp as /t/p/w500/big.bmp.
        for (String img : new String[]{"/uno.bmp", "/dos.bmp", "/t/p/w200/a.bmp", "/t/p/w500/big.bmp"}) {
            LocalServer.serve(img, BMP);
        }
    }

    /**
     * Builds MenuActivity through create, start and resume, then waits for both FEED channels; a
     * null intent starts it with no url, which the tests use to check what an earlier start saved.
     */
    static MenuActivity catalogue(Intent intent) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        RecyclerView channels = menu.findViewById(R.id.menu_rv);
        await(() -> channels.getChildCount() == 2);
        return menu;
    }

    /**
     * Switches tabs, runs the fragment transaction at once so films_rv exists, and waits for two
     * rows: both MOVIES groups, or the first two of the four SERIES rows.
     */
    static RecyclerView tab(MenuActivity menu, int item) {
        ((BottomNavigationView) menu.findViewById(R.id.bottom_nav)).setSelectedItemId(item);
        menu.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = menu.findViewById(R.id.films_rv);
        await(() -> list.getChildCount() == 2);
        return list;
    }

    /**
     * Reads one group's child names straight from the adapter, so the group needn't be expanded or
     * laid out.
     */
    static List<String> children(MenuActivity menu, int group) {
        ExpandableListView drawer = menu.findViewById(R.id.expanded_menu_theme);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < drawer.getExpandableListAdapter().getChildrenCount(group); i++) {
            View child = drawer.getExpandableListAdapter().getChildView(group, i, false, null, drawer);
            names.add(((TextView) child.findViewById(R.id.menu_name)).getText().toString());
        }
        return names;
    }

    /**
     * The flat position group + 1 + child counts each earlier group as one row, which holds while
     * those groups are collapsed; for group 1, child 0 it gives 2.
     */
    static void clickChild(MenuActivity menu, int group, int child) {
        ExpandableListView drawer = menu.findViewById(R.id.expanded_menu_theme);
        drawer.expandGroup(group);
        drawer.performItemClick(null, group + 1 + child, 0);
    }

    @Test
    public void burmaproOpensTheCatalogueAndIsSavedAsTheDefault() {
        // addList in M3uListsTest saves a list named Mi app with ACTIVE_KEY as its link; the saved
        // row checked below is titled POPULAR TV.
        MenuActivity menu = M3uListsTest.addList("Mi app", MenuActivity.ACTIVE_KEY);
        RecyclerView channels = menu.findViewById(R.id.menu_rv);
        await(() -> channels.getChildCount() == 2);
        // A catalogue shows the bottom tabs and hides the add button.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.bottom_nav).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.fab).getVisibility());
        assertEquals(Arrays.asList("Canal Uno", "Gol Dos"), texts(channels, R.id.channel_name));
        // Gol Dos has an empty description in FEED, so its row shows the placeholder.
        assertEquals(Arrays.asList("Noticias del dia", "Información no disponible"), texts(channels, R.id.channel_desc));
        await(() -> ((ImageView) channels.getChildAt(0).findViewById(R.id.channel_img)).getDrawable() != null);
        // Tapping the second row starts the player with a url built from its stream path dos.m3u8.
        channels.getChildAt(1).performClick();
        Intent play = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://app.tvstream.example/stream/dos.m3u8", play.getStringExtra("url"));

        // A fresh ListsActivity reads the saved rows: exactly one, whose link is ACTIVE_KEY
        // itself.
        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class).setup().get();
        RecyclerView saved = lists.findViewById(R.id.lists_rv);
        await(() -> saved.getChildCount() == 1);
        assertEquals(Arrays.asList("POPULAR TV"), texts(saved, R.id.file_title));
        assertEquals(Arrays.asList(MenuActivity.ACTIVE_KEY), texts(saved, R.id.file_link));

        // With no intent the start falls back to the saved default, so the catalogue and its tabs
        // open again.
        MenuActivity next = catalogue(null);
        assertEquals(View.VISIBLE, next.findViewById(R.id.bottom_nav).getVisibility());
    }

    @Test
    public void feedThatFailsShowsTheError() throws Exception {
        LocalServer.start(); // serves nothing now
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("url", MenuActivity.ACTIVE_KEY)).setup().get();
        // Waits for the error view, then checks that the spinner was hidden, so a failed load
        // leaves no progress shown.
        await(() -> menu.findViewById(R.id.err_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, menu.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void drawerFiltersCategoriesAndLoadsProviderPlaylists() {
        // The first start loads FEED; the second, with no url, builds its drawer from the
        // categories the first kept.
        catalogue(new Intent().putExtra("url", MenuActivity.ACTIVE_KEY));
        // The drawer reads the categories the previous start kept.
        MenuActivity menu = catalogue(null);
        RecyclerView channels = menu.findViewById(R.id.menu_rv);
        assertEquals(Arrays.asList("Todos", "Noticias", "Deportes"), children(menu, 0));
        // Child 2 is Deportes, category 2, which only Gol Dos has.
        clickChild(menu, 0, 2);
        await(() -> channels.getChildCount() == 1);
        assertEquals(Arrays.asList("Gol Dos"), texts(channels, R.id.channel_name));
        clickChild(menu, 0, 0);
        await(() -> channels.getChildCount() == 2);

        // Groups 1 and 2 mirror the titles of TvProvider's getTvs and getCategs, in order.
        TvProvider provider = new TvProvider();
        List<String> languages = new ArrayList<>();
        for (DoubleString tv : provider.getTvs()) languages.add(tv.getTitle());
        assertEquals(languages, children(menu, 1));
        // The first language's playlist is served before the click; its channels replace the
        // catalogue rows.
        LocalServer.serve("/iptv/languages/aka.m3u", M3uListsTest.PLAYLIST);
        clickChild(menu, 1, 0);
        await(() -> texts(channels, R.id.channel_name).equals(Arrays.asList("Canal Uno", "Dos")));

        List<String> categories = new ArrayList<>();
        for (DoubleString tv : provider.getCategs()) categories.add(tv.getTitle());
        assertEquals(categories, children(menu, 2));
        // The comedy playlist is PLAYLIST cut before its last #EXTINF entry, so it holds one
        // channel fewer than the language list.
        LocalServer.serve("/iptv/categories/comedy.m3u", M3uListsTest.PLAYLIST.substring(0, M3uListsTest.PLAYLIST.lastIndexOf("#EXTINF")));
        // The movies tab is shown first, so the drawer click must bring back a channel list;
        // menu_rv is looked up again on each check and may be null until it does.
        tab(menu, R.id.movie_item);
        clickChild(menu, 2, 2);
        await(() -> {
            RecyclerView tv = menu.findViewById(R.id.menu_rv);
            return tv != null && texts(tv, R.id.channel_name).equals(Arrays.asList("Canal Uno"));
        });
    }

    @Test
    public void moviesListOpenAMovieToWatchOrDownload() {
        // The first url is the stream; the second info entry is the description.
        LocalServer.serve("/app/movie/10", "{\"urls\":[[\"https://localhost/a.mp4\"]],\"info\":[\"\",\"Una historia\"]}");
        // Three backdrops; only big.bmp has a route, and the test expects a loaded background and
        // two thumbnail rows.
        LocalServer.serve("/3/movie/550/images", "{\"backdrops\":[{\"file_path\":\"big.bmp\"},{\"file_path\":\"t1.bmp\"},{\"file_path\":\"t2.bmp\"}]}");
        MenuActivity menu = catalogue(new Intent().putExtra("url", MenuActivity.ACTIVE_KEY));
        RecyclerView movies = tab(menu, R.id.movie_item);
        assertEquals(Arrays.asList("Pelicula A", "Pelicula B"), texts(movies, R.id.channel_name));
        await(() -> ((ImageView) movies.getChildAt(0).findViewById(R.id.channel_img)).getDrawable() != null);
        movies.getChildAt(0).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, open).setup().get();
        assertEquals("Pelicula A", ((TextView) movie.findViewById(R.id.title_film)).getText().toString());
        await(() -> ((TextView) movie.findViewById(R.id.film_desc)).getText().toString().equals("Una historia"));
        RecyclerView thumbs = movie.findViewById(R.id.rv_movie);
        await(() -> thumbs.getChildCount() == 2 && ((ImageView) movie.findViewById(R.id.bg_img)).getDrawable() != null);

        // Watch starts the player with the stream; download hands the same URL to ACTION_VIEW for
        // another app to open.
        movie.findViewById(R.id.watch_bt).performClick();
        Intent watch = shadowOf(movie).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("https://localhost/a.mp4", watch.getStringExtra("url"));
        movie.findViewById(R.id.download_bt).performClick();
        Intent download = shadowOf(movie).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://localhost/a.mp4", download.getDataString());
    }

    @Test
    public void seriesListOpenASeasonAndAnEpisode() {
        // One season, key 2, with two episodes; titles come out as the series name plus 2x01 and
        // 2x02, numbers padded to two digits.
        LocalServer.serve("/app/episodios/20", "{\"2\":[[\"e1\",\"https://localhost/e1.m3u8\",\"1\",\"2\"],[\"e2\",\"https://localhost/e2.m3u8\",\"2\",\"2\"]]}");
        MenuActivity menu = catalogue(new Intent().putExtra("url", MenuActivity.ACTIVE_KEY));
        RecyclerView series = tab(menu, R.id.series_item);
        assertEquals(Arrays.asList("Serie A", "Serie B"), texts(series, R.id.channel_name));
        series.getChildAt(0).performClick();
        SerieActivity serie = Robolectric.buildActivity(SerieActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView episodes = serie.findViewById(R.id.rv_serie);
        await(() -> episodes.getChildCount() == 2);
        assertEquals("Temporada 2", ((TextView) serie.findViewById(R.id.season_tv)).getText().toString());
        assertEquals("(2 Episodios )", ((TextView) serie.findViewById(R.id.tot_ep)).getText().toString());
        assertEquals(Arrays.asList("Serie A 2x01", "Serie A 2x02"), texts(episodes, R.id.serie_tv));
        episodes.getChildAt(1).performClick();
        Intent play = shadowOf(serie).getNextStartedActivity();
        assertEquals("https://localhost/e2.m3u8", play.getStringExtra("url"));
        assertEquals("Serie A 2x02", play.getStringExtra("video_name"));
        // The player also gets the whole season as Channel parcels in JSON order, e1 first.
        List<Channel> season = play.getParcelableArrayListExtra("channels");
        assertEquals(2, season.size());
        assertEquals("https://localhost/e1.m3u8", season.get(0).getUrl());

        // A season with no episodes leaves the screen empty.
        LocalServer.serve("/app/episodios/21", "{}");
        series.getChildAt(1).performClick();
        SerieActivity empty = Robolectric.buildActivity(SerieActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // There is no row count to wait for, so this waits a fixed second before checking that
        // nothing appeared.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.rv_serie)).getChildCount());
    }

    @Test
    public void searchFiltersTheShownTabAndTheAdChangesNothing() {
        // The query filters whichever tab is shown.
        MenuActivity menu = catalogue(new Intent().putExtra("url", MenuActivity.ACTIVE_KEY));
        SearchView search = menu.findViewById(R.id.search_view);
        search.setQuery("gol", false);
        RecyclerView channels = menu.findViewById(R.id.menu_rv);
        await(() -> texts(channels, R.id.channel_name).equals(Arrays.asList("Gol Dos")));
        RecyclerView movies = tab(menu, R.id.movie_item);
        // Lowercased, Pelicula B contains a b across the space while Pelicula A does not; e b
        // likewise picks Serie B.
        search.setQuery("a b", false);
        await(() -> texts(movies, R.id.channel_name).equals(Arrays.asList("Pelicula B")));
        movies.getChildAt(0).performClick();
        // The tap starts MovieActivity, and the null that follows shows it started only that one
        // activity; the filtered list is unchanged.
        assertEquals(MovieActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        assertEquals(Arrays.asList("Pelicula B"), texts(movies, R.id.channel_name));
        RecyclerView series = tab(menu, R.id.series_item);
        search.setQuery("e b", false);
        await(() -> texts(series, R.id.channel_name).equals(Arrays.asList("Serie B")));
    }

    @Test
    public void movieButtonsAskForAConnectionUntilItsJsonLoadsAndAnEmptyDescriptionGetsThePlaceholder() {
        // No route serves this movie yet, so its JSON can't load and both buttons only show the
        // toast.
        Intent open = new Intent().putExtra("url", "http://app.streaming.example/app/movie/10");
        MovieActivity missing = Robolectric.buildActivity(MovieActivity.class, open).setup().get();
        for (int button : new int[]{R.id.watch_bt, R.id.download_bt}) {
            ShadowToast.reset();
            missing.findViewById(button).performClick();
            assertEquals("Es necesario tener conexión a internet", ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(missing).getNextStartedActivity());
        }
        // Both info entries empty: the description falls back to the placeholder.
        LocalServer.serve("/app/movie/10", "{\"urls\":[[\"https://localhost/a.m3u8\"]],\"info\":[\"\",\"\"]}");
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, open).setup().get();
        TextView desc = movie.findViewById(R.id.film_desc);
        await(() -> desc.getText().toString().equals("Información no disponible"));
        // A stream opens the player with no channel list.
        movie.findViewById(R.id.watch_bt).performClick();
        // setup completing is the check: MainActivity must start without a channels extra.
        Robolectric.buildActivity(MainActivity.class, shadowOf(movie).getNextStartedActivity()).setup();
    }
}
