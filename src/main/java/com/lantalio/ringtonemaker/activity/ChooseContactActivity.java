/*
 * Lets the user pick a contact and assign a ringtone to it, with a banner and an interstitial ad
 * on the screen. onCreate reads the ringtone URI from the launching intent, sets up both ads, and
 * fills a RecyclerView with what ContactSearcher returns for an empty query. Each search text
 * change replaces the contacts list and passes it to the adapter. setContactRingtone writes the
 * stored URI into the chosen contact, closes the screen and shows the interstitial if it is ready.
 */
package com.lantalio.ringtonemaker.activity;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ringtone.core.adapter.ContactListAdapter;
import app.ringtone.core.helper.RingtoneSelectionHolder;
import app.ringtone.core.model.ContactInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lantalio.ringtonemaker.R;
import com.lantalio.ringtonemaker.widget.ContactSearcher;
import com.lantalio.ringtonemaker.widget.IntentExtras;

import java.util.ArrayList;

public class ChooseContactActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * Replaced on every search, so a position passed to setContactRingtone indexes the latest
     * search result.
     */
    private ArrayList<ContactInfo> contacts;
    private RecyclerView recyclerView;
    private ContactListAdapter adapter;
    private SearchView searchView;
    private Uri ringtoneUri;
    private Toolbar toolbar;
    private AdView bannerView;
    private InterstitialAd interstitialAd;
    /**
     * Kept in a field so the interstitial listener can load again with the same request.
     */
    private AdRequest adRequest;

    private FrameLayout adContainer;
    /**
     * Converts the display width from pixels to dp for the banner width; for example 1080 px at
     * density 2.625 gives 411.43, which the int cast truncates to 411.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.a(this, adWidth);
    }

    /**
     * Must run after setContentView, because it looks up ad_view_container in the inflated layout;
     * the banner goes into the container before loadBannerAd sizes and loads it.
     */
    private void setupBanner(){

        // Gọi đối tượng FrameLayout trong layout của bạn
        adContainer = findViewById(R.id.ad_view_container);
// Khởi tạo và cài đặt quảng cáo và thêm vào
        bannerView = new AdView(this);
        bannerView.setAdUnitId(getString(R.string.banner_home_footer));
        adContainer.addView(bannerView);
        loadBannerAd();


    }
    private void setupInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.b("B3EEABB8EE11C2BE770B684D95219ECB");
        adRequestBuilder.b("79B6E058F29A532FBCC77F78910A99E5");
        adRequestBuilder.b("DAE80BDD45DE00EE16408AECC657B38C");
        adRequest = adRequestBuilder.build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void d() {

            }

            // Both a() and a failed load start a new load with the stored request, so another
            // interstitial is requested each time; d() does nothing.
            @Override
            public void a() {
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialAd.loadAd(adRequest);
            }
        });
    }

    /**
     * Builds its own local request rather than using the adRequest field, and sets the size before
     * loadAd.
     */
    private void loadBannerAd() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.b("B3EEABB8EE11C2BE770B684D95219ECB");
        adRequestBuilder.b("DAE80BDD45DE00EE16408AECC657B38C");
        AdRequest adRequest = adRequestBuilder.build();
        AdSize adSize = createAdSize();
        bannerView.setAdSize(adSize);
        bannerView.loadAd(adRequest);
    }
    /**
     * Does nothing when setupInterstitial has not run or interstitialAd.b() returns false, so the
     * caller never waits for an ad.
     */
    private void showInterstitialIfReady() {
        if (interstitialAd != null && interstitialAd.b()) {
            interstitialAd.c();
        }
    }
    /**
     * Runs on each text change and queries the contacts again instead of filtering the current
     * list; returning false keeps SearchView's default handling.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        contacts = ContactSearcher.search(this, newText);
        adapter.setContacts(contacts);

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * The contact id is appended to the Contacts content URI, and only CUSTOM_RINGTONE is updated.
     * The toast names the contact. The activity is then finished, RingtoneSelectionHolder is
     * cleared, and the interstitial is shown if ready.
     */
    public void setContactRingtone(int pos) {
        ContactInfo contact = contacts.get(pos);
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact.id);

        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
        getContentResolver().update(contactUri, values, null, null);
        Toast.makeText(this, getResources().getText(R.string.success_contact_ringtone)+" "+contact.name, Toast.LENGTH_SHORT).show();
        finish();
        RingtoneSelectionHolder.getInstance().clear();
        showInterstitialIfReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry EXTRA_RINGTONE_URI; there is no fallback when it is absent.
        setupInterstitial();
        Bundle data = getIntent().getExtras();
        ringtoneUri = Uri.parse(data.getString(IntentExtras.EXTRA_RINGTONE_URI));
        setContentView(R.layout.choose_contact);
        setupBanner();

        contacts = new ArrayList<>();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.contacts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Makes the toolbar's navigation arrow act like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        contacts = ContactSearcher.search(this, "");

        adapter = new ContactListAdapter(this, contacts);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_library));
        // Together with setIconified(false), this opens the search field as soon as the menu is
        // built, instead of showing only an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);

        menu.findItem(R.id.menu_search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            // Collapsing the search action closes the whole screen, not just the search field.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                finish();
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
    /**
     * The banner's a(), b() and c() are called on destroy, pause and resume, and each call is
     * skipped when no banner exists.
     */
    @Override
    public void onDestroy() {
        if (bannerView != null) {
            bannerView.a();
        }
        super.onDestroy();
    }
    @Override
    public void onPause() {
        if (bannerView != null) {
            bannerView.b();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            bannerView.c();
        }
    }
}
