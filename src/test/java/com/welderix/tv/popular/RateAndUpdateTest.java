/*
 * Robolectric tests of the main screen's exit and startup dialogs, of FilesListActivity's layout
 * and of Channel. The rate-dialog test drives MenuActivity through back(), which builds a new
 * screen for each press, while the "rate" preferences carry the dialog's stage from one press to
 * the next. state() reads that stage, and opened() reads the link a button started. The update and
 * offline tests set preferences or connectivity before they build the screen, because each dialog
 * is checked right after the screen is created. The last test checks FilesListActivity's view tree
 * and sends two channels through a parcelled Intent and back.
 */
package com.welderix.tv.popular;

import static com.welderix.tv.popular.DrawerTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welderix.tv.popular.Entities.Channel;
import com.welderix.tv.popular.UI.activities.FilesListActivity;
import com.welderix.tv.popular.UI.activities.MenuActivity;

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
public class RateAndUpdateTest {
    private Context context;
    private SharedPreferences rate;
    /**
     * Replaced on each back() or menu(null) call, so rateAndOk and opened() always look at the
     * screen built most recently.
     */
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test fresh preferences, so this file starts empty and the rate
        // stage begins at its defaults.
        rate = context.getSharedPreferences("rate", Context.MODE_PRIVATE);
    }

    /** Presses back on a new main screen; returns the rate dialog it opened, or null. */
    private Dialog back() {
        menu = menu(null);
        // A dialog already on record, for example one opened while the screen was built, must not
        // count as the rate dialog, so the latest dialog is compared before and after the press.
        Dialog before = ShadowDialog.getLatestDialog();
        menu.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == before ? null : dialog;
    }

    private void rateAndOk(Dialog dialog, int stars) {
        ((RatingBar) dialog.findViewById(R.id.simpleRatingBar)).setRating(stars);
        dialog.findViewById(R.id.btn_ok).performClick();
        // OK closes the main screen whatever the rating; the test below shows this for 3 stars as
        // well as for 4 and 5.
        assertTrue(menu.isFinishing());
    }

    private String opened() {
        // Robolectric removes each intent as it is read, so null means nothing new has been
        // started since the last call.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    private String state() {
        // Gives "what_to_show show_after_later"; the defaults 1 and -1 only show up for keys that
        // were never written.
        return rate.getInt("what_to_show", 1) + " " + rate.getInt("show_after_later", -1);
    }

    @Test
    public void backShowsRateDialogAndGoodRatingOpensStore() {
        Dialog dialog = back();
        assertEquals(context.getString(R.string.app_name), ((TextView) dialog.findViewById(R.id.txt_name_app)).getText());
        assertEquals(context.getString(R.string.how_much_do_you_love_our_app),
                ((TextView) dialog.findViewById(R.id.txt_title)).getText());
        rateAndOk(dialog, 4);
        // A 4-star rating counts as good here and opens the default rating link.
        assertEquals(context.getString(R.string.default_rating_url), opened());
    }

    @Test
    public void rateDialogStepsThroughItsStates() {
        Dialog dialog = back();
        dialog.findViewById(R.id.btn_donate).performClick();
        assertEquals(context.getString(R.string.default_donate_url), opened());
        dialog.findViewById(R.id.btn_not_now).performClick();
        assertTrue(menu.isFinishing());
        // The donate button opens its link without closing the dialog; Not now then finishes the
        // screen and stores stage -2 3.
        assertEquals("-2 3", state());

        // A 3-star rating opens nothing and leaves -2 3 stored, so the same stage comes back on
        // the next press.
        rateAndOk(back(), 3);
        assertNull(opened());
        assertEquals("-2 3", state());

        // A 5-star rating opens the store link and flips what_to_show from -2 to 2, keeping 3.
        rateAndOk(back(), 5);
        assertEquals(context.getString(R.string.default_rating_url), opened());
        assertEquals("2 3", state());

        // With donate_show false, the next dialog hides its donate button, and Not now then stores
        // -3 2.
        rate.edit().putBoolean("donate_show", false).apply();
        dialog = back();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_donate).getVisibility());
        dialog.findViewById(R.id.btn_not_now).performClick();
        assertEquals("-3 2", state());

        // At this stage a good rating opens the second rating link and stores -1 0.
        rateAndOk(back(), 4);
        assertEquals(context.getString(R.string.default_rating_url2), opened());
        assertEquals("-1 0", state());

        // With -1 0 stored, back shows no dialog and only finishes the screen.
        assertNull(back());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void updateAndNoNetworkDialogsCannotBeCancelledAndFinish() {
        // With these values stored, the screen opens the update dialog while it is being created.
        context.getSharedPreferences("extra_bt", Context.MODE_PRIVATE).edit()
                .putInt("last_version", 6).putString("update_url", "https://localhost/app.apk").apply();
        menu = menu(null);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Nueva actualización disponible",
                ((TextView) update.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        assertFalse(shadowOf(update).isCancelable());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is run until idle so that work posted by the click runs before the
        // started intent and finishing are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://localhost/app.apk", opened());
        assertTrue(menu.isFinishing());

        // Clearing extra_bt stops the update dialog from coming first, and with no active network
        // the next screen shows the offline dialog instead.
        context.getSharedPreferences("extra_bt", Context.MODE_PRIVATE).edit().clear().apply();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menu = menu(null);
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Es necesario tener conexión a internet",
                ((TextView) offline.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        assertFalse(shadowOf(offline).isCancelable());
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }

    private static List<Object> fields(Channel c) {
        // equals on these lists compares every getter, including isFav, which neither constructor
        // sets.
        return Arrays.asList(c.getId(), c.getName(), c.getUrl(), c.getImg(), c.getDesc(), c.getApi_id(), c.isFav(), c.getCateg());
    }

    @Test
    public void filesListOpensItsLayoutAndChannelsKeepEveryFieldInAnIntent() {
        Activity files = Robolectric.buildActivity(FilesListActivity.class).setup().get();
        ViewGroup content = files.findViewById(android.R.id.content);
        // The content view must hold exactly one child whose class is FrameLayout itself, not a
        // subclass.
        assertEquals(1, content.getChildCount());
        assertEquals(FrameLayout.class, content.getChildAt(0).getClass());

        // Each channel is built with a different constructor, and fav is also marked favourite, so
        // both constructors and the flag have to survive the parcel.
        Channel fav = new Channel("7", "Uno", "https://localhost/uno.m3u8", "https://localhost/uno.png", "Noticias", 3);
        fav.setFav(true);
        Channel movie = new Channel("8", "Dos", "https://localhost/dos.mp4", "https://localhost/dos.png", "Cine", "550");
        Intent intent = new Intent().putParcelableArrayListExtra("channels", new ArrayList<>(Arrays.asList(fav, movie)));
        Parcel parcel = Parcel.obtain();
        // Writing the Intent and reading it back forces each Channel through its Parcelable code;
        // setDataPosition(0) rewinds the parcel before it is read.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The extras class loader is set so that Channel can be found while the extras are read
        // back.
        received.setExtrasClassLoader(Channel.class.getClassLoader());
        ArrayList<Channel> channels = received.getParcelableArrayListExtra("channels");
        assertEquals(fields(fav), fields(channels.get(0)));
        assertEquals(fields(movie), fields(channels.get(1)));
    }
}
