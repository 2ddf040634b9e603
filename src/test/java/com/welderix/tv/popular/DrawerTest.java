/*
 * Robolectric tests of MenuActivity's drawer and the screens it leads to: colour themes, link
 * groups driven by the extra_bt preferences, and the Pro purchase flow through PaymentActivity.
 * Preferences in extra_bt and app_prefs are written before a screen is built, because the screen
 * reads them when it starts. Helpers click drawer groups, drawer children and dialog list items,
 * and idle the main looper so work the app posted runs before the asserts.
 */
package com.welderix.tv.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.firestore.FirebaseFirestore;
import com.welderix.tv.popular.UI.activities.MenuActivity;
import com.welderix.tv.popular.UI.activities.MovieActivity;
import com.welderix.tv.popular.UI.activities.PaymentActivity;
import com.welderix.tv.popular.UI.activities.SerieActivity;
import com.welderix.tv.popular.UI.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Milliseconds in a day: 24 * 60 * 60 * 1000.
     */
    static final long DAY = 86400000L;
    private Context context;
    private SharedPreferences extra, app;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        context = RuntimeEnvironment.getApplication();
        extra = context.getSharedPreferences("extra_bt", Context.MODE_PRIVATE);
        app = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * ACTION_MAIN with no url is a plain start; idling the main looper runs work the activity
     * posted during setup.
     */
    static MenuActivity menu(String url) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (url != null) intent.putExtra("url", url);
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Resolves colorPrimary from the activity's theme, giving the colour as an ARGB int.
     */
    static int primary(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /** Taps the drawer group with this name; false if the drawer has none. */
    static boolean clickGroup(MenuActivity activity, String name) {
        ExpandableListView drawer = activity.findViewById(R.id.expanded_menu_theme);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View group = adapter.getGroupView(i, false, null, drawer);
            if (((TextView) group.findViewById(R.id.menu_name)).getText().toString().equals(name)) {
                // performClick returns true only when a click listener ran, so the result also
                // tells whether the group reacts.
                return group.performClick();
            }
        }
        return false;
    }

    static void clickChild(MenuActivity activity, int group, int child) {
        ExpandableListView drawer = activity.findViewById(R.id.expanded_menu_theme);
        drawer.expandGroup(group);
        // Asks the list for the flat position, so it holds whatever groups are already expanded.
        long packed = ExpandableListView.getPackedPositionForChild(group, child);
        drawer.performItemClick(null, drawer.getFlatListPosition(packed), 0);
    }

    static void clickItem(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Clicks the row view of the latest dialog, passing the position as both position and id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    @Test
    public void themesFromDrawerAndSettingsReopenScreensInThem() {
        // The default theme's primary colour; children of the themes group (index 1) pick a theme.
        MenuActivity menu = menu(null);
        assertEquals(0xFF2196F3, primary(menu));
        // Child 0 neither finishes the screen nor starts one.
        clickChild(menu, 1, 0);
        assertFalse(menu.isFinishing());
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Child 3 finishes the screen and starts a new MenuActivity whose primary colour differs.
        clickChild(menu, 1, 3);
        assertTrue(menu.isFinishing());
        Intent restart = shadowOf(menu).getNextStartedActivity();
        assertEquals(0xFFFF9800, primary(Robolectric.buildActivity(MenuActivity.class, restart).setup().get()));

        // Configuracion opens SettingsActivity; item 5 in the first preference's dialog stores
        // theme as the string 5.
        clickGroup(menu, "Configuracion");
        Intent open = shadowOf(menu).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        fragment.getListView().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(context).getString("theme", null));
        // Each screen built afterwards reads the stored theme and shows the same primary colour.
        for (Class<? extends Activity> screen : Arrays.asList(MenuActivity.class, MovieActivity.class,
                SerieActivity.class, PaymentActivity.class)) {
            Intent intent = new Intent().putExtra("url", "http://localhost/none");
            assertEquals(screen.getSimpleName(), 0xFFE91E63, primary(Robolectric.buildActivity(screen, intent).setup().get()));
        }
    }

    @Test
    public void linksOpenTheirUrlsInPlainAndCatalogueDrawers() {
        // With no url, the footer link opens the fb_page string.
        MenuActivity empty = menu(null);
        empty.findViewById(R.id.open_fb_page).performClick();
        assertEquals(context.getString(R.string.fb_page), shadowOf(empty).getNextStartedActivity().getDataString());

        String[] names = {"Privacidad", "Facebook", "Instagram", "Donar", "Telegram"};
        String[] keys = {"privacy_url", "fb_url", "insta_url", "donate_url", "telegram_url"};
        int[] defaults = {R.string.default_privacy_url, R.string.fb_page, R.string.default_insta_url,
                R.string.default_donation_url, R.string.default_telegram_url};
        // Both starts, plain (null url) and catalogue (ACTIVE_KEY), run under all four values of
        // shown: bit 0 sets show_payment and bit 1 show_donate, so shown 2 means payment off,
        // donate on.
        for (String url : new String[]{null, MenuActivity.ACTIVE_KEY}) {
            for (int shown = 0; shown < 4; shown++) {
                boolean donate = (shown & 2) != 0;
                SharedPreferences.Editor edit = extra.edit().clear()
                        .putBoolean("show_payment", (shown & 1) != 0).putBoolean("show_donate", donate);
                // clear() wipes the previous round, and URL overrides are stored only for the
                // catalogue start.
                for (int i = 0; i < keys.length && url != null; i++) edit.putString(keys[i], "https://localhost/" + keys[i]);
                edit.apply();
                MenuActivity menu = menu(url);
                for (int i = 0; i < names.length; i++) {
                    String label = url + " " + shown + " " + names[i];
                    // Donar, index 3, reacts only when show_donate is set; the other four groups
                    // always do.
                    assertEquals(label, donate || i != 3, clickGroup(menu, names[i]));
                    // Read even when nothing started, so no intent carries into the next check.
                    Intent view = shadowOf(menu).getNextStartedActivity();
                    if (!donate && i == 3) continue;
                    assertEquals(label, Intent.ACTION_VIEW, view.getAction());
                    // A plain start opens the string resources; a catalogue start the stored URLs.
                    String expected = url == null ? context.getString(defaults[i]) : "https://localhost/" + keys[i];
                    assertEquals(label, expected, view.getDataString());
                }
            }
        }
    }

    @Test
    public void proPeriodOpensPaymentPageWithDeviceAndLimits() {
        // This Android id is the one the payment page receives as id.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "pro-device");
        // Stored limits of 5 read back as -1 once the menu has started.
        app.edit().putLong("hd_limit", 5).putLong("ads_limit", 5).apply();
        extra.edit().putBoolean("show_payment", true).apply();
        MenuActivity menu = menu(null);
        assertEquals(-1, app.getLong("hd_limit", 0));
        assertEquals(-1, app.getLong("ads_limit", 0));

        // The Pro group asks first for a kind, then for a period.
        clickGroup(menu, "Pro (Sin anuncios)");
        ListView kinds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Sin anuncios", kinds.getAdapter().getItem(0));
        assertEquals("Sin anuncios +HD", kinds.getAdapter().getItem(1));
        // Kind 1 is with HD; period 0 is 30 days at 4.99.
        clickItem(1);
        clickItem(0);
        Intent pay = shadowOf(menu).getNextStartedActivity();
        assertEquals("4.99", pay.getStringExtra("amount"));
        assertTrue(pay.getBooleanExtra("hd", false));
        long limit = pay.getLongExtra("limit", 0);
        // Within a minute of now plus 30 days, allowing for time the test takes.
        assertEquals(System.currentTimeMillis() + 30 * DAY, limit, 60000);

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        WebView web = (WebView) ((ViewGroup) payment.findViewById(R.id.web_container)).getChildAt(0);
        // For an HD purchase the new limit goes in limitHd, while limitAds carries the -1 from the
        // reset.
        assertEquals("https://www.payments.example/app/payment.html?limitHd=" + limit + "&id=pro-device&limitAds=-1",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void everyPeriodGivesItsAmountAndLimit() {
        extra.edit().putBoolean("show_payment", true).apply();
        MenuActivity menu = menu(null);
        // Indexed amounts[kind][period], kind 0 without HD and kind 1 with it; for example kind 1,
        // period 2 is 21.99 for 180 days.
        String[][] amounts = {{"1.99", "4.99", "7.99", "11.99", "14.99"}, {"4.99", "11.99", "21.99", "39.99", "79.99"}};
        long[] days = {30, 90, 180, 360, 3000};
        for (int kind = 0; kind < 2; kind++) {
            for (int period = 0; period < days.length; period++) {
                // The dialogs close after each choice, so every round opens the Pro group again.
                clickGroup(menu, "Pro (Sin anuncios)");
                clickItem(kind);
                clickItem(period);
                Intent pay = shadowOf(menu).getNextStartedActivity();
                assertEquals(amounts[kind][period], pay.getStringExtra("amount"));
                // The default passed is the opposite of the expected value, so a missing hd extra
                // fails for both kinds.
                assertEquals(kind == 1, pay.getBooleanExtra("hd", kind == 0));
                assertEquals(System.currentTimeMillis() + days[period] * DAY, pay.getLongExtra("limit", 0), 60000);
            }
        }
    }

    @Test
    public void leavingPaymentCopiesThisDevicesLimitsOnly() {
        // Back on PaymentActivity reads the payments collection and copies limits only from rows
        // whose device_id is this device.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "sync-device");
        app.edit().putLong("hd_limit", 7).putLong("ads_limit", 7).apply();
        Intent pay = new Intent().putExtra("amount", "1.99").putExtra("limit", 9L);
        Robolectric.buildActivity(PaymentActivity.class, pay).setup().get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // With no rows yet, the stored 7s stay as they are.
        assertEquals(7, app.getLong("hd_limit", 0));
        assertEquals(7, app.getLong("ads_limit", 0));

        Map<String, Object> other = new HashMap<>();
        other.put("device_id", "other-device");
        other.put("limitHd", 1L);
        other.put("limitAds", 2L);
        // A row for another device, with other limits, must be ignored.
        FirebaseFirestore.getInstance().collection("payments").add(other);
        Map<String, Object> mine = new HashMap<>(other);
        mine.put("device_id", "sync-device");
        mine.put("limitHd", 111L);
        mine.put("limitAds", 222L);
        FirebaseFirestore.getInstance().collection("payments").add(mine);
        Robolectric.buildActivity(PaymentActivity.class, pay).setup().get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(111, app.getLong("hd_limit", 0));
        assertEquals(222, app.getLong("ads_limit", 0));
        // A menu start after the copy keeps the copied limits rather than resetting them.
        menu(null);
        assertEquals(111, app.getLong("hd_limit", 0));
        assertEquals(222, app.getLong("ads_limit", 0));
    }
}
