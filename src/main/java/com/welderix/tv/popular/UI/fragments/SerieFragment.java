/*
 * Shows a list of series from a remote JSON endpoint, as a three-column grid or a vertical list.
 * onCreateView inflates the layout, and initViews creates two adapters over one shared channels
 * list and attaches one according to isLinear. The first view creation triggers fetchData, which
 * appends parsed rows to that list and notifies both adapters. The host calls in through the
 * TellMainFrag object from getFragInterface, and tapping a row opens SerieActivity with the row's
 * data and calls the host's showAd.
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
import com.welderix.tv.popular.UI.activities.SerieActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SerieFragment extends Fragment  implements ChannelsAdapter.OnItemClickListener{

    private View root;
    /**
     * Shared by both adapters and kept across view recreation; filled only by fetchData.
     */
    private List<Channel> channels = new ArrayList<>();
    private RecyclerView recyclerView;
    private ChannelsAdapter adapter;
    private App app;
    private LinearChannelAdapter linearAdapter;
    /**
     * isFetched keeps a rebuilt view from requesting again. isLinear remembers the chosen layout
     * for initViews.
     */
    private boolean isFetched,isLinear;
    private ProgressBar progressBar;
    /**
     * Assigned in onAttach; the attaching context must implement MainFragment.tellActivity, or the
     * cast fails.
     */
    private MainFragment.tellActivity mtellActivity;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mtellActivity = (MainFragment.tellActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_serie, container, false);

        initViews();

        // Only the first view creation of this instance fetches; later ones reuse the rows already
        // held in channels.
        if(!isFetched) {
            fetchData();
            isFetched = true;
        }else{
            // The data is already present, so the spinner is hidden immediately.
            progressBar.setVisibility(View.GONE);
        }


        return root;
    }


    private void fetchData(){
        // app is dereferenced without a check, so setApp must have run before the first
        // onCreateView.
        app.executorService.execute(() -> {
            // A new queue is built on the executor thread, which needs the fragment still attached
            // so getContext() is non-null.
            RequestQueue queue = Volley.newRequestQueue(getContext());
            StringRequest request = new StringRequest(Request.Method.GET,
                    "http://app.streaming.example/app/series",
                    s ->{

                        try {
                            JSONArray array = new JSONArray(s);
                            // only the first half of the returned rows is used
                            for(int i = 0;i<array.length()/2;i++){
                                JSONArray json = array.getJSONArray(i);
                                String apiId=json.getString(0);
                                // Fields by index: 0 is the id, also appended to the episodes URL;
                                // 1 is the name; 4 is appended to the image base; 2 is the fifth
                                // argument. Field 3 is not read.
                                Channel channel = new Channel(apiId,
                                        json.getString(1),
                                        "http://app.streaming.example/app/episodios/"+apiId,
                                        "https://image.tmdb.org/t/p/"+json.getString(4),
                                        json.getString(2));
                                channels.add(channel);
                            }

                            // Both adapters wrap the same list, so both must be told about the new
                            // rows.
                            adapter.notif();
                            linearAdapter.notif();
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    progressBar.setVisibility(View.GONE);
                                });
                            }


                        } catch (JSONException e) {
                            // Rows added before a parse error stay in channels, but the adapters
                            // are not notified and the spinner stays shown.
                            e.printStackTrace();
                        }



                    }, error->{
                        // A network error only hides the spinner; the list stays as it was.
                        progressBar.setVisibility(View.GONE);

            });
            // The queue is stopped after its single request finishes, so each fetch leaves no
            // running queue behind.
            queue.addRequestFinishedListener(finished -> queue.stop());
            queue.add(request);
        });
    }

    public void setApp(Application app){
        // Requires the Application to be an App instance.
        this.app = (App)app;

    }




    private void initViews() {
        recyclerView = root.findViewById(R.id.films_rv);
        progressBar = root.findViewById(R.id.progress);

        recyclerView.setHasFixedSize(true);

        // Each view creation builds fresh adapters over the existing list. The trailing argument
        // is 1 here and 0 in MoviesFragment.
        adapter = new ChannelsAdapter(getContext(), channels, this, 1);
        linearAdapter = new LinearChannelAdapter(getContext(),channels,1,this);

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
        // position indexes channels directly. The whole list goes along as a Parcelable ArrayList,
        // which works because channels is an ArrayList.
        Intent intent = new Intent(getContext(), SerieActivity.class);
        intent.putExtra("url",channels.get(position).getUrl());
        intent.putExtra("video_name",channels.get(position).getName());
        intent.putExtra("desc",channels.get(position).getDesc());
        intent.putExtra("video_img",channels.get(position).getImg());
        intent.putParcelableArrayListExtra("channels", (ArrayList<? extends Parcelable>) channels);
        startActivity(intent);
        mtellActivity.showAd();

    }

    @Override
    public void onLikeClick(int position) {
    }

    /**
     * Each call creates a new controller. Only setProgressVis, search, changeLayoutManager and
     * initLayout do anything.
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
                // Valid only after onCreateView has assigned progressBar.
                progressBar.setVisibility(vis);
            }

            @Override
            public void search(String query) {
                // Filters both adapters, because either may be attached when the layout is
                // switched.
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

                // Before the view exists, only the flag below is recorded, and initViews applies
                // it later.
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

                SerieFragment.this.isLinear=isLinear;
            }


            @Override
            public void initLayout(boolean isLinear) {
                // Stores the choice only; initViews applies it when the view is next created.
                SerieFragment.this.isLinear = isLinear;
            }

        };
    }



}
