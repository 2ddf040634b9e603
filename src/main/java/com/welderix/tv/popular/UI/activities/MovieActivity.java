/*
 * Detail screen for one movie. It applies the saved theme, loads a native ad while ads_limit is in
 * the past, and makes two network requests: fetchData reads the playable url and description from
 * the url extra, and fetchImg reads backdrop images for the api_id extra. Both buttons depend on
 * fetchData having set url. Watch opens MainActivity with that url and the image chosen by
 * fetchImg, download hands the url to any app that can view it, and both show a toast instead
 * until the url has arrived.
 */
package com.welderix.tv.popular.UI.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.welderix.tv.adapters.ImgAdapter;
import com.welderix.tv.popular.App;
import com.welderix.tv.popular.R;
import com.welderix.tv.popular.utils.Provider;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieActivity extends AppCompatActivity {

    private TextView title, desc;
    private List<String>imgList;
    private ImageView imageView;
    private RecyclerView recyclerView;
    private ImgAdapter adapter;
    private String img, url, des;
    private Button bt;
    private Button down_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme preference is stored as a string index that MenuActivity.getThemeById maps to
        // a style; it is applied before setContentView so that the inflated layout uses it.
        int themeId = MenuActivity.getThemeById(Integer.parseInt(preferences.getString("theme", "0")));
        getTheme().applyStyle(themeId, true);
        setContentView(R.layout.activity_movie);
        Intent intent = getIntent();
        SharedPreferences sharedPreferences = getSharedPreferences("app_prefs", MODE_PRIVATE);
        if(sharedPreferences.getLong("ads_limit", -1) < Calendar.getInstance().getTime().getTime()){
            initAds();
        }

        bt = findViewById(R.id.watch_bt);
        down_bt = findViewById(R.id.download_bt);
        imageView = findViewById(R.id.bg_img);
        desc = findViewById(R.id.film_desc);
        title = findViewById(R.id.title_film);
        recyclerView = findViewById(R.id.rv_movie);
        recyclerView.setHasFixedSize(true);
        imgList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is given imgList itself, so fetchImg fills that same list and afterwards
        // only needs notifyDataSetChanged.
        adapter = new ImgAdapter(this, imgList);
        recyclerView.setAdapter(adapter);
        title.setText(intent.getStringExtra("video_name"));
        fetchData(intent.getStringExtra("url"));
        fetchImg("https://api.themoviedb.org/3/movie/"+intent.getStringExtra("api_id")+"/images?api_key=YOUR_TMDB_API_KEY");
        // url stays null until fetchData succeeds, so a pending or failed request shows the
        // connection toast.
        bt.setOnClickListener(v -> {
            if(url != null){
                Intent intent1 = new Intent(MovieActivity.this, MainActivity.class);
                intent1.putExtra("url", url);
                intent1.putExtra("video_name", getIntent().getStringExtra("video_name"));
                intent1.putExtra("desc", getIntent().getStringExtra("desc"));
                intent1.putExtra("video_img", img);
                startActivity(intent1);
            }else{
                Toast.makeText(this, "Es necesario tener conexión a internet", Toast.LENGTH_SHORT).show();
            }
        });
        down_bt.setOnClickListener(v -> {
            if(url != null){
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse(url));
                startActivity(intent1);
            }else{
                Toast.makeText(this, "Es necesario tener conexión a internet", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Expects JSON in which urls is an array of arrays and info is an array. The first entry of
     * the first inner array becomes the play url, info index 1 becomes the description, and an
     * empty description is replaced by placeholder text. Parse errors are only logged and leave
     * url null, and network errors are ignored.
     */
    private void fetchData(String url){
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject object = new JSONObject(response);
                JSONArray urls = object.getJSONArray("urls").getJSONArray(0);
                JSONArray info = object.getJSONArray("info");
                this.url = urls.getString(0);
                des = info.getString(1);
                if(des.equals("")){
                    des = "Información no disponible";
                }
                desc.setText(des);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {

        });
        // Stops this one-off queue once its single request finishes, so each call creates and
        // shuts down its own queue.
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);
    }

    private void initAds(){
        AdLoader adLoader = new AdLoader.Builder(this, Provider.nativeId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener(){

                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // The inflated ad view is placed into native_container after the container
                        // is cleared, so a later ad replaces the earlier one instead of stacking
                        // on top of it.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_layout_white, null);
                        ListsActivity.mapAdViewToLayout(ad, adView);
                        FrameLayout frameLayout = findViewById(R.id.native_container);
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                })
                .withAdListener(new AdListener(){
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Runs on the app's executor, but Volley delivers its response on the main thread. The first
     * backdrop becomes the large header image at width 500 and the rest fill the list at width
     * 300. An empty backdrops array makes getJSONObject(0) throw, which is only logged, so no
     * image is shown.
     */
    private void fetchImg(String url){
        App app = (App) getApplication();
        app.executorService.execute(() -> {
            RequestQueue queue = Volley.newRequestQueue(this);
            StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
                try {
                    JSONArray array = new JSONObject(response).getJSONArray("backdrops");
                    img = "https://image.tmdb.org/t/p/w500/"+(array.getJSONObject(0).getString("file_path"));
                    for(int i = 1; i < array.length(); i++){
                        imgList.add("https://image.tmdb.org/t/p/w300/"+(array.getJSONObject(i).getString("file_path")));
                    }
                    runOnUiThread(this::updateViews);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {

            });
            queue.addRequestFinishedListener(finished -> queue.stop());
            queue.add(request);
        });
    }

    /**
     * Converts the screen width from pixels to dp, since the adaptive banner size is computed from
     * a dp width; for example, 1080 px at density 3.0 gives 360.
     */
    public static AdSize getAdSize(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        float adWidthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);

    }
    
    /**
     * Called once fetchImg has set img and added the remaining backdrops to imgList.
     */
    private void updateViews(){
        Glide.with(this).load(img).into(imageView);
        adapter.notifyDataSetChanged();

    }

    /**
     * Public and taking a View, the signature a layout's onClick attribute needs; it behaves like
     * pressing back.
     */
    public void finishActivity(View view) {
        onBackPressed();
    }
}
