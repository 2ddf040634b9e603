package com.welderix.tv.popular;

import static com.welderix.tv.popular.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welderix.tv.popular.UI.activities.ListsActivity;
import com.welderix.tv.popular.UI.activities.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class M3uListsTest {
    static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"uno\" tvg-logo=\"http://localhost/uno.png\" group-title=\"A\",Canal Uno\n"
            + "https://localhost/uno.m3u8\n"
            + "#EXTINF:-1 tvg-logo=\"https://localhost/dos.png\" group-title=\"B\",Noticias, Dos\n"
            + "https://localhost/dos.m3u8\n";

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static MenuActivity addList(String title, String url) {
        Intent show = new Intent(Intent.ACTION_MAIN).putExtra("show_dialog", true);
        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class, show).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.list_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.list_url)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(lists).getNextStartedActivity();
        return Robolectric.buildActivity(MenuActivity.class, open).setup().get();
    }

    @Test
    public void addedListShowsItsChannelsAndIsSaved() {
        LocalServer.serve("/tv.m3u", PLAYLIST);
        MenuActivity menu = addList("Mi lista", "http://localhost/tv.m3u");
        RecyclerView channels = menu.findViewById(R.id.menu_rv);
        await(() -> channels.getChildCount() == 2);
        assertEquals(Arrays.asList("Canal Uno", "Dos"), texts(channels, R.id.channel_name));

        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class).setup().get();
        RecyclerView saved = lists.findViewById(R.id.lists_rv);
        await(() -> saved.getChildCount() == 1);
        assertEquals(Arrays.asList("Mi lista"), texts(saved, R.id.file_title));
        assertEquals(Arrays.asList("https://localhost/tv.m3u"), texts(saved, R.id.file_link));
    }
}
