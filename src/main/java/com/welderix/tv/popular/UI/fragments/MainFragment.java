/*
 * Lists TV channels in a grid or linear RecyclerView, and opens MainActivity for playback when one
 * is tapped. It loads channels either from an M3U playlist URL or from a fixed JSON endpoint. The
 * host activity drives it through the TellMainFrag object from getFragInterface and gets list
 * saves and favourite changes back through tellActivity. Both adapters share the channels list, so
 * each fetch clears it, fills it and notifies both. Requests made before onCreateView are
 * deferred. Favourites are matched by the string url + image + name and are placed at the front.
 */
package com.welderix.tv.popular.UI.fragments;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welderix.tv.adapters.ChannelsAdapter;
import com.welderix.tv.adapters.LinearChannelAdapter;
import com.welderix.tv.popular.App;
import com.welderix.tv.popular.Entities.Channel;
import com.welderix.tv.popular.Entities.Fav;
import com.welderix.tv.popular.Entities.File;
import com.welderix.tv.popular.R;
import com.welderix.tv.popular.UI.activities.ListsActivity;
import com.welderix.tv.popular.UI.activities.MainActivity;
import com.welderix.tv.popular.UI.activities.MenuActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the item and like click listener for both adapters.
 */
public class MainFragment extends Fragment implements ChannelsAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private ChannelsAdapter adapter;
    /**
     * Shared with both adapters and never reassigned; fetches only clear and refill it, so the
     * adapters keep seeing the current contents.
     */
    private List<Channel> channels = new ArrayList<>();
    /**
     * Replaced whole by setFavs; each Fav's getUrl holds the concatenated url + image + name key.
     */
    private List<Fav> favList = new ArrayList<>();
    private View root;
    private tellActivity mtellActivity;
    private LinearChannelAdapter linearAdapter;
    /**
     * isDone turns true once onCreateView has run. showEmpty keeps an empty-state request made
     * before the views existed, and fetchJS keeps a JSON fetch request made before then.
     */
    private boolean isLinear, isDone, showEmpty, fetchJS;
    private App app;
    private ProgressBar progressBar;
    private LinearLayout empty;
    private TextView errorTv;
    /**
     * Column count in grid mode: 2 by default, 3 after setGridAdapterJSON.
     */
    private int gridCount = 2;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement tellActivity, or this cast throws ClassCastException on
        // attach.
        mtellActivity = (tellActivity) context;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_main, container, false);
        // initViews builds new adapters each time the view is created, both over the same channels
        // list.
        initViews();
        // A deferred JSON fetch runs now and its flag is cleared. Otherwise channels already
        // loaded are bound again with the layout isLinear chooses. With no channels and no pending
        // fetch, no adapter is set here.
        if (fetchJS)
        {
            fetchDataJSON(false, -1);
            fetchJS = false;
        }
        else
        if (channels.size() != 0) {

            progressBar.setVisibility(View.GONE);

            if (isLinear) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(linearAdapter);
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), gridCount, GridLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(adapter);
            }
        }
        // From here on, startFetchingData fetches right away instead of deferring.
        isDone = true;
        // Shows an empty state that was requested before the views existed.
        if (showEmpty) empty.setVisibility(View.VISIBLE);
        return root;
    }

    private void initViews() {
        recyclerView = root.findViewById(R.id.menu_rv);
        progressBar = root.findViewById(R.id.progress);
        recyclerView.setHasFixedSize(true);
        empty = root.findViewById(R.id.empty_layout);
        errorTv = root.findViewById(R.id.err_tv);
        adapter = new ChannelsAdapter(getContext(), channels, this);
        linearAdapter = new LinearChannelAdapter(getContext(), channels, true, this);
        Button openFacebook = root.findViewById(R.id.open_fb_page);
        openFacebook.setOnClickListener(view -> MenuActivity.openFacebook(getContext()));
        Button openListsBtn = root.findViewById(R.id.open_list_activity);
        openListsBtn.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), ListsActivity.class);
            intent.putExtra("show_dialog", true);
            startActivity(intent);
        });
    }


    /**
     * Clears the list and shows progress on the caller's thread, then resolves redirects on App's
     * executor. A direct video file becomes a single channel. Any other URL is downloaded and
     * parsed as an M3U playlist. When isFromFav is set and at least one channel was parsed, the
     * list is handed to the activity through saveFile under the given title.
     */
    private void fetchData(String url, boolean isFromFav, String title) {
        progressBar.setVisibility(View.VISIBLE);
        errorTv.setVisibility(View.GONE);
        channels.clear();
        adapter.notif();
        linearAdapter.notif();

        app.executorService.execute(() -> {
            String redirectUrl = MenuActivity.getRedirectUrl(url);
            // The resolved URL is lower-cased before the check, so ".MKV" matches too. The channel
            // still keeps the original url.
            if (redirectUrl.toLowerCase().endsWith(".mp4") || redirectUrl.toLowerCase().endsWith(".avi") || redirectUrl.toLowerCase().endsWith(".mkv")) {

                // The slice drops the slash and a 4-character extension: ".../Movie.mkv" gives
                // "Movie.mkv", then "Movie".
                String movName = redirectUrl.substring(redirectUrl.lastIndexOf('/') + 1);
                // The name drops the last four characters, which covers the dot and a three-letter
                // extension.
                Channel channel = new Channel(movName.substring(0, movName.length() - 4), url, "", "Información no disponible", false);
                getActivity().runOnUiThread(() -> {
                    channels.add(channel);
                    adapter.notif();
                    progressBar.setVisibility(View.GONE);
                    linearAdapter.notif();
                });

            } else {
                String url2 = url;
                if (url2.startsWith("http://"))
                    url2 = "https" + url2.substring(4);
                String finalUrl = url2;
                RequestQueue mRequestQueue = Volley.newRequestQueue(getContext());
                mRequestQueue.addRequestFinishedListener(finished -> mRequestQueue.stop());
                StringRequest mStringRequest = new StringRequest(Request.Method.GET, finalUrl, s -> {
                    // M3U playlist: channel name after the last comma of #EXTINF, stream URL on the next line
                    Scanner scanner = new Scanner(s);
                    while (scanner.hasNextLine()) {
                        String line = scanner.nextLine();
                        // Only entries with duration -1 are read. The next line is then taken as
                        // the stream URL; an #EXTINF on the last line ends the list.
                        if (line.trim().startsWith("#EXTINF:-1")) {
                            String name = line.substring(line.lastIndexOf(',') + 1).trim();
                            // The line is split on spaces, and index 0, the "#EXTINF:-1" token, is
                            // skipped. Only the first tvg-logo token is used.
                            String[] split = line.split(" ");
                            String imgUrl = "";
                            for (int i = 1; i < split.length; i++) {
                                if (split[i].startsWith("tvg-logo")) {
                                    String toSub = split[i];
                                    imgUrl = toSub.substring(10, toSub.length() - 1);
                                    break;
                                }
                            }
                            if (imgUrl.startsWith("http://")) {
                                imgUrl = "https" + imgUrl.substring(4);
                            }
                            if (!scanner.hasNextLine()) break;
                            line = scanner.nextLine();
                            line = line.trim();
                            Channel channel;
                            // The favourite key is url + logo + name. Favourites are inserted at
                            // index 0, so they end up before the others in reverse playlist order.
                            // Example: favourites A and C with B between them give C, A, B.
                            if (!isFav(line + imgUrl + name)) {
                                channel = new Channel(name, line, imgUrl, "Información no disponible", false);
                                channels.add(channel);
                            } else {
                                channel = new Channel(name, line, imgUrl, "Información no disponible", true);
                                channels.add(0, channel);
                            }
                        }
                    }
                    // The URL saved is finalUrl, which has already been upgraded to https.
                    if (isFromFav && channels.size() > 0)
                        mtellActivity.saveFile(new File(title, finalUrl, false));
                    getActivity().runOnUiThread(() -> {
                        adapter.notif();
                        progressBar.setVisibility(View.GONE);
                        linearAdapter.notif();
                    });
                }, error -> {
                    // On error the list stays empty, as it was cleared before the request.
                    getActivity().runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        errorTv.setVisibility(View.VISIBLE);
                    });
                });
                mRequestQueue.add(mStringRequest);
            }
        });
    }


    /**
     * Linear scan comparing each Fav's getUrl with the key; an empty favList gives false.
     */
    private boolean isFav(String s) {
        for (Fav f : favList) {

            if (f.getUrl().equals(s)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Each call returns a new object, but all of them act on this fragment's fields.
     */
    public MenuActivity.TellMainFrag getFragInterface() {

        return new MenuActivity.TellMainFrag() {

            @Override
            public void setProgressVis(int vis) {
                // progressBar is null until onCreateView runs, so calls made earlier are ignored.
                if (progressBar != null)
                    progressBar.setVisibility(vis);

            }

            @Override
            public void search(String s) {
                // Both adapters are filtered, since either may be shown after a layout switch.
                adapter.filter(s);
                linearAdapter.filter(s);
            }

            @Override
            public void initLayout(boolean isLinear) {

            }

            @Override
            public void changeLayoutManager(boolean isLinear) {
                // Stored so that onCreateView restores the same layout when the view is recreated.
                MainFragment.this.isLinear = isLinear;
                if (isLinear) {

                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    recyclerView.setAdapter(linearAdapter);
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), gridCount, GridLayoutManager.VERTICAL, false));
                    recyclerView.setAdapter(adapter);
                }


            }

            @Override
            public void setEmpty(int vis) {
                if (empty != null) {
                    empty.setVisibility(vis);

                } else {
                    // Before the views exist only a VISIBLE request is remembered, and
                    // onCreateView replays it.
                    showEmpty = vis == View.VISIBLE;
                }
            }

            @Override
            public void setFavs(List<Fav> favs) {
                // Channels already listed keep their fav flags until the next fetch recomputes
                // them.
                favList = favs;


            }

            @Override
            public void startFetchingData(String url, boolean isFav, String title) {
                // If the views are not ready yet, the request is made again every 300 ms until
                // they are.
                if (isDone) fetchData(url, isFav, title);
                else {
                    // The no-argument Handler uses the calling thread's Looper, so this must be
                    // called from a Looper thread.
                    Handler handler = new Handler();
                    handler.postDelayed(()-> {
                        startFetchingData(url, isFav, title);
                    }, 300);
                }
            }

            @Override
            public void startFetchingData() {
                if (isDone) fetchDataJSON(false, -1);
                else {
                    // The JSON fetch is deferred to onCreateView through this flag instead of
                    // being polled.
                    fetchJS = true;
                }
            }

            @Override
            public void setGridAdapterJSON() {
                gridCount = 3;
                // The new adapter is not set on the RecyclerView here; changeLayoutManager
                // attaches it when the grid is next chosen.
                adapter = new ChannelsAdapter(getContext(), channels, MainFragment.this, -1);
            }

            @Override
            public void setCateg(int index) {

                // Reloads the whole list, then applies the category index to both adapters once
                // the data arrives.
                fetchDataJSON(true, index);
            }


        };

    }

    /**
     * Shows progress, then posts to the main thread with a delay of 500 ms for a category change
     * and 0 otherwise. That posted step clears the list and runs the GET on App's executor. On
     * success the "tv" rows fill channels, first-run defaults and the "categorias" menu are
     * stored, and the optional category is applied. On failure progress is hidden and the error
     * text is shown.
     */
    private void fetchDataJSON(boolean isFromCategory, int position) {
        progressBar.setVisibility(View.VISIBLE);
        errorTv.setVisibility(View.GONE);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
        channels.clear();
        adapter.notif();
        linearAdapter.notif();
        app.executorService.execute(() -> {
            // getActivity is null once the fragment is detached, so the UI update is skipped then.
            if (getActivity() != null)
                getActivity().runOnUiThread(()->{
                    progressBar.setVisibility(View.VISIBLE);
                });
            RequestQueue mRequestQueue = Volley.newRequestQueue(getContext());
            mRequestQueue.addRequestFinishedListener(finished -> mRequestQueue.stop());
            StringRequest mStringRequest = new StringRequest(Request.Method.GET, "https://app.tvstream.example/app/tv", s -> {
                try {
                    JSONObject object = new JSONObject(s);
                    // Each "tv" element is an array read at indexes 0 to 4 and 7.
                    JSONArray jsonArray = object.getJSONArray("tv");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONArray chanArray = jsonArray.getJSONArray(i);
                        // Index 3 is appended to the stream base path, and an empty index 4 is
                        // replaced by "Información no disponible". Index 7 goes through string
                        // concatenation before parsing, so both 5 and "5" give 5.
                        Channel channel = new Channel(chanArray.getString(0), chanArray.getString(1), "https://app.tvstream.example/stream/" + chanArray.getString(3), chanArray.getString(2), (chanArray.getString(4)).equals("") ? "Información no disponible" : chanArray.getString(4), Integer.parseInt(chanArray.get(7) + ""));

                        // Same favourite key and front placement as the playlist parser, so
                        // favourites come first in reverse order.
                        if (isFav(channel.getUrl() + channel.getImg() + channel.getName())) {
                            channel.setFav(true);
                            channels.add(0, channel);
                        } else {
                            channel.setFav(false);
                            channels.add(channel);
                        }

                    }
                    SharedPreferences prefs = getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                    // Runs only on the first successful load. It saves a default list entry
                    // through the activity and records it as the default, and is_activated keeps
                    // it from running again.
                    if (!prefs.getBoolean("is_activated", false)) {
                        mtellActivity.saveFile(new File(getString(R.string.app_name).toUpperCase(), "burmapro", true));
                        prefs.edit().putBoolean("is_activated", true).putBoolean("is_default_set", true).putString("default_title", getString(R.string.app_name).toUpperCase()).putString("default_url", "burmapro").apply();
                    }
                    // Stored again on each successful load. A response without "categorias" ends
                    // in the catch, after the channels are already in the list.
                    prefs.edit().putString("tvs_menu", object.getJSONArray("categorias").toString()).apply();

                    adapter.notif();
                    linearAdapter.notif();
                    if (getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        // The category is applied only after the full list has been loaded.
                        if (isFromCategory) {
                            adapter.setCateg(position);
                            linearAdapter.setCateg(position);
                        }
                    progressBar.setVisibility(View.GONE);
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Channels parsed before the error stay in the list.
                    progressBar.setVisibility(View.GONE);
                    errorTv.setVisibility(View.VISIBLE);
                }


            }, error -> {
                progressBar.setVisibility(View.GONE);
                errorTv.setVisibility(View.VISIBLE);
            });
            mRequestQueue.add(mStringRequest);
        });
        },isFromCategory ? 500 : 0);
    }

    @Override
    public void onItemClick(int pos) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("url", channels.get(pos).getUrl());
        intent.putExtra("video_name", channels.get(pos).getName());
        intent.putExtra("video_img", channels.get(pos).getImg());
        intent.putExtra("desc", channels.get(pos).getDesc());
        // The list passed on is capped at 800. With 1200 channels, a copy of the first 800 is
        // sent, and with 799 the list itself is passed.
        if (channels.size() < 800)
        intent.putParcelableArrayListExtra("channels", (ArrayList<? extends Parcelable>) channels);
        else
        intent.putParcelableArrayListExtra("channels", new ArrayList<>(channels.subList(0, 800)));
        startActivity(intent);
    }

    @Override
    public void onLikeClick(int pos) {
        // Unfavouriting deletes the first Fav whose key matches and clears the flag. The channel
        // stays at pos and is redrawn in both adapters.
        if (channels.get(pos).isFav()) {
            for (Fav f : favList) {
                if (f.getUrl().equals(channels.get(pos).getUrl() + channels.get(pos).getImg() + channels.get(pos).getName())) {
                    mtellActivity.deleteFav(f);

                    Channel channel = channels.get(pos);
                    channel.setFav(false);
                    channels.remove(pos);
                    channels.add(pos, channel);
                    adapter.notifyItemChanged(pos);
                    linearAdapter.notifyItemChanged(pos);

                    break;
                }
            }
        } else {
            // The new Fav uses the same url + image + name key. The channel stays at pos until the
            // next fetch moves favourites to the front.
            mtellActivity.saveFav(new Fav(channels.get(pos).getUrl() + channels.get(pos).getImg() + channels.get(pos).getName()));
            Channel channel = channels.get(pos);
            channel.setFav(true);
            channels.remove(pos);
            channels.add(pos, channel);
            adapter.notifyItemChanged(pos);
            linearAdapter.notifyItemChanged(pos);

        }

    }

    /**
     * Must be called before any fetch, which runs on this App's executor; the Application must be
     * an App.
     */
    public void setApp(Application application) {
        app = (App) application;
    }

    /**
     * Callbacks the host activity implements. saveFile stores a loaded list, and saveFav and
     * deleteFav change favourites; showAd is not called in this fragment.
     */
    public interface tellActivity {
        void saveFile(File file);

        void saveFav(Fav fav);

        void deleteFav(Fav fav);

        void showAd();
    }

}
