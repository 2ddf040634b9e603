/*
 * Shows the saved M3U lists from FilesViewModel and hands the chosen one to MenuActivity. Each
 * list the database's LiveData delivers replaces both the local files list and the adapter's data,
 * so a position from an adapter callback indexes the same rows the user sees. Choosing a list
 * records it as the default in the database and in the app_prefs preferences, then opens it and
 * closes this screen. Adding a list only opens its URL with new_one set, and a long press deletes
 * the row, after which the posted LiveData redraws the list.
 */
package com.welderix.tv.popular.UI.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welderix.tv.adapters.FilesAdapter;
import com.welderix.tv.popular.Entities.File;
import com.welderix.tv.popular.R;
import com.welderix.tv.popular.database.FilesViewModel;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved M3U lists. A tap or the radio makes a list the default one and opens it, a long press
 * deletes it. With the extra show_dialog the dialog that adds a list opens at once.
 */
public class ListsActivity extends AppCompatActivity implements FilesAdapter.OnItemClickListner {
    private FilesViewModel viewModel;
    /**
     * Replaced wholesale by each LiveData delivery; the adapter starts empty, so no callback can
     * ask for a position before the first delivery fills it.
     */
    private List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lists);
        RecyclerView recyclerView = findViewById(R.id.lists_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        FilesAdapter adapter = new FilesAdapter(new ArrayList<>(), this, this);
        recyclerView.setAdapter(adapter);
        // The AndroidViewModelFactory is needed because FilesViewModel's constructor takes the
        // Application, through which it reaches App's single database.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(FilesViewModel.class);
        // The observer gets data without any user action: AppDatabase's constructor queues an
        // empty write that reads both tables and posts them.
        viewModel.getAllFiles().observe(this, list -> {
            files = list;
            adapter.swapData(list);
        });
        // Defaults to false, so a plain start shows only the list.
        if (getIntent().getBooleanExtra("show_dialog", false)) {
            showAddDialog();
        }
    }

    private void showAddDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_add_list, null);
        EditText title = view.findViewById(R.id.list_title);
        EditText url = view.findViewById(R.id.list_url);
        new AlertDialog.Builder(this)
                .setTitle("Agregar lista")
                .setView(view)
                .setPositiveButton("Agregar", (dialog, which) -> {
                    // A blank or all-space URL closes the dialog with nothing opened; a blank
                    // title is still passed on.
                    if (!url.getText().toString().trim().equals("")) {
                        // Nothing is written to the database here; the trimmed URL and title go to
                        // MenuActivity with new_one true.
                        open(url.getText().toString().trim(), title.getText().toString().trim(), true);
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    private void open(String url, String title, boolean newOne) {
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("new_one", newOne);
        // CLEAR_TOP closes any activities above an existing MenuActivity in the task, and finish()
        // removes this screen, so Back does not return to the lists.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Shared by tap and radio: the database marks this link selected, app_prefs gets default_url,
     * default_title and is_default_set, then the list opens with new_one false. apply() saves the
     * preferences asynchronously.
     */
    private void choose(int position) {
        File file = files.get(position);
        viewModel.select(file);
        getSharedPreferences("app_prefs", MODE_PRIVATE).edit()
                .putString("default_url", file.getLink())
                .putString("default_title", file.getTitle())
                .putBoolean("is_default_set", true)
                .apply();
        open(file.getLink(), file.getTitle(), false);
    }

    @Override
    public void OnItemClick(int position) {
        choose(position);
    }

    @Override
    public void onCheckChange(int position) {
        choose(position);
    }

    @Override
    public void onLongClick(int position) {
        // Deletes by link; the row disappears when the database posts the new list.
        viewModel.delete(files.get(position));
    }

    /**
     * Hands a loaded native ad to the view that shows it.
     */
    public static void mapAdViewToLayout(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        adView.setNativeAd(ad);
    }
}
