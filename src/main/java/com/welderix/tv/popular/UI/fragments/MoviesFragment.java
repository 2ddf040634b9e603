/*
 * Shows a list of movies from a remote JSON endpoint, either as a three-column grid or as a
 * vertical list. onCreateView inflates the layout, and initViews builds both adapters over the one
 * shared channels list and attaches the one that isLinear selects. On the first view creation,
 * fetchData parses the response into Channel objects, appends them to that list and notifies both
 * adapters. The host activity drives search, spinner visibility and layout switching through the
 * TellMainFrag object from getFragInterface, and receives showAd calls. setApp must run before the
 * first onCreateView, because fetching uses the App's executorService.
 */
package com.welderix.tv.popular.UI.fragments;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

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
import com.welderix.tv.popular.R;
import com.welderix.tv.popular.UI.activities.MenuActivity;
import com.welderix.tv.popular.UI.activities.MovieActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MoviesFragment extends Fragment implements ChannelsAdapter.OnItemClickListener{

    /**
     * Set in onAttach, so the attaching context must implement MainFragment.tellActivity or the
     * cast throws ClassCastException.
     */
    private MainFragment.tellActivity mtellActivity;
    private View root;
    private RecyclerView recyclerView;
    /**
     * Single backing list shared by both adapters; fetchData appends to it and onItemClick indexes
     * into it, and it outlives view recreation because the fragment instance keeps it.
     */
    private List<Channel> channels = new ArrayList<>();
    private ChannelsAdapter adapter;
    private App app;
    private LinearChannelAdapter linearAdapter;
    /**
     * Kept on the instance rather than the view, so a rebuilt view reuses the already filled list
     * instead of requesting again.
     */
    private boolean isFetched;
    /**
     * Read by initViews, so a layout chosen through changeLayoutManager or initLayout is applied
     * again whenever the view is recreated.
     */
    private boolean isLinear;
    private ProgressBar progressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mtellActivity = (MainFragment.tellActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_movies, container, false);

        initViews();

        // isFetched becomes true whether or not fetchData issued a request; fetchData does nothing
        // while app is null.
        if(!isFetched) {
            fetchData();
            isFetched = true;
        }else{
            // The rows are already in channels from an earlier view, so the spinner is hidden at
            // once.
            progressBar.setVisibility(View.GONE);
        }

        return root;
    }



    private void fetchData(){
        if(app != null){
            // A new RequestQueue is built on the executor thread for each fetch, so getContext()
            // must still be non-null there, which means the fragment must still be attached.
            app.executorService.execute(() -> {
                RequestQueue queue = Volley.newRequestQueue(getContext());
                StringRequest request = new StringRequest(Request.Method.GET,
                        "http://app.streaming.example/app/peliculas",
                        s ->{
                            try {
                                // response is an array of groups, each an array of movie rows
                                JSONArray array = new JSONArray(s);
                                for(int i = 0;i<array.length();i++){
                                    JSONArray group = array.getJSONArray(i);
                                    for(int j = 0;j<group.length();j++){
                                        JSONArray json = group.getJSONArray(j);
                                        String apiId=json.getString(0);
                                        // Row fields by index: 0 is the id, also appended to the
                                        // movie URL; 1 is the name; 2, minus its first five
                                        // characters, is appended to the image base; 4, 3 and 6
                                        // form the description, so "A", "B", "C" give "A B", a
                                        // newline, then "C"; 5 is the last argument. A field 2
                                        // shorter than five characters throws
                                        // StringIndexOutOfBoundsException, which the JSONException
                                        // handler does not catch.
                                        Channel channel = new Channel(apiId,
                                                json.getString(1),
                                                "http://app.streaming.example/app/movie/"+apiId,
                                                "https://image.tmdb.org/t/p/w200/"+json.getString(2).substring(5),
                                                json.getString(4)+" "+json.getString(3)+"\n"+json.getString(6),
                                                json.getString(5));

                                        channels.add(channel);

                                    }
                                }

                                // Both adapters wrap the same list, so both are notified whichever
                                // one the RecyclerView currently shows.
                                adapter.notif();
                                linearAdapter.notif();

                                if(getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        progressBar.setVisibility(View.GONE);
                                    });
                                }

                            } catch (JSONException e) {
                                // Rows parsed before the error stay in channels, but no adapter is
                                // notified and the spinner stays visible.
                                e.printStackTrace();
                            }
                        }, error->{
                            // On a network error nothing is added and only the spinner is hidden.
                            progressBar.setVisibility(View.GONE);

                });
                // This queue serves one request, so it is stopped once that request finishes and
                // its threads do not stay running.
                queue.addRequestFinishedListener(finished -> queue.stop());
                queue.add(request);
            });
        }
    }

    /**
     * The cast requires the Application to be an App.
     */
    public void setApp(Application app){
        this.app = (App)app;

    }



    private void initViews() {
        recyclerView = root.findViewById(R.id.films_rv);
        progressBar = root.findViewById(R.id.progress);


        recyclerView.setHasFixedSize(true);

        // Both adapters are rebuilt on each view creation over the same channels list. The
        // trailing argument is 0 here and 1 in SerieFragment.
        adapter = new ChannelsAdapter(getContext(), channels, this, 0);
        linearAdapter = new LinearChannelAdapter(getContext(),channels,0,this);

        if(isLinear){
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
            recyclerView.setAdapter(linearAdapter);
        }
        else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }



    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getContext(), MovieActivity.class);
        // position indexes channels directly. The whole list is also passed as a Parcelable
        // ArrayList, which the cast allows because channels is created as an ArrayList. showAd is
        // called after the activity has been started.
        intent.putExtra("url",channels.get(position).getUrl());
        intent.putExtra("video_name",channels.get(position).getName());
        intent.putExtra("video_img",channels.get(position).getImg());
        intent.putExtra("api_id",channels.get(position).getApi_id());
        intent.putExtra("desc",channels.get(position).getDesc());
        intent.putParcelableArrayListExtra("channels", (ArrayList<? extends Parcelable>) channels);
        startActivity(intent);
        mtellActivity.showAd();
    }

    @Override
    public void onLikeClick(int position) {

    }

    /**
     * Returns a new anonymous controller on each call. Only setProgressVis, search,
     * changeLayoutManager and initLayout have bodies.
     */
    public MenuActivity.TellMainFrag getFragInterface(){

        return new MenuActivity.TellMainFrag() {
            @Override
            public void startFetchingData(String url, boolean newOne, String title) {

            }

            @Override
            public void startFetchingData() {

            }

            @Override
            public void setFavs(List<Fav> list) {

            }

            @Override
            public void setProgressVis(int vis) {
                // progressBar is null until onCreateView has run, so callers must wait for the
                // view.
                progressBar.setVisibility(vis);
            }

            @Override
            public void search(String query) {
                // Both adapters are filtered, since either one may be attached now or later.
                adapter.filter(query);
                linearAdapter.filter(query);
            }

            @Override
            public void setCateg(int categPos) {

            }

            @Override
            public void setEmpty(int empty) {

            }

            @Override
            public void setGridAdapterJSON() {

            }

            @Override
            public void changeLayoutManager(boolean isLinear) {

                // Without a view, only the flag is stored, and initViews applies it at the next
                // view creation.
                if (recyclerView != null) {

                    if (isLinear) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
                        recyclerView.setAdapter(linearAdapter);
                    }
                    else {
                        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
                        recyclerView.setAdapter(adapter);
                    }
                }

                MoviesFragment.this.isLinear=isLinear;

            }

            @Override
            public void initLayout(boolean isLinear) {

                // Stores the preference only; it takes effect the next time initViews runs.
                MoviesFragment.this.isLinear = isLinear;

            }

        };
    }



}
