/*
 * Lists device audio in a RecyclerView with a fast scroller and routes each row's popup actions to
 * editing, contact assignment, deletion or setting a system default. onCreate checks the external
 * storage state first. Only when it is "mounted" does it build the layout, banner ad and exit
 * dialog, then either load the list or show a permission panel until the code-10 grant in
 * onRequestPermissionsResult. The shared ringtones list is handed to the adapter, and search,
 * delete and reload change it or replace it before calling setData. The toolbar opens a file
 * picker (answered through onActivityResult with code 3), the recorder, store rating and an about
 * dialog, and back shows an exit dialog carrying a native ad.
 */
package com.lantalio.ringtonemaker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filepicker.core.FilePicker;
import app.ringtone.core.adapter.RingtoneAdapter;
import app.ringtone.core.model.AudioItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.lantalio.ringtonemaker.R;
import com.lantalio.ringtonemaker.view.FastScroller;
import com.lantalio.ringtonemaker.widget.ContactSearcher;
import com.lantalio.ringtonemaker.widget.IntentExtras;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RingtoneSelectActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * Static registry of live activities: onCreate adds to it, and onDestroy and
     * onDetachedFromWindow remove from it. getInstances exposes it to other code.
     */
    private static List<RingtoneSelectActivity> instances = new ArrayList<>();
    private LinearLayout permissionLayout;
    private Button allowButton;
    private RecyclerView recyclerView;
    private FastScroller fastScroller;
    private RingtoneAdapter adapter;
    /**
     * Backing list for the adapter. It is only created in the "mounted" branch of onCreate, so
     * every method that indexes it relies on that branch having run.
     */
    private ArrayList<AudioItem> ringtones;

    private Context appContext;

    private Toolbar toolbar;
    private SearchView searchView;

    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    private FrameLayout adContainer;
    private UnifiedNativeAd nativeAd;
    private Dialog exitDialog;

    /**
     * Written by showPopupMenu so the code-12 branch of onRequestPermissionsResult can resume
     * assignToContact for the same row once contact access is granted.
     */
    int selectedPosition;

    /**
     * Adds the results of two unfiltered getAudioFiles queries to whatever the list already holds,
     * first with flag true and then false, then hands the list to the adapter. Unlike
     * resetRingtones and onQueryTextSubmit, it does not empty the list first.
     */
    private void loadRingtones() {
        ringtones.addAll(ContactSearcher.getAudioFiles(getApplicationContext(), true, null));
        ringtones.addAll(ContactSearcher.getAudioFiles(getApplicationContext(), false, null));
        this.adapter.setData(this.ringtones);
    }

    private void showAboutDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.about_title).setMessage(getString(R.string.about_text)).setPositiveButton(R.string.alert_ok_button, null).setCancelable(false).show();
    }

    private void openMoreApps() {
        startActivity(new Intent(this, MoreAppActivity.class));
    }

    /**
     * Tries the store app's market scheme first. If no activity handles it, the
     * ActivityNotFoundException switches to the web store URL.
     */
    private void openRateApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Opens the editor with the literal "record" as FILE_PATH instead of a path. Request code 1
     * gets no handling in onActivityResult, and any launch failure is only logged.
     */
    private void startRecorder() {
        try {
            Intent intent = new Intent(this, RingtoneEditActivity.class);
            intent.putExtra("FILE_PATH", "record");
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't start editor");
        }
    }

    private void openFilePicker() {
        FilePicker fileDialog = new FilePicker();
        fileDialog.setActivity(RingtoneSelectActivity.this);
        fileDialog.setRequestCode(3);
        fileDialog.setShowHiddenFiles(true);
        // The pattern has no case-insensitive flag, so "tone.mp3" and "tone.AMR" match but
        // "tone.MP3" and "tone.amr" do not.
        fileDialog.setFilter(Pattern.compile(".*\\.(?:wav|mp3|m4a|AMR|aac)$"));
        fileDialog.setTitle("Select Audio");
        fileDialog.start();
    }

    /**
     * Does nothing when setupInterstitialAd never ran or when the ad's b() check returns false.
     * Callers need no guard.
     */
    private void showInterstitial() {
        if (this.interstitialAd != null && this.interstitialAd.b()) {
            this.interstitialAd.c();
        }
    }

    /**
     * Loads one native ad. On success it inflates ad_unified, fills it through populateAdView and
     * places it in the dialog's fl_adplaceholder. setupExitDialog calls it once, and onBackPressed
     * calls it again while nativeAd is still null.
     */
    private void loadNativeAd(final Dialog dialog) {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The previously held ad is handled before the field is overwritten, so the field
                // always refers to the newest ad.
                if (nativeAd != null) {
                    nativeAd.a();
                }
                nativeAd = unifiedNativeAd;
                FrameLayout frameLayout = dialog.findViewById(R.id.fl_adplaceholder);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                populateAdView(unifiedNativeAd, adView);
                // Clearing the placeholder first means repeated loads leave exactly one ad view in
                // the frame.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            // Failures are ignored and leave nativeAd as it was. If no ad has loaded yet, the next
            // back press starts another attempt.
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        requestBuilder.b("79B6E058F29A532FBCC77F78910A99E5");
        requestBuilder.b("DAE80BDD45DE00EE16408AECC657B38C");
        adLoader.loadAd(requestBuilder.build());
    }

    // Removes the entry from the media store and, unless it is an internal sound, the file on disk.
    private void deleteRingtone(AudioItem item) {
        // The media-store row is matched by _id, in the table that getContentUriForPath picks for
        // the item's path.
        getContentResolver().delete(MediaStore.Audio.Media.getContentUriForPath(item.path), "_id = ? ", new String[]{item.id});
        if (!item.isInternal) {
            File ringtoneFile = new File(item.path);
            if (ringtoneFile.exists()) {
                try {
                    // Up to three deletion attempts run, each only while the file still exists:
                    // the plain path, then the canonical path, then Context.deleteFile on the bare
                    // name.
                    ringtoneFile.delete();
                    if (ringtoneFile.exists()) {
                        ringtoneFile.getCanonicalFile().delete();
                        if (ringtoneFile.exists()) {
                            // deleteFile resolves the name inside the app's private files
                            // directory, so this only removes a same-named file stored there.
                            deleteFile(ringtoneFile.getName());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The toast and the list removal run whatever the outcome of the delete calls above,
        // because none of their return values is checked.
        Toast.makeText(this, "Deleted", Toast.LENGTH_SHORT).show();
        ringtones.remove(item);
        adapter.setData(ringtones);
    }

    /**
     * Registers each child view of ad_unified under its asset role, then fills each asset.
     * setNativeAd comes last, after every asset view has been registered and filled.
     */
    private void populateAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.e());
        adView.getMediaView().setMediaContent(unifiedNativeAd.h());
        if (unifiedNativeAd.c() == null) {
            // INVISIBLE keeps the empty slot's space so the layout does not shift. The price,
            // store, rating and advertiser slots do the same.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.c());
        }
        if (unifiedNativeAd.d() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.d());
        }
        if (unifiedNativeAd.f() == null) {
            // The icon alone uses GONE, so a missing icon gives up its space instead of leaving a
            // gap.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.f().a());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.i() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(unifiedNativeAd.i());
        }
        if (unifiedNativeAd.k() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(unifiedNativeAd.k());
        }
        if (unifiedNativeAd.j() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(unifiedNativeAd.j().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.b() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.b());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * Shows a dialog that cannot be cancelled; its OK button finishes the activity. onCreate uses
     * it for every storage state except "mounted".
     */
    private void showErrorAndExit(CharSequence readerErrorMessage) {
        new AlertDialog.Builder(this).setTitle(getResources().getText(R.string.alert_title_failure)).setMessage(readerErrorMessage).setPositiveButton(
                R.string.alert_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Launches the editor for a path returned by the file picker. No result is requested, unlike
     * startRecorder.
     */
    private void editFile(String filename) {
        Intent intent = new Intent(appContext, RingtoneEditActivity.class);
        intent.putExtra("FILE_PATH", filename);
        startActivity(intent);
    }

    private void assignToContact(int position) {
        Intent intent = new Intent(this, ChooseContactActivity.class);
        if (this.ringtones.get(position).type.equalsIgnoreCase(IntentExtras.TYPE_RINGTONE) || this.ringtones.get(position).type.equalsIgnoreCase(IntentExtras.TYPE_MUSIC)) {

        }
        intent.putExtra(IntentExtras.EXTRA_RINGTONE_URI, String.valueOf(getRingtoneUri(position)));
        startActivity(intent);
    }

    private void confirmDelete(final int position) {
        CharSequence message;
        CharSequence title;
        // An artist equal to the app's own artist_name string selects confirm_delete; any other
        // artist selects confirm_delete_non.
        if (this.ringtones.get(position).artist.equals(getResources().getText(R.string.artist_name))) {
            message = getResources().getText(R.string.confirm_delete);
        } else {
            message = getResources().getText(R.string.confirm_delete_non);
        }
        // The type comparisons ignore case. Any type other than ringtone, alarm, notification or
        // music gets the generic delete_audio title.
        if (this.ringtones.get(position).type.equalsIgnoreCase(IntentExtras.TYPE_RINGTONE)) {
            title = getResources().getText(R.string.delete_ringtone);
        } else if (this.ringtones.get(position).type.equalsIgnoreCase(IntentExtras.TYPE_ALARM)) {
            title = getResources().getText(R.string.delete_alarm);
        } else if (this.ringtones.get(position).type.equalsIgnoreCase(IntentExtras.TYPE_NOTIFICATION)) {
            title = getResources().getText(R.string.delete_notification);
        } else if (this.ringtones.get(position).type.equalsIgnoreCase(IntentExtras.TYPE_MUSIC)) {
            title = getResources().getText(R.string.delete_music);
        } else {
            title = getResources().getText(R.string.delete_audio);
        }
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteRingtone(ringtones.get(position));
            }
        }).setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setCancelable(true).show();
    }

    private Uri getRingtoneUri(int position) {
        // isInternal selects the internal or external audio table, and the id string is parsed as
        // a long. A non-numeric id makes parseLong throw NumberFormatException.
        return ContentUris.withAppendedId(this.ringtones.get(position).isInternal ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(this.ringtones.get(position).id));
    }

    /**
     * Ringtone and music become the default ringtone, and every other type, alarm included,
     * becomes the default notification. Nothing happens if the write-settings check fails.
     */
    private void setAsDefault(int position) {
        if (ContactSearcher.checkWriteSettingsPermission(this)) {
            if (this.ringtones.get(position).type.equalsIgnoreCase(IntentExtras.TYPE_RINGTONE) || this.ringtones.get(position).type.equalsIgnoreCase(IntentExtras.TYPE_MUSIC)) {
                RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, getRingtoneUri(position));
                Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
                // Returning here stops a ringtone or music item from falling through to the
                // notification branch below.
                return;
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, getRingtoneUri(position));
            Toast.makeText(this, R.string.default_notification_success_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the row's stored path to the editor. onItemClick goes through the same method.
     */
    private void openEditor(int position) {
        Intent intent = new Intent(appContext, RingtoneEditActivity.class);
        intent.putExtra("FILE_PATH", this.ringtones.get(position).path);
        startActivity(intent);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Converts the screen width from pixels to density-independent units, truncating. For
        // example, 1080 px at density 2.625 gives 411.43, which becomes 411, and that value is
        // passed to AdSize.a.
        return AdSize.a(this, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    public static List<RingtoneSelectActivity> getInstances() {
        return instances;
    }

    private void setupBannerAd() {
        // Must run after setContentView, because ad_view_container is looked up in the inflated
        // layout. The unit id is set before loadBannerAd requests an ad.
        adContainer = findViewById(R.id.ad_view_container);
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.banner_home_footer));
        adContainer.addView(bannerAdView);
        loadBannerAd();
    }

    /**
     * The built request is kept in the adRequest field so the listener below can reuse it for
     * every reload. onCreate calls this before the storage check, so the interstitial exists even
     * when that check fails.
     */
    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.b("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.b("79B6E058F29A532FBCC77F78910A99E5");
        builder.b("DAE80BDD45DE00EE16408AECC657B38C");
        adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
        // Load the next interstitial as soon as one is used up or fails.
        interstitialAd.setAdListener(new AdListener() {

            public void a() {
                interstitialAd.loadAd(adRequest);
            }

            public void onAdFailedToLoad(int errorCode) {
                interstitialAd.loadAd(adRequest);
            }

            public void d() {
            }
        });
    }

    private void loadBannerAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.b("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.b("DAE80BDD45DE00EE16408AECC657B38C");
        // This local request is separate from the adRequest field that the interstitial uses.
        AdRequest adRequest = builder.build();
        AdSize adSize = getAdSize();
        // The size has to be set on the banner before loadAd is called.
        bannerAdView.setAdSize(adSize);
        bannerAdView.loadAd(adRequest);
    }

    public void showPopupMenu(View view, final int position) {
        // Remembered for the code-12 permission branch, since the contact check below may need a
        // permission prompt before assignToContact can run.
        this.selectedPosition = position;
        PopupMenu popupMenu = new PopupMenu(RingtoneSelectActivity.this, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.popup_song_edit:
                        openEditor(position);
                        break;
                    case R.id.popup_song_assign_to_contact:
                        // If the contacts check fails, nothing runs now. The code-12 branch of
                        // onRequestPermissionsResult later calls assignToContact with
                        // selectedPosition.
                        if (ContactSearcher.checkContactsPermission(RingtoneSelectActivity.this)) {
                            assignToContact(position);
                        }
                        break;
                    case R.id.popup_song_delete:
                        confirmDelete(position);
                        break;
                    case R.id.popup_song_set_default_notification:
                    // Both set-default entries call setAsDefault, which picks the target from the
                    // item's type and not from the tapped entry. For an alarm item, either entry
                    // sets the default notification.
                    case R.id.popup_song_set_default_ringtone:
                        setAsDefault(position);
                        break;
                }
                return false;
            }
        });

        popupMenu.inflate(R.menu.popup_song);

        // Ringtone and music items hide set-default-notification. Notification items hide
        // set-default-ringtone and assign-to-contact. Alarm and other types show every entry.
        if (!ringtones.get(position).type.equalsIgnoreCase(IntentExtras.TYPE_RINGTONE)) {
            if (ringtones.get(position).type.equalsIgnoreCase(IntentExtras.TYPE_NOTIFICATION)) {
                popupMenu.getMenu().findItem(R.id.popup_song_set_default_ringtone).setVisible(false);
                popupMenu.getMenu().findItem(R.id.popup_song_assign_to_contact).setVisible(false);
            } else if (ringtones.get(position).type.equalsIgnoreCase(IntentExtras.TYPE_MUSIC)) {
                popupMenu.getMenu().findItem(R.id.popup_song_set_default_notification).setVisible(false);
            }
        } else {
            popupMenu.getMenu().findItem(R.id.popup_song_set_default_notification).setVisible(false);
        }

        popupMenu.show();
    }

    public boolean onQueryTextSubmit(String query) {
        // Empties the shared list and refills it with the same two queries used by loadRingtones,
        // filtered by the query. Returning false leaves the SearchView's default submit handling
        // in place.
        ringtones.clear();
        ringtones.addAll(ContactSearcher.getAudioFiles(getApplicationContext(), true, query));
        ringtones.addAll(ContactSearcher.getAudioFiles(getApplicationContext(), false, query));
        adapter.setData(ringtones);
        return false;
    }

    public boolean onQueryTextChange(String newText) {
        // Typing alone never filters the list; only submitting a query does.
        return false;
    }

    /**
     * Same action as the popup's edit entry: opens the editor for the row at that position.
     */
    public void onItemClick(int pos) {
        openEditor(pos);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, including 1 from startRecorder, are ignored here.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            String filePath = data.getStringExtra("result_file_path");
            if (filePath != null) {
                Log.d("Path: ", filePath);
                editFile(filePath);
                // The interstitial is attempted after the editor launch, so it appears over the
                // new screen if one is ready.
                showInterstitial();
                return;
            }
            // Reached when the picker reports success but returns no path.
            Toast.makeText(this, "Can not read file!", Toast.LENGTH_LONG).show();
        }
    }

    public void onBackPressed() {
        // super.onBackPressed is never called, so back only opens the exit dialog. Leaving the
        // activity happens through the dialog's buttons.
        exitDialog.show();
        if (nativeAd == null) {
            loadNativeAd(exitDialog);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The initialization callback is empty. Ad setup below proceeds without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        setupInterstitialAd();
        instances.add(this);
        appContext = getApplicationContext();
        String status = Environment.getExternalStorageState();
        // These strings are the values of Environment.MEDIA_MOUNTED_READ_ONLY, MEDIA_SHARED and
        // MEDIA_MOUNTED. Any other state falls through to the no_sdcard error.
        if (status.equals("mounted_ro")) {
            showErrorAndExit(getResources().getText(R.string.sdcard_readonly));
        } else if (status.equals("shared")) {
            showErrorAndExit(getResources().getText(R.string.sdcard_shared));
        } else if (status.equals("mounted")) {
            setContentView(R.layout.media_select);
            setupBannerAd();
            setupExitDialog();

            permissionLayout = findViewById(R.id.permission_layout);
            allowButton = findViewById(R.id.button_allow);

            this.toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(this.toolbar);
            this.ringtones = new ArrayList<>();
            this.recyclerView = findViewById(R.id.recycler_view);
            this.fastScroller = findViewById(R.id.fast_scroller);
            this.fastScroller.setRecyclerView(this.recyclerView);
            // The adapter is constructed with the same list object that loadRingtones and search
            // fill later.
            this.adapter = new RingtoneAdapter(this, this.ringtones);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            this.recyclerView.setAdapter(this.adapter);

            ContactSearcher.checkContactsPermission(appContext);

            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passing true asks ContactSearcher to prompt. A grant under code 10 reloads
                    // the list and swaps the panel for the list.
                    ContactSearcher.checkStoragePermission(RingtoneSelectActivity.this, true);
                }
            });

            // With the check passing, the list loads now. Otherwise the scroller and list stay
            // hidden behind the permission panel until the code-10 grant reverses this.
            if (ContactSearcher.checkStoragePermission(this, false)) {
                loadRingtones();
            } else {
                fastScroller.setVisibility(View.GONE);
                permissionLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        } else {
            showErrorAndExit(getResources().getText(R.string.no_sdcard));
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_options, menu);
        this.searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Search, open and record are shown only with storage access. invalidateOptionsMenu after
        // a code-10 grant makes this method run again.
        boolean granted = ContactSearcher.checkStoragePermission(this, false);
        MenuItem item = menu.findItem(R.id.menu_search);
        if (granted) {
            item.setVisible(true);
            menu.findItem(R.id.action_open).setVisible(true);
            menu.findItem(R.id.action_record).setVisible(true);
        } else {
            item.setVisible(false);
            menu.findItem(R.id.action_open).setVisible(false);
            menu.findItem(R.id.action_record).setVisible(false);

        }
        // The SearchView starts expanded, and clearFocus keeps the keyboard from opening when the
        // menu is built.
        this.searchView.setIconifiedByDefault(false);
        this.searchView.setIconified(false);
        this.searchView.clearFocus();
        this.searchView.setOnQueryTextListener(this);
        return true;
    }

    protected void onDestroy() {
        // The banner and native ad are handled before super.onDestroy, and the instance leaves the
        // registry afterwards.
        if (this.bannerAdView != null) {
            this.bannerAdView.a();
        }
        if (this.nativeAd != null) {
            this.nativeAd.a();
        }
        super.onDestroy();
        // onDetachedFromWindow also removes the instance. List.remove returns false and changes
        // nothing if the activity is already gone, so the second call has no effect.
        instances.remove(this);
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        instances.remove(this);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_open:
                openFilePicker();
                return true;
            case R.id.action_record:
                // Recording starts only if the check passes. Otherwise a code-11 grant in
                // onRequestPermissionsResult starts the recorder.
                if (ContactSearcher.checkRecordPermission(RingtoneSelectActivity.this)) {
                    startRecorder();
                }
                return true;
            case R.id.action_rate_app:
                openRateApp();
                return true;
            case R.id.action_more_app:
                openMoreApps();
                return true;
            case R.id.action_about:
                showAboutDialog();
                return true;
            default:
                // Unknown ids return false, leaving them to default menu handling.
                return false;
        }
    }

    public void onPause() {
        // The banner is null when onCreate took an error branch, so both pause and resume guard
        // against that.
        if (this.bannerAdView != null) {
            this.bannerAdView.b();
        }
        super.onPause();
    }

    // Request codes: 10 storage and contacts, 11 audio recording, 12 contacts.
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each branch pre-fills a map with GRANTED for every permission it needs, then overwrites
        // the entries with the actual results. A needed permission missing from this request's
        // arrays therefore counts as granted. For example, a code-10 result listing only
        // READ_EXTERNAL_STORAGE as granted leaves all four entries GRANTED and loads the list. An
        // empty grantResults skips the branch entirely.
        switch (requestCode) {
            case 10:
                Map<String, Integer> perms = new HashMap<>();
                perms.put("android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
                perms.put("android.permission.WRITE_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
                perms.put("android.permission.READ_CONTACTS", PackageManager.PERMISSION_GRANTED);
                perms.put("android.permission.WRITE_CONTACTS", PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                            && perms.get("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                            && perms.get("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED
                            && perms.get("android.permission.WRITE_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
                        // loadRingtones adds to the current list, and the hidden panel and list
                        // are then shown.
                        loadRingtones();
                        fastScroller.setVisibility(View.VISIBLE);
                        permissionLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Rebuilds the options menu so search, open and record become visible.
                        invalidateOptionsMenu();
                    }
                }
                break;
            case 11:
                Map<String, Integer> perms1 = new HashMap<>();
                perms1.put("android.permission.RECORD_AUDIO", PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms1.put(permissions[i], grantResults[i]);
                    }
                    if (perms1.get("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                        startRecorder();
                    }
                }
                break;
            case 12:
                Map<String, Integer> perms2 = new HashMap<>();
                perms2.put("android.permission.READ_CONTACTS", PackageManager.PERMISSION_GRANTED);
                perms2.put("android.permission.WRITE_CONTACTS", PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms2.put(permissions[i], grantResults[i]);
                    }
                    if (perms2.get("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED
                            && perms2.get("android.permission.WRITE_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
                        // Uses the row remembered by the last showPopupMenu call.
                        assignToContact(this.selectedPosition);
                    }
                }
                break;
        }
    }

    public void onResume() {
        super.onResume();
        if (this.bannerAdView != null) {
            this.bannerAdView.c();
        }
    }

    /**
     * Builds the exit dialog once during onCreate; onBackPressed reuses it each time. The native
     * ad request starts immediately so an ad may already be in place on the first back press. The
     * buttons are wired only when the dialog has a window.
     */
    public void setupExitDialog() {
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        exitDialog.setContentView(R.layout.custom_dialog_exit);

        if (exitDialog.getWindow() != null) {
            exitDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView tv_disagree = exitDialog.findViewById(R.id.tv_disagree);
            TextView tv_agree = exitDialog.findViewById(R.id.tv_agree);

            loadNativeAd(exitDialog);

            tv_disagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons dismiss the dialog before finishing. tv_agree also opens the
                    // store rating first.
                    exitDialog.dismiss();
                    finish();
                }
            });

            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    openRateApp();
                    finish();
                }
            });
        }
    }

    /**
     * Unlike loadRingtones, this starts from a new empty list, so the result holds only fresh
     * query results. The field and the adapter are then pointed at the new list.
     */
    public void resetRingtones() {
        this.ringtones = new ArrayList<>();
        this.ringtones.addAll(ContactSearcher.getAudioFiles(getApplicationContext(), true, null));
        this.ringtones.addAll(ContactSearcher.getAudioFiles(getApplicationContext(), false, null));
        this.adapter.setData(this.ringtones);
    }
}
