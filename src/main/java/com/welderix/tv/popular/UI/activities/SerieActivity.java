/*
 * Shows one series: its image, description and title come from intent extras, and its episode list
 * comes from JSON fetched with Volley from the intent's "url". fetchData parses the response into
 * Channel entries in the episodes list, which SeriesAdapter shares and displays. init must run
 * first, because it creates that list and the adapter. Tapping an episode opens MainActivity with
 * that episode's URL and name, the series image and description, and the whole episode list.
 */
package com.welderix.tv.popular.UI.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.welderix.tv.adapters.SeriesAdapter;
import com.welderix.tv.popular.App;
import com.welderix.tv.popular.Entities.Channel;
import com.welderix.tv.popular.R;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row taps from SeriesAdapter through its OnItemClick callback.
 */
public class SerieActivity extends AppCompatActivity implements SeriesAdapter.OnItemClick {

    private TextView title, seas, tot_ep, des;
    private RecyclerView recyclerView;
    private ImageView imageView;
    private SeriesAdapter adapter;
    private List<Channel> episodes;
    /**
     * Copied from the intent extras, then reused for every episode entry and passed on when an
     * episode is opened.
     */
    private String desc, img, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme = MenuActivity.getThemeById(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "0")));
        getTheme().applyStyle(theme, true);
        setContentView(R.layout.activity_serie);

        Intent intent = getIntent();
        // Must come before the view setters below, which use the views it looks up.
        init();
        img = intent.getStringExtra("video_img");
        desc = intent.getStringExtra("desc");
        des.setText(desc);
        Glide.with(this).load(img).into(imageView);
        name = intent.getStringExtra("video_name");
        title.setText(name);
        // Called after name and img are set, since the parser puts both into each episode.
        fetchData(intent.getStringExtra("url"));

    }

    /**
     * The request is built on App's executor. Its queue is created per call and stopped once its
     * single request finishes. Volley delivers the response and error callbacks on the main
     * thread, so the list and adapter are changed there.
     */
    private void fetchData(String url) {
        ((App) getApplication()).executorService.execute(() -> {
            RequestQueue mRequestQueue = Volley.newRequestQueue(this);
            mRequestQueue.addRequestFinishedListener(finished -> mRequestQueue.stop());
            StringRequest mStringRequest = new StringRequest(Request.Method.GET, url, response -> {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The single top-level key is the season number
                    String keyName = obj.keys().next();
                    // Only the first key is used. An empty object has no key, and next() then
                    // throws NoSuchElementException, caught below with JSONException.
                    JSONArray array = obj.getJSONArray(keyName);
                    runOnUiThread(() -> {
                        // Example: key "2" and a ten-element array show "Temporada 2" and "(10
                        // Episodios )".
                        seas.setText("Temporada " + keyName);
                        tot_ep.setText("(" + array.length() + " Episodios )");
                    });
                    for (int i = 0; i < array.length(); i++) {
                        // Each episode is an array of at least four strings. A shorter one raises
                        // JSONException, which stops the loop and keeps the episodes added so far.
                        JSONArray chanArray = array.getJSONArray(i);
                        // Label example: name "Show", [3]="2", [2]="5" gives "Show 2x05". A single
                        // digit gets a leading zero, so [2]="12" gives "Show 2x12".
                        Channel channel = new Channel(chanArray.getString(0), name + " " + chanArray.getString(3) + (chanArray.getString(2).length() < 2 ? "x0" : "x") + chanArray.getString(2), chanArray.getString(1), img, desc);
                        episodes.add(channel);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException | NoSuchElementException e) {
                    e.printStackTrace();
                    // The refresh here still shows any episodes added before the failure.
                    adapter.notifyDataSetChanged();
                }
            }, error -> {
                // On a network or HTTP error only the toast appears and the list stays empty.
                Toast.makeText(this, "Es necesario tener conexión a internet", Toast.LENGTH_SHORT).show();

            });
            mRequestQueue.add(mStringRequest);
        });
    }

    private void init() {
        imageView = findViewById(R.id.bg_img);
        title = findViewById(R.id.title_film);
        des = findViewById(R.id.desc_tv);
        seas = findViewById(R.id.season_tv);
        tot_ep = findViewById(R.id.tot_ep);
        recyclerView = findViewById(R.id.rv_serie);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        episodes = new ArrayList<>();
        // The adapter holds this same list instance, so adding to episodes and then notifying
        // updates the screen.
        adapter = new SeriesAdapter(this, episodes, this);
        recyclerView.setAdapter(adapter);

    }


    public void finishActivity(View view) {
        onBackPressed();
    }

    @Override
    public void onItemClick(int pos) {
        Intent intent = new Intent(this, MainActivity.class);
        // pos indexes episodes directly, because the adapter shows that same list.
        intent.putExtra("url", episodes.get(pos).getUrl());
        intent.putExtra("video_name", episodes.get(pos).getName());
        intent.putExtra("desc", desc);
        intent.putExtra("video_img", img);
        // The cast holds because init creates episodes as an ArrayList.
        intent.putParcelableArrayListExtra("channels", (ArrayList<? extends Parcelable>) episodes);
        startActivity(intent);

    }
}
