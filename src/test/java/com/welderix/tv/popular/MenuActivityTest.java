/*
 * Checks MenuActivity's first start when no list URL or default list is given. The empty-state
 * layout shows, the progress view is hidden, and the drawer lists its groups in a fixed order.
 */
package com.welderix.tv.popular;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welderix.tv.popular.UI.activities.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void firstStartShowsEmptyStateAndDrawer() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Runs the posted start-up work, so the visibilities reflect the finished start.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        ExpandableListView drawer = activity.findViewById(R.id.expanded_menu_theme);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Inflates each group view straight from the adapter with no convertView, so the check
            // does not depend on the drawer having laid out its children.
            View group = adapter.getGroupView(i, false, null, drawer);
            groups.add(((TextView) group.findViewById(R.id.menu_name)).getText().toString());
        }
        assertEquals(Arrays.asList("List M3U", "Temas", "Configuracion", "Privacidad", "Facebook", "Instagram", "Telegram"), groups);
    }
}
