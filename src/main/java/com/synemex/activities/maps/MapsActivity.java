/*
 * Lets the user pick a map destination and hands it back through preferences and RESULT_OK.
 * onCreate builds one list from Realm, with saved destinations first and previously searched
 * places after them, and shows it through LocationAdapter; starSize marks where the two parts
 * meet. Typing runs a debounced Places autocomplete query off the UI thread and swaps the adapter
 * to the predictions, and an empty field restores the stored list. A tapped saved destination is
 * written out from its DestinationRealm, a tapped place with a place id is first resolved to
 * coordinates, and "just a walk" returns with no destination. Each network wait shows a progress
 * dialog, with a delayed error alert posted on pdCanceller.
 */
package com.synemex.activities.maps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.synemex.R;
import com.synemex.activities.BaseActivity;
import com.synemex.enums.MapTypeButton;
import com.synemex.items.realmmodel.DestinationRealm;
import com.synemex.items.realmmodel.PlaceRealm;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFManager;

import io.fabric.sdk.android.services.concurrency.AsyncTask;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MapsActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationAdapter.PlaceItemClickListener {
    /**
     * Built and connected in initView; both the autocomplete query and the place-id lookup go
     * through it.
     */
    private GoogleApiClient mGoogleApiClient;
    private EditText mSearchInputEdt;
    private boolean isSearchResult;

    /**
     * Shared backing list: saved destinations at indices 0..starSize-1, then recent searches. The
     * adapter holds this same list whenever it is not showing search results.
     */
    private ArrayList<PlaceRealm> places;
    /**
     * Assigned only when countExpireDay is zero or less and left null otherwise; the adapter reads
     * them only in that case.
     */
    private ArrayList<PlaceRealm> twoDesFree;
    private PlaceRealm recentDesFree;

    /**
     * Days left, computed in onCreate from the stored user; it stays 0 when no user is stored,
     * which the screen treats as expired.
     */
    private long countExpireDay = 0;
    /**
     * Count of saved destinations at the head of places; the adapter receives starSize - 1 as its
     * last starred index.
     */
    private int starSize;

    RecyclerView recyclerView;
    LocationAdapter adapter;
    private View mJustAWalk;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Links each PlaceRealm built for a saved destination back to its DestinationRealm, so a
     * tapped row with no place id can be resolved without any network call.
     */
    private Map<PlaceRealm, DestinationRealm> map;
    /**
     * The one loading dialog shared by search and place lookup; each path cancels, dismisses and
     * nulls it, and a new search closes any dialog still showing before opening its own.
     */
    private ProgressDialog progress;
    /** The Realm instances opened for the lists, closed in onDestroy. */
    private final List<Realm> realms = new ArrayList<>();


    /**
     * Runs the timeout runnables on the main thread; each success path removes its own runnable so
     * the error alert does not appear after a result.
     */
    Handler pdCanceller = new Handler();
    /**
     * Replaced on every keystroke because a cancelled Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();
    private final long DELAY = 1000; // in ms


    /**
     * Timeout for the place-id lookup, posted for 15 s in onPlaceItemClick; if the lookup has not
     * removed it by then, it closes the dialog and shows the location error.
     */
    Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (progress != null) {
                if (progress.isShowing()) {
                    progress.cancel();
                    progress.dismiss();
                    progress = null;
                }
            }

            GeneralUtils.showAlert(MapsActivity.this, getString(R.string.error_get_location), getString(R.string.btn_dialog_close));
        }
    };

    /**
     * Timeout for autocomplete, posted for 10 s with each search. The await can last up to 60 s,
     * so results that arrive after this has fired still update the list, after the alert.
     */
    Runnable cantSearchRunnable = new Runnable() {

        @Override
        public void run() {
            if (progress != null) {
                if (progress.isShowing()) {
                    progress.cancel();
                    progress.dismiss();
                    progress = null;
                }
            }

            GeneralUtils.showAlert(MapsActivity.this, getString(R.string.error_cannot_search_location), getString(R.string.btn_dialog_close));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        isSearchResult = false;
        places = new ArrayList<PlaceRealm>();
        map = new HashMap<>();

        UserInfoDto userinfo = PreferenceUtils.getInstance(this).getUser();
        // Without a stored user this is skipped and countExpireDay keeps its 0.
        if (userinfo != null)
            countExpireDay = GeneralUtils.countExpiresDate(GeneralUtils.convertTime(userinfo.getUserDayExpires()));

        //first get user saved destinations

        Realm.init(getApplicationContext());
        // Both loaders branch on countExpireDay, so it must be set first. Saved destinations go in
        // before recents so they take the indices 0..starSize-1 that the adapter stars.
        loadDestination();

        // then load prev searched destinations
        loadPlacesFromRealm();
        // Runs last because the adapter is built from the lists and starSize filled above.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        // The lookup and search timeouts would otherwise show their alert on the gone activity.
        pdCanceller.removeCallbacksAndMessages(null);
        // Closed only here because the PlaceRealm objects in places come from these realms'
        // queries, and Realm objects cannot be read once their realm is closed.
        for (Realm realm : realms) {
            realm.close();
        }
    }

    /**
     * Turns each stored DestinationRealm into a PlaceRealm with an empty place id;
     * onPlaceItemClick later takes that empty id as the sign to look the row up in map. The realm
     * stays open in realms until onDestroy.
     */
    private void loadDestination() {
        Realm realm = Realm.getDefaultInstance();
        realms.add(realm);

        final RealmResults<DestinationRealm> result = realm.where(DestinationRealm.class).findAll();
        List<PlaceRealm> arr = new ArrayList<>();
        // if expires
        if (countExpireDay <= 0) {
            twoDesFree = new ArrayList<>();
            for (DestinationRealm item : result) {
                PlaceRealm placeRealm = PlaceRealm.create("", item.getName(), item.getAddress() == null ? "" : item.getAddress());
                // Only the first two destinations in query order become free: with 5 saved, rows 0
                // and 1 stay active and rows 2 to 4 are greyed by the adapter.
                if (twoDesFree.size() < 2)
                    twoDesFree.add(placeRealm);
                map.put(placeRealm, item);
                arr.add(placeRealm);
            }
        } else {
            for (DestinationRealm item : result) {
                PlaceRealm placeRealm = PlaceRealm.create("", item.getName(), item.getAddress() == null ? "" : item.getAddress());
                map.put(placeRealm, item);
                arr.add(placeRealm);
            }
        }
        // Set from the destinations alone, before the recents are appended by loadPlacesFromRealm.
        starSize = arr.size();
        places.addAll(arr);
    }

    /**
     * Appends every stored PlaceRealm after the saved destinations; both branches list all of them
     * and differ only in whether recentDesFree is set.
     */
    void loadPlacesFromRealm() {

        Realm realm = Realm.getDefaultInstance();
        realms.add(realm);
        final RealmResults<PlaceRealm> result = realm.where(PlaceRealm.class).findAll();
        ArrayList<PlaceRealm> arr = new ArrayList<>();
        // if expired
        if (countExpireDay <= 0) {
            // just need one recent searched
            if (result.size() > 0) {
                // The first result in query order is the one recent search left usable after
                // expiry; the rest are still listed but greyed.
                recentDesFree = result.get(0);
                for (int i = 0; i < result.size(); i++) {
                    arr.add(result.get(i));
                }
            }
        } else {
            for (int i = 0; i < result.size(); i++) {
                arr.add(result.get(i));
            }
        }

        places.addAll(arr);
    }

    @Override
    public void initView() {
        ((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        mJustAWalk = findViewById(R.id.v_walking);
        mJustAWalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any stored destination name and records the WALK button type before
                // returning RESULT_OK.
                mFirebaseAnalytics.logEvent("just_walk", new Bundle());

                PreferenceUtils.saveStringPref(MapsActivity.this, "name_map", "");
                PreferenceUtils.saveIntPref(MapsActivity.this, "button_type_map", MapTypeButton.WALK.ordinal());
                setResult(RESULT_OK);
                finish();
            }
        });


        // A zero-size bounds at the current location, used only to bias autocomplete results
        // toward it; with no location fix yet the results are not biased.
        Location current = SFManager.getInstance().getCurrentLocation();
        final LatLngBounds latLngBounds = current == null ? null : new LatLngBounds(
                new LatLng(current.getLatitude(), current.getLongitude()),
                new LatLng(current.getLatitude(), current.getLongitude()));
        mSearchInputEdt = (EditText) findViewById(R.id.edt_address);

        mSearchInputEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                // Check Internet Connection
                if (!GeneralUtils.isNetworkOnline(MapsActivity.this)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MapsActivity.this);

                    alertBuilder.setTitle(getString(R.string.app_name));
                    alertBuilder.setMessage(getString(R.string.error_alert_no_internet));

                    alertBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                        }
                    });

                    alertBuilder.setPositiveButton(getString(R.string.btn_goto_settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                            Intent myIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            startActivity(myIntent);
                        }
                    });

                    Dialog dialog = alertBuilder.create();
                    dialog.show();

                    return;
                }

                // Debounce: each change cancels the pending search and schedules a new one DELAY
                // later. Typing at 0 s and 0.4 s runs a single search at 1.4 s.
                timer.cancel();
                timer = new Timer();

                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // The TimerTask runs on the timer's own thread, so dialog work is
                                // posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progress != null) {
                                            if (progress.isShowing()) {
                                                progress.cancel();
                                                progress.dismiss();
                                                progress = null;
                                            }
                                        }

                                        progress = ProgressDialog.show(MapsActivity.this, "", getString(R.string.dialog_loading));
                                        // The 10 s timeout starts with the dialog, and both result
                                        // paths remove it.
                                        pdCanceller.postDelayed(cantSearchRunnable, 10000);

                                        // The query is read with a blocking await, so it runs on a
                                        // background executor rather than on the UI thread.
                                        AsyncTask.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                // If the client is not connected nothing is queried,
                                                // and the dialog stays until cantSearchRunnable
                                                // fires after 10 s.
                                                if (mGoogleApiClient.isConnected()) {
                                                    // The text is read from the field when this task
                                                    // runs, not from the s given to onTextChanged;
                                                    // latLngBounds may be null, giving unbiased results.
                                                    PendingResult<AutocompletePredictionBuffer> results =
                                                            Places.GeoDataApi
                                                                    .getAutocompletePredictions(mGoogleApiClient, mSearchInputEdt.getText().toString(),
                                                                            latLngBounds, null);

                                                    final AutocompletePredictionBuffer autocompletePredictions = results
                                                            .await(60, TimeUnit.SECONDS);

                                                    final Status status = autocompletePredictions.getStatus();
                                                    // On a failed query the buffer is released and the
                                                    // list falls back to the stored places.
                                                    if (!status.isSuccess()) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    pdCanceller.removeCallbacks(cantSearchRunnable);

                                                                    if (progress != null) {
                                                                        if (progress.isShowing()) {
                                                                            progress.cancel();
                                                                            progress.dismiss();
                                                                            progress = null;
                                                                        }
                                                                    }

                                                                    autocompletePredictions.release();
                                                                    isSearchResult = false;
                                                                    adapter.setPlaces(places, twoDesFree, recentDesFree, starSize - 1);
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        final Iterator<AutocompletePrediction> iterator = autocompletePredictions
                                                                .iterator();
                                                        final ArrayList<PlaceRealm> resultList = new ArrayList<>(
                                                                autocompletePredictions.getCount());
                                                        while (iterator.hasNext()) {
                                                            AutocompletePrediction prediction = iterator.next();
                                                            // Predictions without a place id are skipped because
                                                            // onPlaceItemClick would take an empty id for a
                                                            // saved destination and look it up in map.
                                                            if (prediction.getPlaceId() == null || prediction.getPlaceId().isEmpty())
                                                                continue;

                                                            resultList.add(PlaceRealm.create(prediction.getPlaceId(), prediction.getPrimaryText(null).toString(),
                                                                    prediction.getSecondaryText(null).toString()));
                                                        }

                                                        // Released only after every field has been copied
                                                        // into plain PlaceRealm objects, since buffer
                                                        // entries cannot be used after release.
                                                        autocompletePredictions.release();

                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    pdCanceller.removeCallbacks(cantSearchRunnable);

                                                                    if (progress != null) {
                                                                        if (progress.isShowing()) {
                                                                            progress.cancel();
                                                                            progress.dismiss();
                                                                            progress = null;
                                                                        }
                                                                    }

                                                                    // The field is checked again because the user may
                                                                    // have cleared it during the wait; an empty field
                                                                    // restores the stored list instead of the results.
                                                                    if (mSearchInputEdt.getText() != null && mSearchInputEdt.getText().length() > 0) {
                                                                        isSearchResult = true;
                                                                        // resultList also serves as twoDesFree and
                                                                        // recentDesFree is null: with num -2 every row stays
                                                                        // clickable and none is marked saved.
                                                                        adapter.setPlaces(resultList, resultList, null, -2);
                                                                    } else {
                                                                        isSearchResult = false;
                                                                        adapter.setPlaces(places, twoDesFree, recentDesFree, starSize - 1);
                                                                    }
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });

                            }
                        },
                        DELAY
                );
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // With no saved destinations starSize - 1 is -1 and every row is treated as a recent.
        adapter = new LocationAdapter(places, twoDesFree, recentDesFree, starSize - 1, countExpireDay);
        adapter.placeItemClickListener = this;
        recyclerView.setAdapter(adapter);

        // enableAutoManage ties the client's connection to this activity's lifecycle and registers
        // this activity as the failure listener.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onPlaceItemClick(PlaceRealm item, boolean isSaved) {

        // A non-empty place id means a recent search or search result, which needs coordinates
        // from Places; saved destinations carry an empty id and are resolved from map.
        if (item.getPlaceId() != null && !item.getPlaceId().isEmpty()) {
            progress = ProgressDialog.show(this, "", getString(R.string.dialog_loading));
            // The timeout is posted before the lookup starts, so it is in place before the result
            // callback can remove it.
            pdCanceller.postDelayed(progressRunnable, 15000);

            getLocationFromPlaceId(item);
        } else {
            DestinationRealm destinationRealm = map.get(item);
            if (destinationRealm != null) {
                PreferenceUtils.saveStringPref(this, "name_map", destinationRealm.getName());
                // Coordinates are stored as a JSON array of two doubles, latitude then longitude.
                PreferenceUtils.saveStringPref(this, "location_map", new Gson().toJson(new Double[]{destinationRealm.getLatitude(), destinationRealm.getLongitude()}));
                PreferenceUtils.saveStringPref(this, "address_map", (destinationRealm.getAddress() == null ? "" : destinationRealm.getAddress()));
                // The STAR type marks a saved destination, while getLocationFromPlaceId writes
                // CLOCK for searched places.
                PreferenceUtils.saveIntPref(this, "button_type_map", MapTypeButton.STAR.ordinal());
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, "Google Service Error", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Resolves a place id to coordinates and an address through the Places API, saves them
     * together with the tapped row's name and the id, and returns RESULT_OK.
     */
    private void getLocationFromPlaceId(final PlaceRealm item) {

        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                .getPlaceById(mGoogleApiClient, item.getPlaceId());

        placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(@NonNull final PlaceBuffer places) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure or an empty buffer the buffer is only released: nothing here
                        // clears the spinner, and progressRunnable shows the error after 15 s.
                        if (places.getStatus().isSuccess() && places.getCount() > 0) {
                            // Only the first place in the buffer is used.
                            final Place myPlace = places.get(0);


                            // The name comes from the tapped row's primary text, while the
                            // coordinates and address come from the resolved place.
                            PreferenceUtils.saveStringPref(MapsActivity.this, "name_map", item.getPrimaryTxt());
                            PreferenceUtils.saveStringPref(MapsActivity.this, "location_map", new Gson().toJson(new Double[]{myPlace.getLatLng().latitude, myPlace.getLatLng().longitude}));
                            PreferenceUtils.saveStringPref(MapsActivity.this, "address_map", myPlace.getAddress().toString());
                            PreferenceUtils.saveStringPref(MapsActivity.this, "placeId_map", item.getPlaceId());
                            PreferenceUtils.saveIntPref(MapsActivity.this, "button_type_map", MapTypeButton.CLOCK.ordinal());

                            // Released only after all values above have been read from myPlace.
                            places.release();

                            //remove handler callback
                            pdCanceller.removeCallbacks(progressRunnable);

                            if (progress != null) {
                                if (progress.isShowing()) {
                                    progress.cancel();
                                    progress.dismiss();
                                    progress = null;
                                }
                            }

                            setResult(RESULT_OK);
                            finish();
                        } else {
                            places.release();
                        }
                    }
                });
            }
        });
    }
}
