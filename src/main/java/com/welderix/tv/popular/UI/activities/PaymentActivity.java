/*
 * Shows a payment web page in a WebView and, when the user leaves, copies this device's purchased
 * limits from Firestore into local preferences. onCreate reads a limit and an hd flag from the
 * launching intent. It then builds the page URL from a stored base URL, the device's ANDROID_ID
 * and two limits. The intent's limit fills the HD or the ads slot, as the hd flag chooses, and the
 * other slot comes from "app_prefs". Leaving the screen by back press or the close button starts a
 * Firestore listener before the activity finishes.
 */
package com.welderix.tv.popular.UI.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.welderix.tv.popular.R;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;

public class PaymentActivity extends AppCompatActivity {
    private WebView webview;
    private String pay_url;
    private ProgressBar progressBar;
    /**
     * id becomes the device's ANDROID_ID in onCreate and goes into the page URL; toPay keeps the
     * intent's "amount" extra.
     */
    private String toPay, id = null;
    private boolean hd;
    /**
     * Read from the "limit" extra, 0 if absent; it lands in limitHd when hd is true and in
     * limitAds otherwise.
     */
    private long limit;
    private Intent intent;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        // Without an intent the fields keep their defaults: limit 0, hd false, toPay null.
        if (intent != null) {
            limit = intent.getLongExtra("limit", 0);
            toPay = intent.getStringExtra("amount");
            hd = intent.getBooleanExtra("hd", false);
        }
        id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The theme preference is stored as a string, so it is parsed to an int; "0" is used when
        // it was never set.
        int theme = MenuActivity.getThemeById(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "0")));
        // The style is applied before setContentView so the layout inflates with it.
        getTheme().applyStyle(theme, true);
        setContentView(R.layout.activity_payment);
        webview = new WebView(this);
        String url = getSharedPreferences("payment", MODE_PRIVATE).getString("base_url", "https://www.payments.example/app/payment.html");
        // Example: hd true, limit 5, stored ads_limit 10 gives
        // "?limitHd=5&id=<ANDROID_ID>&limitAds=10". A limit never stored in "app_prefs" is sent as
        // -1.
        if (hd) {
            pay_url = url + "?limitHd=" + limit + "&id=" + id + "&limitAds=" + getSharedPreferences("app_prefs", MODE_PRIVATE).getLong("ads_limit", -1);
        } else {
            pay_url = url + "?limitHd=" + getSharedPreferences("app_prefs", MODE_PRIVATE).getLong("hd_limit", -1) + "&id=" + id + "&limitAds=" + limit;
        }
        FrameLayout framlay = findViewById(R.id.web_container);
        progressBar = findViewById(R.id.prog_pay);
        framlay.addView(webview);
        // The client hides the progress bar each time a page in this WebView finishes loading.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        webview.loadUrl(pay_url);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("utf-8");
    }


    /**
     * Goes through onBackPressed so checkPayment runs on this exit as well.
     */
    public void finishActivity(View view) {
        onBackPressed();
    }


    // Syncs the purchased limits for this device from Firestore into local prefs
    private void checkPayment() {
        CollectionReference pays = FirebaseFirestore.getInstance().collection("payments");
        // The listener stays registered and fires again on each change to matching documents. Only
        // the first document is read, and both fields must be integer values because each is cast
        // straight to long.
        pays.whereEqualTo("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                // On an error or when no document matches, the stored limits are left as they are.
                if (value == null || value.isEmpty()) return;
                getSharedPreferences("app_prefs", MODE_PRIVATE).edit().putLong("hd_limit", (long) value.getDocuments().get(0).get("limitHd")).putLong("ads_limit", (long) value.getDocuments().get(0).get("limitAds")).apply();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The listener is registered before the activity finishes. Its result arrives
        // asynchronously, so the prefs may update after this screen has closed.
        checkPayment();
        super.onBackPressed();
    }
}
