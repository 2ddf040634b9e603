/*
 * Hosts the app's main screen, with a navigation drawer, a bottom navigation bar and a search box
 * around a swappable content fragment. onCreate applies the saved theme, syncs purchase limits
 * from Firestore into preferences, runs the ad-consent setup, starts interstitial ads when the
 * stored ad limit has passed, and then picks which list to load. Loading starts from the launching
 * intent's URL, or otherwise from the saved default. When that URL matches ACTIVE_KEY, the
 * activity also builds the movie and series fragments and a longer drawer menu. Fragments are
 * driven through TellMainFrag handles and report back through the MainFragment.tellActivity
 * callbacks implemented at the bottom.
 */
package com.welderix.tv.popular.UI.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.bumptech.glide.Glide;
import com.welderix.tv.adapters.ExpandableListAdapter;
import com.welderix.tv.popular.Entities.DoubleString;
import com.welderix.tv.popular.Entities.Fav;
import com.welderix.tv.popular.Entities.File;
import com.welderix.tv.popular.Entities.Menu;
import com.welderix.tv.popular.R;
import com.welderix.tv.popular.UI.fragments.MainFragment;
import com.welderix.tv.popular.UI.fragments.MoviesFragment;
import com.welderix.tv.popular.UI.fragments.SerieFragment;
import com.welderix.tv.popular.database.FavViewModel;
import com.welderix.tv.popular.database.FilesViewModel;
import com.welderix.tv.popular.utils.Provider;
import com.welderix.tv.popular.utils.TvProvider;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;
import com.willy.ratingbar.ScaleRatingBar;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the search box listener and the fragment callback interface, so searches and
 * favourite or file saves from the fragments all pass through this activity.
 */
public class MenuActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, MainFragment.tellActivity {
    /**
     * A list URL equal to this value, compared after lower-casing the URL, switches the screen
     * into the extended mode instead of being fetched as an ordinary list.
     */
    public static final String ACTIVE_KEY = "burmapro";
    private ExpandableListAdapter listAdapter;
    private ExpandableListView expandableListView;
    /**
     * Handle to the TV fragment obtained through getFragInterface; every list load, search,
     * favourites update and layout change for the TV tab goes through it.
     */
    private TellMainFrag tellMainFrag;
    /**
     * Price chosen in one of the period dialogs; it is written just before the payment intent is
     * built and sent as a string extra.
     */
    private double toPay = 0.0;
    /**
     * Expiry time in epoch milliseconds for the chosen period, computed as now plus a number of
     * days in milliseconds.
     */
    private long limit;
    /**
     * URL of the list opened from the launching intent; it is passed back in the intent when the
     * activity restarts itself to apply a new theme.
     */
    private String url;
    private BottomNavigationView bottomNavigationView;
    /**
     * Null unless showHiddenElements ran, so every use of these handles is null-checked.
     */
    private TellMainFrag tellMovFrag,tellSerieFrag;
    private MainFragment tvFragment,mainFragment;
    private MoviesFragment moviesFragment;
    private SerieFragment serieFragment;
    /**
     * Which bottom tab is showing: 0 for TV, 1 for movies, 2 for series; the search callbacks use
     * it to route queries.
     */
    private int selectedFrag=0;
    private FavViewModel favViewModel;
    private FilesViewModel viewModel;
    private SharedPreferences preferences;
    private ConsentForm form;
    private FirebaseFirestore db;
    private Toolbar toolbar;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be applied before setContentView inflates the layout, or the views would
        // keep the default theme; the index is stored as a string in the default preferences, for
        // example "3" selects AppTheme3.
        getTheme().applyStyle(getThemeById(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("theme","0"))),true);

        preferences=getSharedPreferences("app_prefs",MODE_PRIVATE);
        db=FirebaseFirestore.getInstance();
        // The snapshot listener runs after onCreate returns, so the ads_limit check below reads
        // the value saved by an earlier run of the listener, not by this call.
        checkPayment();
        setContentView(R.layout.activity_menu);
        Gdpr();

        // ads_limit is an expiry time in epoch milliseconds; the default -1 (no purchase found) is
        // always below the current time, so ads are set up unless a paid period is still running.
        if (getSharedPreferences("app_prefs",MODE_PRIVATE).getLong("ads_limit",-1)<Calendar.getInstance().getTime().getTime()){
            initAds();
        }

        mainFragment = new MainFragment();
        // The handle is taken before the fragment is committed, and all later calls in onCreate go
        // through it.
        tellMainFrag=mainFragment.getFragInterface();
        mainFragment.setApp(getApplication());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frag_container, mainFragment).commit();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initViews();

        // The dialog can't be dismissed without finishing, but onCreate still continues below, so
        // the views and view models are set up even when offline.
        if (!hasInternetConnectivity()){
            new AlertDialog.Builder(this)
                    .setTitle("Es necesario tener conexión a internet")
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, which) -> finish())
                    .show();
        }
        viewModel=
                new ViewModelProvider(this,new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(FilesViewModel.class);
        favViewModel=
                new ViewModelProvider(this,new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(FavViewModel.class);
        // Each change to the stored favourites is pushed to the TV fragment, so its favourite
        // markers stay in step with the database.
        favViewModel.getAllFavs().observe(this, favs -> {
            tellMainFrag.setFavs(favs);
        });

        // Returning true marks the tapped item as selected; returning false leaves the selection
        // unchanged.
        bottomNavigationView.setOnNavigationItemSelectedListener(
                item -> {
                    switch (item.getItemId()){
                        case R.id.movie_item:
                            // moviesFragment and serieFragment exist only after
                            // showHiddenElements, which runs only in extended mode, where the
                            // bottom bar is made visible.
                            if(moviesFragment!=null){
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.frag_container, moviesFragment).commit();
                                getSupportActionBar().setTitle("Peliculas");
                                selectedFrag=1;
                                return true;
                            }

                        case R.id.series_item:
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frag_container, serieFragment).commit();
                            getSupportActionBar().setTitle("Serie");
                            selectedFrag=2;
                            return true;


                        case R.id.tv_item:
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frag_container, mainFragment).commitNow();
                            selectedFrag=0;
                            getSupportActionBar().setTitle("TV");
                            return true;
                    }
                    return false;
                }
        );

    }

    /**
     * The listener loads a fresh ad each time one is closed, so showAd always has the next ad
     * loading after the previous one was shown.
     */
    private void initAds() {
        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(Provider.intersId);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Looks up payment records whose device_id equals this device's ANDROID_ID and keeps listening
     * for changes.
     */
    private void checkPayment() {
        db.collection("payments")
                .whereEqualTo("device_id", Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID))
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@javax.annotation.Nullable QuerySnapshot value, @javax.annotation.Nullable FirebaseFirestoreException error) {
                        // With no snapshot or no matching record, both limits are reset to -1,
                        // which the ads check in onCreate treats as already expired.
                        if (value==null || value.getDocuments().size()==0){
                            preferences.edit().putLong("hd_limit",-1).putLong("ads_limit",-1).apply();
                        }else{

                            // Only the first matching record is read; its limitHd and limitAds
                            // fields are stored as hd_limit and ads_limit.
                            preferences.edit().putLong("hd_limit",(Long) value
                                    .getDocuments()
                                    .get(0)
                                    .get("limitHd")
                            ).putLong("ads_limit",(Long) value
                                    .getDocuments()
                                    .get(0)
                                    .get("limitAds")).apply();
                        }

                    }
                });
    }

    /**
     * Opens the page URL stored under fb_url in the extra_bt preferences, falling back to the
     * bundled string resource; static so other screens can call it with their own context.
     */
    public static void openFacebook(Context context){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(context.getSharedPreferences("extra_bt",MODE_PRIVATE).getString("fb_url",context.getString(R.string.fb_page))));
        context.startActivity(intent);
    }

    private void initViews() {
        FloatingActionButton fab=findViewById(R.id.fab);
        // The button opens ListsActivity with show_dialog set, the same activity the first non-tab
        // drawer entry opens, but with that extra.
        fab.setOnClickListener(v -> {
            Intent intent=new Intent(this,ListsActivity.class);
            intent.putExtra("show_dialog",true);
            startActivity(intent);
        });
        SearchView searchView=findViewById(R.id.search_view);
        bottomNavigationView=findViewById(R.id.bottom_nav);
        searchView.setOnQueryTextListener(this);
        expandableListView = findViewById(R.id.expanded_menu_theme);

        // One intent is shared by both period dialogs; each click overwrites the amount, limit and
        // hd extras before it is sent.
        Intent paintIntent = new Intent(this, PaymentActivity.class);

        // Each label's index is the which value handled in the matching switch below, so labels
        // and cases must stay in the same order.
        String[] items={"1 Mes($1.99 USD)","3 Mes($4.99 USD)","6 Mes($7.99 USD)","1 Ano($11.99 USD)","De por vida($14.99 USD)"};

        String[] items_hd={"1 Mes($4.99 USD)","3 Mes($11.99 USD)","6 Mes($21.99 USD)","1 Ano($39.99 USD)","De por vida($79.99 USD)"};

        String[] items_dialogs={"Sin anuncios","Sin anuncios +HD"};

        AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
        alertDialog.setTitle("Seleccione el periodo");
        // The HD dialog: the chosen index sets the price and a limit of 30, 90, 180, 360 or 3000
        // days from now.
        alertDialog.setItems(items_hd, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        toPay=4.99d;
                        // 86400000 is the number of milliseconds in a day; the L suffix keeps the
                        // product in long arithmetic, which matters because 3000 days is
                        // 259,200,000,000 ms, far beyond the int range.
                        limit=Calendar.getInstance().getTime().getTime()+30L*86400000;
                        break;
                    case 1:
                        toPay=11.99d;
                        limit=Calendar.getInstance().getTime().getTime()+90L*86400000;
                        break;
                    case 2:
                        toPay=21.99d;
                        limit=Calendar.getInstance().getTime().getTime()+180L*86400000;
                        break;
                    case 3:
                        toPay=39.99d;
                        limit=Calendar.getInstance().getTime().getTime()+360L*86400000;
                        break;
                    case 4:
                        toPay=79.99d;
                        limit=Calendar.getInstance().getTime().getTime()+3000L*86400000;
                        break;
                    default:
                        toPay=0.0d;

                }
                // The amount is sent as text, for example 4.99d becomes "4.99"; hd tells
                // PaymentActivity which kind of plan was chosen.
                paintIntent.putExtra("amount",toPay+"");
                paintIntent.putExtra("limit",limit);
                paintIntent.putExtra("hd",true);
                startActivity(paintIntent);


            }
        });

        AlertDialog.Builder alertDialog1=new AlertDialog.Builder(this);
        alertDialog1.setTitle("Seleccione el periodo");
        // The plan without HD uses the same periods at lower prices; only the amounts and the hd
        // flag differ from the dialog above.
        alertDialog1.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        toPay=1.99d;
                        limit=Calendar.getInstance().getTime().getTime()+30L*86400000;
                        break;
                    case 1:
                        toPay=4.99d;
                        limit=Calendar.getInstance().getTime().getTime()+90L*86400000;
                        break;
                    case 2:
                        toPay=7.99d;
                        limit=Calendar.getInstance().getTime().getTime()+180L*86400000;
                        break;
                    case 3:
                        toPay=11.99d;
                        limit=Calendar.getInstance().getTime().getTime()+360L*86400000;
                        break;
                    case 4:
                        toPay=14.99d;
                        limit=Calendar.getInstance().getTime().getTime()+3000L*86400000;
                        break;
                    default:
                        toPay=0.0d;

                }

                paintIntent.putExtra("amount",toPay+"");
                paintIntent.putExtra("limit",limit);
                paintIntent.putExtra("hd",false);
                startActivity(paintIntent);


            }
        });
        AlertDialog.Builder alertDialogAll=new AlertDialog.Builder(this);
        alertDialogAll.setTitle("Seleccione el periodo");
        // First-level chooser: index 0 opens the plan without HD and index 1 opens the HD plan.
        alertDialogAll.setItems(items_dialogs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        alertDialog1.show();
                        break;
                    case 1:
                        alertDialog.show();
                        break;
                }
            }
        });


        Intent intent=getIntent();



        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        setSupportActionBar(toolbar);
        // The toggle links the drawer to the toolbar's home button; syncState sets its icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);

        toggle.syncState();
        String title="Sin nombre";
        boolean isActived=false;

        // Three start paths: a URL in the intent, a first run with no saved default, or the saved
        // default list.
        if (intent!=null && intent.getStringExtra("url")!=null){
            String titleExtra=intent.getStringExtra("title");
            // A missing or empty title falls back to the text "Sin nombre" set above.
            if (titleExtra!=null && !titleExtra.equals("")){
                title=titleExtra;
            }
            getSupportActionBar()
                    .setTitle(title);
            url=intent.getStringExtra("url");
            // Ordinary URLs are fetched with the intent's new_one flag; the special value instead
            // builds the extra tabs and calls the no-argument fetch.
            if (!url.toLowerCase().equals(ACTIVE_KEY)){
                tellMainFrag.startFetchingData(url,intent.getBooleanExtra("new_one",false),title);
            }else{
                showHiddenElements();
                tellMainFrag.startFetchingData();
                isActived=true;
            }

        }
        //Si es la primera vez
        else if (!preferences.getBoolean("is_default_set",false)) {
            // Nothing has been chosen yet, so the fragment's progress view is hidden and its empty
            // view shown in place of a list.
            tellMainFrag.setProgressVis(View.GONE);
            tellMainFrag.setEmpty(View.VISIBLE);
        }

        //Si ya seleccionó un link lo inicializamos con la ultima vez
        else{
            // Reuses the URL and title saved as the defaults, fetched with new_one false; the same
            // special-value check as above applies.
            String url=preferences.getString("default_url","");
            if (!url.toLowerCase().equals(ACTIVE_KEY)){
                tellMainFrag.startFetchingData(url,false,
                        preferences.getString("default_title",
                                "Sin nombre"));
            }else{
                showHiddenElements();
                tellMainFrag.startFetchingData();
                isActived=true;
            }
        }
        SharedPreferences sharedPreferences=getSharedPreferences("extra_bt",Context.MODE_PRIVATE);
        // show_payment and show_donate decide which optional drawer entries exist, and so shift
        // the positions that onItemClick handles.
        boolean payment=sharedPreferences.getBoolean("show_payment",false);
        boolean donate=sharedPreferences.getBoolean("show_donate",false);

        HashMap<Integer, String> tvCategs=null;
        ArrayList<Menu> menus=new ArrayList<>();
        TvProvider tvProvider=new TvProvider();
        List<DoubleString> iptvs=tvProvider.getTvs();
        List<DoubleString> iptvCategs=tvProvider.getCategs();

        //Si está seteado la app full
        if (isActived){
            fab.hide();
            tvCategs=new HashMap<>();
            // The -1 key is stored first as the entry for all channels; the JSON entries follow.
            tvCategs.put(-1,"Todos");
            // tvs_menu holds a JSON array of [id, name] pairs; the string given here is used when
            // none is saved.
            String jsonTvs=preferences.getString("tvs_menu","[[99,\"24\\/7\"],[1,\"Entretenimiento\"],[2,\"Infantiles\"],[3,\"Peliculas\"],[4,\"Deportes\"],[5,\"Cultura\"],[6,\"Noticias\"],[7,\"Musica\"],[11,\"Nacionales\"],[28,\"Espa\\u00f1a\"],[16,\"Peru\"]]");

            try {
                JSONArray jsonArray=new JSONArray(jsonTvs);
                int length=jsonArray.length();
                // Each inner array gives its integer id at index 0 and its name at index 1; if
                // parsing fails, the entries read before the error are kept.
                for (int i=0;i<length;i++ ){
                    JSONArray object=jsonArray.getJSONArray(i);
                    tvCategs.put(object.getInt(0),object.getString(1));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            tellMainFrag.setGridAdapterJSON();


            menus.add(new Menu("TV en Vivo",R.drawable.ic_tv));
            menus.add(new Menu("TV Internacional",R.drawable.ic_tv_2));
            menus.add(new Menu("TV Categorias",R.drawable.ic_tv_2));
            menus.add(new Menu("Peliculas",R.drawable.ic_movie));
            menus.add(new Menu("Series",R.drawable.ic_series));
        }else{
            iptvs=iptvCategs=null;
        }
        // The order of these entries fixes the positions handled in onItemClick; adding, removing
        // or reordering one shifts every later case.
        menus.add(new Menu("List M3U",R.drawable.playlist));
        menus.add(new Menu("Temas",-1));
        menus.add(new Menu("Configuracion",R.drawable.ic_baseline_settings_24));
        menus.add(new Menu("Privacidad",R.drawable.ic_baseline_privacy_tip_24));
       if (payment){
            menus.add(new Menu("Pro (Sin anuncios)",R.drawable.ic_check));
        }
        menus.add(new Menu("Facebook",R.drawable.ic_facebook));
        menus.add(new Menu("Instagram",R.drawable.ic_instagram));
        if (sharedPreferences.getBoolean("show_donate",false)){
            menus.add(new Menu(sharedPreferences.getString("donate_name","Donar"),R.drawable.ic_don));
        }
        menus.add(new Menu("Telegram",R.drawable.ic_telegram));

        // Copies into final locals because the listener objects below can only capture effectively
        // final variables.
        boolean finalIsActived=isActived;
        listAdapter=new ExpandableListAdapter(MenuActivity.this,getResources().getStringArray(R.array.colores_entries), new ExpandableListAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(int position) {
                if (finalIsActived){
                    // The five extended entries come first, so subtracting 5 lines up the shared
                    // tail with the plain-mode numbering. For example, with payment on and donate
                    // off the list ends at Telegram in position 12, and 12 minus 5 is case 7,
                    // which opens Telegram.
                    switch (position-5){
                        // Position 2 selects the TV tab, and positions 3 and 4 (Peliculas and
                        // Series) select the movie and series tabs.
                        case -3:
                            bottomNavigationView.setSelectedItemId(R.id.tv_item);
                            drawer.closeDrawers();
                            break;
                        case -2:
                            bottomNavigationView.setSelectedItemId(R.id.movie_item);
                            drawer.closeDrawers();
                            break;
                        case -1:
                            bottomNavigationView.setSelectedItemId(R.id.series_item);
                            drawer.closeDrawers();
                            break;

                        // Position 1 (Temas) has no case here; its theme choices are handled as
                        // children in the child click listener.
                        case 0:
                            startActivity(new Intent(MenuActivity.this, ListsActivity.class));
                            break;

                        case 2:
                            startActivity(new Intent(MenuActivity.this, SettingsActivity.class));
                            break;

                        case 3:
                            openPrivacy();
                            break;

                        // When payment is on, position 4 is the Pro entry; when it is off,
                        // everything from there moves up by one, so each case picks its action
                        // from the payment and donate flags.
                        case 4:
                            if (payment)
                                alertDialogAll.show();
                            else
                                openFacebook(MenuActivity.this);
                            break;

                        case 5:
                            if (payment){
                                openFacebook(MenuActivity.this);
                            }else{
                                openInsta();
                            }
                            break;

                        case 6:
                            if (payment){
                                openInsta();
                            }else{
                                if (donate) openDon(); else openTele();
                            }
                            break;


                        case 7:
                            if (payment){
                                if (donate){
                                    openDon();
                                }else{
                                    openTele();
                                }
                            }else{
                                openTele();
                            }
                            break;
                        // Position 8 is reached only when both the Pro and donation entries are
                        // present, and then it is the Telegram entry.
                        case 8:

                                openTele();
                            break;
                    }
                }else{
                    // Plain-mode positions: 0 list, 1 themes, 2 settings, 3 privacy, then the
                    // optional Pro entry, the social links, the optional donation entry and
                    // Telegram.
                    switch (position){
                        case 0:
                            startActivity(new Intent(MenuActivity.this, ListsActivity.class));
                            break;

                        case 2:
                            startActivity(new Intent(MenuActivity.this, SettingsActivity.class));
                            break;

                        case 3:
                            openPrivacy();
                            break;

                        case 4:
                            if (payment)
                                alertDialogAll.show();
                            else
                                openFacebook(MenuActivity.this);
                            break;

                        case 5:
                            if (payment){
                                openFacebook(MenuActivity.this);
                            }else{
                                openInsta();
                            }
                            break;

                        case 6:
                            if (payment){
                                openInsta();
                            }else{
                                if (donate){
                                    openDon();
                                }else{
                                    openTele();
                                }

                            }
                            break;


                        case 7:
                            if (payment){
                                if (donate){
                                    openDon();
                                }else{
                                    openTele();
                                }
                            }else{
                                openTele();
                            }
                            break;
                        case 8:

                                openTele();
                            break;
                    }
                }
            }

        },menus,tvCategs,iptvs,iptvCategs);
        HashMap<Integer, String> finalTvCategs=tvCategs;
        List<DoubleString> finalIptvs=iptvs;
        List<DoubleString> finalIptvCategs=iptvCategs;
        // Child clicks are told apart by group index, and the meaning of each index depends on
        // whether the extended entries exist.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //TOdos TVs
                if (groupPosition==0){

                    bottomNavigationView.setSelectedItemId(R.id.tv_item);
                    drawer.closeDrawers();
                    // The child index is matched against the map's key iteration order, so the
                    // child shown at a given index must belong to the key at that index.
                    tellMainFrag.setCateg((Integer) finalTvCategs.keySet().toArray()[childPosition]);
                    parent.collapseGroup(0);
                    parent.collapseGroup(1);

                }

                //TVS Internacionales
                else if (groupPosition==1){
                    // iptvs is null only in plain mode, where group 1 is the themes entry, so this
                    // branch handles a theme change there.
                    if (finalIptvs==null){
                        int prevPos= Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MenuActivity.this).getString("theme","0"));
                        // Picking the current theme again does nothing; otherwise the new index is
                        // saved and the activity restarts, and onCreate applies it.
                        if (prevPos!=childPosition){
                            PreferenceManager.getDefaultSharedPreferences(MenuActivity.this).edit().putString("theme",childPosition+"").apply();
                            Intent intent1=new Intent(MenuActivity.this, MenuActivity.class);
                            // Passing the URL lets the restarted activity reload the same list
                            // through the intent path in initViews.
                            intent1.putExtra("url",url);
                            finish();
                            startActivity(intent1);
                        }
                    }else{
                        bottomNavigationView.setSelectedItemId(R.id.tv_item);
                        drawer.closeDrawers();
                        // Loads the selected international source with an empty title and new_one
                        // false.
                        tellMainFrag.startFetchingData(finalIptvs.get(childPosition).getUrl(),false,"");
                        parent.collapseGroup(0);
                        parent.collapseGroup(1);
                        parent.collapseGroup(2);

                    }
                }

                //TVS Categorias
                else if (groupPosition==2){

                    bottomNavigationView.setSelectedItemId(R.id.tv_item);
                    drawer.closeDrawers();
                    tellMainFrag.startFetchingData(finalIptvCategs.get(childPosition).getUrl(),false,"");
                    parent.collapseGroup(0);
                    parent.collapseGroup(1);
                    parent.collapseGroup(2);


                }

                //Temas
                else{
                    int prevPos= Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MenuActivity.this).getString("theme","0"));
                    if (prevPos!=childPosition){
                        PreferenceManager.getDefaultSharedPreferences(MenuActivity.this).edit().putString("theme",childPosition+"").apply();
                        Intent intent1=new Intent(MenuActivity.this, MenuActivity.class);
                        intent1.putExtra("url",url);
                        finish();
                        startActivity(intent1);
                    }
                }


                // Returning true marks the click as handled.
                return true;
            }
        });
        // The adapter is attached last, after both click listeners are in place.
        expandableListView.setAdapter(listAdapter);



    }
    /**
     * Like the other link openers below, this reads a URL from the extra_bt preferences, falls
     * back to a string resource, and opens it with an ACTION_VIEW intent.
     */
    private void openInsta(){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getSharedPreferences("extra_bt",MODE_PRIVATE).getString("insta_url",getString(R.string.default_insta_url))));
        startActivity(intent);
    }
    private void openTele(){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getSharedPreferences("extra_bt",MODE_PRIVATE).getString("telegram_url",getString(R.string.default_telegram_url))));
        startActivity(intent);
    }
    private void openDon(){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getSharedPreferences("extra_bt",MODE_PRIVATE).getString("donate_url",getString(R.string.default_donation_url))));
        startActivity(intent);
    }
    private void openPrivacy(){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getSharedPreferences("extra_bt",MODE_PRIVATE)
                .getString("privacy_url",getString(R.string.default_privacy_url))));
        startActivity(intent);
    }


    /**
     * Must run before the movie or series tabs are used; it creates both fragments and keeps their
     * handles for layout changes and searches.
     */
    private void showHiddenElements() {
        bottomNavigationView.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle("TV");
        moviesFragment = new MoviesFragment();
        serieFragment = new SerieFragment();
        moviesFragment.setApp(getApplication());
        serieFragment.setApp(getApplication());
        tellMovFrag=moviesFragment.getFragInterface();
        tellSerieFrag=serieFragment.getFragInterface();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        // The checked state is the inverse of is_grid: when is_grid is stored true the item is
        // unchecked, shows the list icon, and false is passed to the fragments.
        if (preferences.getBoolean("is_grid",false)) {
            menu.findItem(R.id.change_layout).setChecked(false);
            menu.findItem(R.id.change_layout).setIcon(R.drawable.ic_list);
            // The movie and series fragments get initLayout here rather than changeLayoutManager,
            // while the TV fragment gets changeLayoutManager in both branches.
            tellMainFrag.changeLayoutManager(false);
            if (tellMovFrag!=null)
                tellMovFrag.initLayout(false);
            if (tellSerieFrag!=null)
                tellSerieFrag.initLayout(false);
        }else{
            menu.findItem(R.id.change_layout).setChecked(true);
            menu.findItem(R.id.change_layout).setIcon(R.drawable.ic_grid);
            tellMainFrag.changeLayoutManager(true);
            if (tellMovFrag!=null)
                tellMovFrag.initLayout(true);
            if (tellSerieFrag!=null)
                tellSerieFrag.initLayout(true);
        }

        return true;
    }


    /**
     * Finds where a URL ends up after redirects: it connects, opens and closes the response
     * stream, then reads the connection's final URL. This blocks the calling thread for the whole
     * request.
     */
    public static String getRedirectUrl(String myUrl) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String urlTest = "";
        try {
            URL url = new URL(myUrl);
            URLConnection con = url.openConnection();
            System.out.println("Orignal URL: " + con.getURL());
            con.connect();
            System.out.println("Connected URL: " + con.getURL());
            con.getInputStream().close();
            // After the response has been read, getURL gives the address reached after any
            // redirects that were followed, not the one requested.
            urlTest = con.getURL().toString();
        } catch (IOException e) {
            e.printStackTrace();
            // On any IO failure the input URL is returned unchanged, so callers always get a
            // usable string.
            urlTest = myUrl;
        }
        return urlTest;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.change_layout){

            // A checked item means the current value is false; tapping it stores true and switches
            // the icon and layouts the same way onCreateOptionsMenu does when reading is_grid.
            if (item.isChecked()) {
                preferences.edit().putBoolean("is_grid",true).apply();

                item.setIcon(R.drawable.ic_list);
                item.setChecked(false);

                tellMainFrag.changeLayoutManager(false);
                if (tellMovFrag!=null)
                    tellMovFrag.changeLayoutManager(false);
                if (tellSerieFrag!=null)
                    tellSerieFrag.changeLayoutManager(false);

            }else{
                preferences.edit().putBoolean("is_grid",false).apply();
                item.setIcon(R.drawable.ic_grid);

                item.setChecked(true);
                tellMainFrag.changeLayoutManager(true);
                if (tellMovFrag!=null)
                    tellMovFrag.changeLayoutManager(true);
                if (tellSerieFrag!=null)
                    tellSerieFrag.changeLayoutManager(true);

            }

        }
        // Passing to the superclass keeps default handling, such as the drawer toggle's home
        // button.
        return super.onOptionsItemSelected(item);

    }



    public boolean hasInternetConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // A network that is still connecting also counts as available; no active network returns
        // false.
        return info != null && info.isConnectedOrConnecting();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false for an empty query lets the search view apply its default handling.
        if (query.equals("")){
            return false;
        }

        // Movie and series searches need both handles present; any other case falls through to the
        // TV fragment.
        if (selectedFrag!=0 && tellMovFrag!=null && tellSerieFrag!=null){
            if (selectedFrag==1)
                tellMovFrag.search(query);
            else
                tellSerieFrag.search(query);
            return true;
        }

        tellMainFrag.search(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Unlike submit, this checks only the movie handle before routing to the movie or series
        // fragment, and it returns false so the search view keeps its own behaviour.
        if (selectedFrag==0 || tellMovFrag==null){
            tellMainFrag.search(newText);
        }else{
            if (selectedFrag==1)
                tellMovFrag.search(newText);
            else
                tellSerieFrag.search(newText);
        }
        return false;
    }

    @Override
    public void saveFav(Fav fav) {
        favViewModel.insert(fav);
    }

    @Override
    public void deleteFav(Fav fav) {
        // Deleting the favourite whose URL equals ACTIVE_KEY, in any letter case, also clears
        // is_activated before the record is removed.
        if (fav.getUrl().toLowerCase().equals(ACTIVE_KEY)){
            preferences.edit().putBoolean("is_activated",false).apply();
        }
        favViewModel.delete(fav);
    }

    @Override
    public void saveFile(File file) {
        viewModel.insert(file);
    }

    @Override
    public void showAd() {
        // A missing or not-yet-loaded ad is skipped silently; interstitialAd stays null when
        // initAds didn't run because a paid ad period is active.
        if (interstitialAd!=null){
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }



    private void Gdpr(){
        // Consent is set to granted for the AppLovin, Unity and Vungle ad networks before the
        // consent form is requested.
        AppLovinPrivacySettings.setHasUserConsent( true, getApplicationContext() );

        MetaData metaData = new MetaData( this );
        metaData.set( "gdpr.consent", true );
        metaData.commit();

        String consentMessageVersion = "1.0.0";
        VungleConsent.updateConsentStatus(
                Vungle.Consent.OPTED_IN,
                consentMessageVersion);

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // The publisher id comes from the privacy preferences, with the bundled string resource as
        // fallback.
        String[] publisherIds = {getSharedPreferences("privacy",MODE_PRIVATE).getString("pub_id",getString(R.string.pub_id))};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });

        // If the stored privacy URL is malformed, the exception is logged and the form is built
        // with a null URL.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getSharedPreferences("privacy",MODE_PRIVATE).getString("gdpr_privacy",getString(R.string.gdpr_policy)));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The form is shown from onConsentFormLoaded, so it appears once load() below finishes
        // loading it; form must be assigned before that callback runs.
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        form.load();


    }

    @Override
    public void onBackPressed() {
        SharedPreferences sharedPreferences=getSharedPreferences("rate",MODE_PRIVATE);
        int what_to_show=sharedPreferences.getInt("what_to_show",1);
        // what_to_show starts at 1. A positive value, or a positive show_after_later count, shows
        // the rating dialog; otherwise Back simply closes the activity.
        if (what_to_show>0 || sharedPreferences.getInt("show_after_later",-1)>0){
            Dialog dialog = new Dialog(this, R.style.NewDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_rate);

            dialog.show();
            TextView txt_msg = dialog.findViewById(R.id.txt_title);
            TextView txt_title = dialog.findViewById(R.id.txt_name_app);
            txt_msg.setText(sharedPreferences.getString("rate_msg",getString(R.string.how_much_do_you_love_our_app)));
            txt_title.setText(sharedPreferences.getString("rate_title",getString(R.string.app_name)));

            TextView btn_ok, btn_not_now;
            btn_ok = dialog.findViewById(R.id.btn_ok);
            btn_not_now = dialog.findViewById(R.id.btn_not_now);
            ScaleRatingBar ratingBar=dialog.findViewById(R.id.simpleRatingBar);
            TextView donate_text=dialog.findViewById(R.id.donate_text);
            donate_text.setText(sharedPreferences.getString("donate_txt","Donate"));
            LinearLayout donate_layout=dialog.findViewById(R.id.btn_donate);
            ImageView imageView=dialog.findViewById(R.id.img_donate);
            // The donate URL is read from the rate preferences here, a different store from the
            // extra_bt preferences that openDon uses.
            String donate_url=sharedPreferences.getString("donate_url",getString(R.string.default_donate_url));

            // Loads the donate image URL from preferences, showing the bundled placeholder while
            // loading or when none is set.
            Glide.with(this)
                    .load(sharedPreferences.getString("donate_img",""))
                    .placeholder(R.drawable.donate)
                    .into(imageView);
            if (sharedPreferences.getBoolean("donate_show",true)) {
                donate_layout.setVisibility(View.VISIBLE);
            }else{
                donate_layout.setVisibility(View.GONE);
            }

            donate_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(donate_url));
                    startActivity(intent);
                }
            });


            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    float rating=ratingBar.getRating();
                    // A rating below rate_min (default 4) only dismisses the dialog and finishes,
                    // leaving the stored state unchanged.
                    if (rating>= sharedPreferences.getInt("rate_min",4)){
                        // States 1 and -2 move to 2 and open rate_url; any other state moves to -1
                        // and opens rate_url2.
                        int newWhatToShow=(what_to_show==1 || what_to_show==-2) ? 2 : -1;
                        sharedPreferences.edit().putInt("what_to_show",newWhatToShow).apply();
                        Intent intent=new Intent(Intent.ACTION_VIEW);
                        String ratingUrl=(what_to_show==1 || what_to_show==-2)
                                ? sharedPreferences.getString("rate_url",getString(R.string.default_rating_url))
                                : sharedPreferences.getString("rate_url2",getString(R.string.default_rating_url2));
                        // Coming from state 2 or -3 also zeroes show_after_later, so the dialog
                        // stops appearing after this second rating link.
                        if (what_to_show==2 || what_to_show==-3){
                            sharedPreferences.edit().putInt("what_to_show",-1).putInt("show_after_later",0).apply();
                        }
                        intent.setData(Uri.parse(ratingUrl));
                        startActivity(intent);
                    }
                    finish();
                }
            });

            btn_not_now.setOnClickListener(v -> {
                int savedWhatToShow=sharedPreferences.getInt("what_to_show",1);
                // States 1 and -2 become -2, -1 stays -1, and any other state becomes -3.
                // show_after_later counts down from a default of 4: the first "not now" stores 3,
                // and after four in total it reaches 0 and the dialog stops unless what_to_show is
                // positive.
                int newWhatToShow=(savedWhatToShow==1 || savedWhatToShow==-2)
                        ? -2
                        : (savedWhatToShow==-1)
                        ? -1
                        :-3;
                sharedPreferences.edit().
                        putInt("what_to_show",newWhatToShow)
                        .putInt("show_after_later",sharedPreferences.getInt("show_after_later",4)-1)
                        .apply();
                finish();
            });
        }else{
            finish();
        }

    }



    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so while the app is older than the published version the
            // blocking dialog comes back each time the screen returns.
            checkUpdate();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void checkUpdate() throws PackageManager.NameNotFoundException {

        SharedPreferences sharedPreferences=getSharedPreferences("extra_bt",MODE_PRIVATE);
        int version=sharedPreferences.getInt("last_version",-1);
        String url=sharedPreferences.getString("update_url",getString(R.string.default_privacy_url));
        // Compares the stored last_version with the installed version code read through
        // PackageInfoCompat; the default -1 never triggers the dialog.
        long current=PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
        if (version>current){
            // The dialog can't be cancelled; Install opens the update URL and finishes this
            // activity.
            Dialog dialog=new AlertDialog.Builder(this)
                    .setTitle("Nueva actualización disponible")
                    .setMessage("instale la nueva actualización antes de usar la aplicación")
                    .setPositiveButton("Instalar",(dialog1, which) -> {
                        Intent intent=new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        finish();
                    })
                    .setCancelable(false)
                    .show();

        }

    }

    /**
     * The contract each content fragment hands back through getFragInterface, letting this
     * activity trigger loads, searches, layout switches, favourite updates and category filtering.
     * The no-argument startFetchingData is used in extended mode and the three-argument form for
     * ordinary list URLs.
     */
    public interface TellMainFrag{
        void setEmpty(int empty);
        void setProgressVis(int vis);
        void search(String query);
        void startFetchingData();
        void startFetchingData(String url, boolean newOne, String title);
        void changeLayoutManager(boolean spanner);
        void initLayout(boolean spanner);
        void setFavs(List<Fav> favList);
        void setCateg(int categ);
        void setGridAdapterJSON();
    }

    /**
     * Maps a stored theme index from 0 to 10 to its style; any other value, such as a corrupted
     * preference, falls back to AppTheme.
     */
    public static int getThemeById(int id){
        switch (id){
            case 0:
                return R.style.AppTheme0;
            case 1:
                return R.style.AppTheme1;
            case 2:
                return R.style.AppTheme2;
            case 3:
                return R.style.AppTheme3;
            case 4:
                return R.style.AppTheme4;
            case 5:
                return R.style.AppTheme5;
            case 6:
                return R.style.AppTheme6;
            case 7:
                return R.style.AppTheme7;
            case 8:
                return R.style.AppTheme8;
            case 9:
                return R.style.AppTheme9;
            case 10:
                return R.style.AppTheme10;
            default:
                return R.style.AppTheme;
        }
    }

}
