/*
 * Runs the map screen where the user picks a destination and a travel mode before a trip, and
 * where the end-of-alarm follow-up is offered: call or text guardians, or save the destination.
 * onCreate opens Realm and analytics and caches the localized strings. onCreateView binds the
 * views, then either shows the end-alarm dialog or runs checkDestination. onActivityCreated
 * requests the map, and onMapReady centres it on the current fix. Trip state travels through
 * PreferenceUtils keys (destination coordinates, name, address and time, transport mode, alarm and
 * trip flags) shared with HomeActivity, while dialog and click callbacks route to Realm saves,
 * subscription screens or BodyguardsPresenter.
 */
package com.synemex.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.maps.DistanceMatrixApi;
import com.google.maps.GeoApiContext;
import com.google.maps.errors.ApiException;
import com.google.maps.model.DistanceMatrix;
import com.google.maps.model.DistanceMatrixElementStatus;
import com.google.maps.model.LatLng;
import com.google.maps.model.TravelMode;
import com.synemex.R;
import com.synemex.activities.HomeActivity;
import com.synemex.activities.maps.MapsActivity;
import com.synemex.customview.CustomDialog;
import com.synemex.enums.MapTypeButton;
import com.synemex.fragments.mybodyguard.BodyguardsListener;
import com.synemex.fragments.mybodyguard.BodyguardsPresenter;
import com.synemex.interfaces.DialogInterfaces;
import com.synemex.interfaces.DialogThreeButtonListener;
import com.synemex.interfaces.DialogTwoButtonListener;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.realmmodel.DestinationRealm;
import com.synemex.items.realmmodel.PlaceRealm;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;
import com.synemex.utils.SFManager;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for the map, every clickable control, all four custom dialogs and the
 * bodyguard presenter, so every callback arrives on this instance and works on its shared fields.
 */
public class MapViewFragment extends BaseFragment implements OnMapReadyCallback, View.OnClickListener, DialogInterfaces,
        DialogTwoButtonListener, DialogThreeButtonListener, BodyguardsListener {
    private static final String TAG = "MapViewFragment";

    /**
     * Null until onMapReady; each caller checks it before touching the map or the my-location
     * button.
     */
    private GoogleMap mMap;
    /**
     * Default Realm instance opened in onCreate; used to count saved destinations and to insert a
     * new DestinationRealm row.
     */
    private Realm mRealm;
    private View view;

    private LinearLayout llTransportMode, llEstimateTime;
    private RelativeLayout rlAddGuardians, rlWalkingTime, rlDrivingTime, rlCyclingTime, rlTransitTime;
    private ImageView imgClearAdd, imgCurrentLocation;
    private ImageButton btnWalking, btnDriving, btnCycling, btnTransit;
    private TextView tvWalkingTime, tvDrivingTime, tvCyclingTime, tvTransitTime;
    private Button btnClearAddress, btnStartWithoutBG, btnWhereGoing, btnAddGuardians;

    /**
     * Days of paid subscription left, computed from the user's expiry date when a user record
     * exists; it stays 0 otherwise, which the add-guardians and save-destination paths treat as no
     * paid days.
     */
    private long countExpireDay = 0;
    /**
     * Guardian phones joined by semicolons for the end-alarm SMS, for example A;B;C for three
     * guardians; built by appending in onCreateView.
     */
    private String strBGPhone = "";
    /**
     * Set when the end-alarm flow replaces the call/SMS dialog with a chooser of two or three
     * guardian names. Afterwards, button presses on that dialog type call the guardian at the
     * matching index instead of running the end-alarm actions.
     */
    private boolean isTwoBG = false, isThreeBG = false;
    /**
     * Travel mode code: 0 driving, 1 walking, 2 cycling, 3 transit. These are the same codes
     * stored in pref_mode_transport and read back by haveSelectedDestination.
     */
    private int modeTransport = 0;
    /**
     * ETA target. It is created in onCreateView, so haveSelectedDestination needs the view to
     * exist before it writes coordinates here.
     */
    private Location locationDes;
    /**
     * Address written together with locationToSave into a DestinationRealm row.
     */
    private String addressSave;

    /**
     * Dialog helpers created in initView with this fragment as their listener; their presses come
     * back through the btn, TwoBtn and Threebtn callbacks below.
     */
    private CustomDialog.ViewDialogEdit dialogEdit;
    private CustomDialog.ViewDialogTwoButton dialogTwoButton;
    private CustomDialog.ViewDialogOneButton dialogOneButton;
    private CustomDialog.ViewDialogThreeButton dialogThreeButton;
    /**
     * Tag passed to the premium-required dialog so TwoBtn1Clicked and TwoBtn2Clicked can tell it
     * apart from the save-destination and guardian-chooser dialogs, which pass an empty tag.
     */
    private static final String TAGDialogSaveDesExpired = "TAGDialogSaveDesExpired";

    /**
     * Filled from string resources in onCreate and empty until then.
     */
    private String textDialogNameOfDestination = "";
    private String errorAlertNeedPremiumDes = "";
    private String btnDialogSubscribe = "";
    private String btnDialogClose = "";
    private String smsMessageEndAlarm = "";
    private String textDialogEndAlarm = "";
    private String textDialogEndAlarmWithoutBG = "";
    private String btnDialogCall = "";
    private String btnDialogSms = "";
    private String btnOK = "";
    private String textDialogMaxSave10Destination = "";
    private String btnDialogOkGotIt = "";
    private String textDialogSavingThisDestination = "";
    private String btnDialogSaveDestination = "";
    private String btnDialogNotThisTime = "";
    private String btnJustForWalk = "";
    private String errorEstimateTime = "";
    private String textDialogFirstTripTitle = "";
    private String textDialogFirstTripDestination = "";
    private String textDialogFirstTripNoDestination = "";
    private String textDialogFirstTripNoBG = "";
    private String textDialogFirstTripContent = "";
    private String btnLetGo = "";
    private String appName = "";
    private String textDialogChooseNameDestination = "";
    private String messagePleaseCallBG = "";

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created in onCreateView. Its selectBodyguardForTripNew call is how this screen starts a
     * trip, passing an empty phone list when no guardian is chosen.
     */
    private BodyguardsPresenter bodyguardsPresenter;

    /**
     * Loading dialog for the ETA request. It is closed inside calculateETA or by progressRunnable
     * after 10 seconds, and set to null after each dismissal so the other path skips it.
     */
    private ProgressDialog progressDialog;

    /**
     * Rebuilt from locationDes on each calculateETA call.
     */
    private LatLng targetLoc;

    /**
     * Supplies the point and address that saveDestinationToLocal writes. Until this is called
     * locationToSave is null, and saving a name writes nothing.
     */
    public void setDestinationToSave(Location loc, String address) {
        this.locationToSave = loc;
        this.addressSave = address;
    }

    private Location locationToSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Realm.init has to run before getDefaultInstance. getString needs the attached context
        // that is available from onCreate on.
        Realm.init(getContext());
        mRealm = Realm.getDefaultInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getCurrentActivity());

        textDialogNameOfDestination = getString(R.string.text_dialog_name_of_destination);
        errorAlertNeedPremiumDes = getString(R.string.error_alert_need_premium_des);
        btnDialogSubscribe = getString(R.string.btn_dialog_subscribe);
        btnDialogClose = getString(R.string.btn_dialog_close);
        smsMessageEndAlarm = getString(R.string.sms_message_end_alarm);
        textDialogEndAlarm = getString(R.string.text_dialog_end_alarm);
        textDialogEndAlarmWithoutBG = getString(R.string.text_dialog_end_alarm_without_bg);
        btnDialogCall = getString(R.string.btn_dialog_call);
        btnDialogSms = getString(R.string.btn_dialog_sms);
        btnOK = getString(R.string.btn_ok);
        textDialogMaxSave10Destination = getString(R.string.text_dialog_max_save_10_destination);
        btnDialogOkGotIt = getString(R.string.btn_dialog_ok_got_it);
        textDialogSavingThisDestination = getString(R.string.text_dialog_saving_this_destination);
        btnDialogSaveDestination = getString(R.string.btn_dialog_save_destination);
        btnDialogNotThisTime = getString(R.string.btn_dialog_not_this_time);
        btnJustForWalk = getString(R.string.btn_just_for_walk);
        errorEstimateTime = getString(R.string.error_estimate_time);
        textDialogFirstTripTitle = getString(R.string.text_dialog_first_trip_title);
        textDialogFirstTripDestination = getString(R.string.text_dialog_first_trip_destination);
        textDialogFirstTripNoDestination = getString(R.string.text_dialog_first_trip_no_destination);
        textDialogFirstTripNoBG = getString(R.string.text_dialog_first_trip_no_bg);
        textDialogFirstTripContent = getString(R.string.text_dialog_first_trip_content);
        btnLetGo = getString(R.string.btn_let_go);
        appName = getString(R.string.app_name);
        textDialogChooseNameDestination = getString(R.string.text_dialog_choose_name_destination);
        messagePleaseCallBG = getString(R.string.message_please_call_bg);
    }

    @Override
    public void onResume() {
        // Location updates start on every resume. locationChanged stops them again after it has
        // moved the camera on a ready map.
        super.onResume();
        ((HomeActivity) this.getCurrentActivity()).initLocationManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        // Kept in a field because initView and showHideMyLocationButton search it later.
        view = inflater.inflate(R.layout.fragment_map, container, false);

        initView();
        // resetUI must follow initView because it uses the mode buttons and time views that
        // initView binds.
        resetUI();

        bodyguardsPresenter = new BodyguardsPresenter(this);

        // A set pref_alarm means an alarm has just ended, so guardian contact is offered instead
        // of the save-destination flow. A missing key reads as false here.
        if (PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_alarm", false)) {
            List<BodyguardsListItem> bgForTrip = PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip();
            if (bgForTrip != null) {
                int size = bgForTrip.size();
                // Adds a separator after every element except the one whose last index is size-1;
                // phones A, B, C give A;B;C.
                for (BodyguardsListItem element : bgForTrip) {
                    if (bgForTrip.lastIndexOf(element) == size - 1) {
                        strBGPhone += element.getPhone();
                    } else {
                        strBGPhone += element.getPhone() + ";";
                    }
                }
                String strContent = textDialogEndAlarm;
                // The three buttons are call, SMS and close. Call and SMS are handled in
                // Threebtn1Clicked and Threebtn2Clicked when their endAlarm argument is set.
                dialogThreeButton.showDialog(getCurrentActivity(), strContent, btnDialogCall, btnDialogSms, btnDialogClose, true);
            } else {
                // With no stored guardian list there is no one to call or text, so only an
                // acknowledgement is shown.
                dialogOneButton.showDialog(getCurrentActivity(), null, textDialogEndAlarmWithoutBG, btnOK, true, false, false);
            }
            // Resets the map button type so that checkDestination on a later view creation does
            // not offer to save this destination.
            PreferenceUtils.saveIntPref(getCurrentActivity(), "button_type_map", MapTypeButton.NONE.ordinal());
        } else {
            checkDestination();
        }
        // Recreated empty on each view creation; haveSelectedDestination fills in its coordinates.
        locationDes = new Location("");
        // All four trip flags are cleared after being read above, so each one affects only this
        // view creation.
        PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_start_trip", false);
        PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_alarm", false);
        PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_skip_destination", false);
        PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_arrived_destination", false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map lives in a child fragment declared in the layout. getMapAsync calls onMapReady
        // later, once the map is ready.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Binds the layout views, hides the trip panels until a destination or a walk is chosen, and
     * creates the dialog helpers. It must run after inflation because every lookup goes through
     * the view field.
     */
    public void initView() {
        Log.e(TAG, "initView");
        ((HomeActivity) getCurrentActivity()).displayImageMenu(true);
        ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
        ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false, "");

        // The transport, estimate and add-guardian panels start invisible; setUpUI and
        // notHaveDestination reveal them.
        llTransportMode = (LinearLayout) view.findViewById(R.id.ll_transports);
        llTransportMode.setVisibility(View.INVISIBLE);
        llEstimateTime = (LinearLayout) view.findViewById(R.id.ll_map_estimate_time);
        llEstimateTime.setVisibility(View.INVISIBLE);
        rlAddGuardians = (RelativeLayout) view.findViewById(R.id.rl_map_add_guardians);
        rlAddGuardians.setVisibility(View.INVISIBLE);

        rlWalkingTime = (RelativeLayout) view.findViewById(R.id.rl_map_walking_time);
        rlDrivingTime = (RelativeLayout) view.findViewById(R.id.rl_map_driving_time);
        rlCyclingTime = (RelativeLayout) view.findViewById(R.id.rl_map_cycling_time);
        rlTransitTime = (RelativeLayout) view.findViewById(R.id.rl_map_transit_time);

        tvWalkingTime = (TextView) view.findViewById(R.id.tv_map_walking_time);
        tvDrivingTime = (TextView) view.findViewById(R.id.tv_map_driving_time);
        tvCyclingTime = (TextView) view.findViewById(R.id.tv_map_cycling_time);
        tvTransitTime = (TextView) view.findViewById(R.id.tv_map_transit_time);

        btnWalking = (ImageButton) view.findViewById(R.id.btn_map_walk);
        btnWalking.setOnClickListener(this);
        btnDriving = (ImageButton) view.findViewById(R.id.btn_map_car);
        btnDriving.setOnClickListener(this);
        btnCycling = (ImageButton) view.findViewById(R.id.btn_map_cycling);
        btnCycling.setOnClickListener(this);
        btnTransit = (ImageButton) view.findViewById(R.id.btn_map_bus);
        btnTransit.setOnClickListener(this);

        // The clear-address image and button are always shown and hidden together.
        imgClearAdd = (ImageView) view.findViewById(R.id.img_map_clear_add);
        imgClearAdd.setVisibility(View.INVISIBLE);
        btnClearAddress = (Button) view.findViewById(R.id.btn_map_clear_add);
        btnClearAddress.setVisibility(View.INVISIBLE);
        imgCurrentLocation = (ImageView) view.findViewById(R.id.img_map_current_location);
        btnAddGuardians = (Button) view.findViewById(R.id.btn_map_add_guardians);
        btnStartWithoutBG = (Button) view.findViewById(R.id.btn_map_without_bg);
        btnStartWithoutBG.setVisibility(View.INVISIBLE);
        btnWhereGoing = (Button) view.findViewById(R.id.btn_where_going);
        btnWhereGoing.setOnClickListener(this);

        btnAddGuardians.setOnClickListener(this);
        btnClearAddress.setOnClickListener(this);
        btnStartWithoutBG.setOnClickListener(this);

        // Each dialog helper calls back into this fragment through the listener interfaces it
        // implements.
        dialogEdit = new CustomDialog.ViewDialogEdit(this);
        dialogTwoButton = new CustomDialog.ViewDialogTwoButton(this);
        dialogOneButton = new CustomDialog.ViewDialogOneButton(this);
        dialogThreeButton = new CustomDialog.ViewDialogThreeButton(this);
    }

    /**
     * Decides, when the map opens after a trip, whether to offer saving its destination. Only the
     * WALK or CLOCK button types with pref_alarm false lead to a dialog; every other case clears
     * the stored destination. The stored button type must be a valid MapTypeButton ordinal, or the
     * array index throws.
     */
    private void checkDestination() {
        MapTypeButton mapTypeButton = MapTypeButton.values()[PreferenceUtils.getIntPref(getCurrentActivity(), "button_type_map", 0)];
        if (mapTypeButton == MapTypeButton.WALK || mapTypeButton == MapTypeButton.CLOCK) {
            // The default of true matters when the key is missing: the branch then clears the
            // destination instead of offering to save it.
            if (!PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_alarm", true)) {
                PreferenceUtils.saveIntPref(getCurrentActivity(), "button_type_map", MapTypeButton.NONE.ordinal());
                RealmQuery<DestinationRealm> query = mRealm.where(DestinationRealm.class);
                RealmResults<DestinationRealm> result = query.findAll();

                // Refreshed here so that TwoBtn1Clicked can compare it with 0 after the save
                // dialog.
                UserInfoDto userinfo = PreferenceUtils.getInstance(getCurrentActivity()).getUser();
                if (userinfo != null) {
                    countExpireDay = GeneralUtils.countExpiresDate(GeneralUtils.convertTime(userinfo.getUserDayExpires()));
                }

                // Ten or more saved destinations blocks saving and only shows a notice. Fewer
                // shows the save / not-this-time dialog with an empty tag.
                if (result.size() >= 10) {
                    dialogOneButton.showDialog(getCurrentActivity(), null, textDialogMaxSave10Destination, btnDialogOkGotIt, false, true, true);
                } else {
                    dialogTwoButton.showDialog(getCurrentActivity(), textDialogSavingThisDestination, btnDialogSaveDestination, btnDialogNotThisTime, false, "");
                }
            } else {
                resetDataDestination();
            }
        } else {
            resetDataDestination();
        }
        // Set again at the end so that every path leaves the button type at NONE.
        PreferenceUtils.saveIntPref(getCurrentActivity(), "button_type_map", MapTypeButton.NONE.ordinal());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before anything else, since showHideMyLocationButton and
        // locationChanged both use the field.
        mMap = googleMap;
        if (mMap != null) {
            showHideMyLocationButton(true);
        }
        locationChanged();
    }

    /**
     * Does nothing without fine or coarse location permission, because setMyLocationEnabled
     * requires one of them.
     */
    private void showHideMyLocationButton(boolean show) {
        if (ActivityCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(show);
            // Change position of My current location button
            if (view != null && view.findViewById(Integer.parseInt("1")) != null) {
                View locationButton = ((View) view.findViewById(Integer.parseInt("1")).getParent())
                        .findViewById(Integer.parseInt("2"));
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                // position at the bottom
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                // Margins are raw pixels (30 right, 30 bottom), not density-scaled units.
                rlp.setMargins(0, 0, 30, 30);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
    }

    /**
     * Centres the map on SFManager's current location at zoom 16, then stops location updates
     * through HomeActivity. With no fix, or no map yet, it returns without stopping the updates,
     * so a later call can still centre the map.
     */
    public void locationChanged() {
        Location location = SFManager.getInstance().getCurrentLocation();
        if (location == null) {
            Log.e(TAG, "location == null");
            return;
        }
        com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(location.getLatitude(),
                location.getLongitude());
        if (latLng != null) {
            if (mMap != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                // moveCamera jumps to the point first; animateCamera then only changes the zoom
                // around it.
                mMap.animateCamera(CameraUpdateFactory.zoomTo(16));
                if (this.getCurrentActivity() != null) {
                    ((HomeActivity) this.getCurrentActivity()).stopLocation();
                }
            }
        }
    }

    /**
     * Blanks all five destination keys, including the ETA. btnCancelDialogEdit and TwoBtn2Clicked
     * treat an empty name as no destination.
     */
    public void resetDataDestination() {
        PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_lat", "");
        PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_long", "");
        PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_name", "");
        PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_time", "");
        PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_address", "");
    }

    /**
     * Applies a destination picked elsewhere. It clears guardians chosen for an earlier trip,
     * stores the destination (coordinates as decimal strings, so 48.5 becomes "48.5"), shows the
     * trip panels and locks scrolling. It then reselects the stored travel mode, which immediately
     * requests an ETA.
     */
    public void haveSelectedDestination(String nameDes, String addressDes, double latDes, double longDes) {
        // Clear data BG
        PreferenceUtils.getInstance(getCurrentActivity()).clearBodyguardForTrip();
        PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_skip_destination", false);
        PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_lat", "" + latDes);
        PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_long", "" + longDes);
        PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_name", nameDes);
        PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_address", addressDes);
        setUpUI(View.VISIBLE);
        imgCurrentLocation.setVisibility(View.INVISIBLE);
        if (mMap != null) {
            showHideMyLocationButton(false);
            mMap.getUiSettings().setScrollGesturesEnabled(false);
        }
        btnWhereGoing.setText(addressDes);
        locationDes.setLatitude(latDes);
        locationDes.setLongitude(longDes);

        // Mode 0 (driving) is also used when nothing was stored; codes outside 0 to 3 fall back to
        // walking.
        modeTransport = PreferenceUtils.getIntPref(getCurrentActivity(), "pref_mode_transport", 0);
        Log.e(TAG, "modeTransport = " + modeTransport);
        switch (modeTransport) {
            case 0: {
                btnDrivingSelected();
                break;
            }
            case 1: {
                btnWalkingSelected();
                break;
            }
            case 2: {
                btnCyclingSelected();
                break;
            }
            case 3: {
                btnTransitSelected();
                break;
            }
            default:
                btnWalkingSelected();
                break;
        }
    }

    /**
     * Sets up a trip with no destination. It sets the skip flag and locks the map as for a chosen
     * destination. It shows the clear, start-without-guardian and add-guardian controls, but not
     * the transport or estimate panels, because there is no target to estimate.
     */
    public void notHaveDestination() {
        // Clear data BG
        PreferenceUtils.getInstance(getCurrentActivity()).clearBodyguardForTrip();
        PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_skip_destination", true);
        if (mMap != null) {
            showHideMyLocationButton(false);
            mMap.getUiSettings().setScrollGesturesEnabled(false);
        }
        imgCurrentLocation.setVisibility(View.INVISIBLE);
        imgClearAdd.setVisibility(View.VISIBLE);
        btnClearAddress.setVisibility(View.VISIBLE);
        btnStartWithoutBG.setVisibility(View.VISIBLE);
        rlAddGuardians.setVisibility(View.VISIBLE);
        btnWhereGoing.setText(btnJustForWalk);
    }

    /**
     * Returns every mode button to its gray icon and clears and hides all four estimate rows. Each
     * mode selector calls it first, so only the chosen mode ends up highlighted.
     */
    private void resetUI() {
        btnWalking.setImageDrawable(getResources().getDrawable(R.drawable.ic_walking_gray));
        btnDriving.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_gray));
        btnCycling.setImageDrawable(getResources().getDrawable(R.drawable.ic_cycling_gray));
        btnTransit.setImageDrawable(getResources().getDrawable(R.drawable.ic_bus_gray));

        tvWalkingTime.setText("");
        tvDrivingTime.setText("");
        tvCyclingTime.setText("");
        tvTransitTime.setText("");
        rlWalkingTime.setVisibility(View.INVISIBLE);
        rlCyclingTime.setVisibility(View.INVISIBLE);
        rlDrivingTime.setVisibility(View.INVISIBLE);
        rlTransitTime.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows or hides the clear, estimate, transport, add-guardian and start-without-guardian
     * controls as one group; haveSelectedDestination passes VISIBLE and the clear-address click
     * passes INVISIBLE.
     */
    private void setUpUI(int visibility) {
        imgClearAdd.setVisibility(visibility);
        btnClearAddress.setVisibility(visibility);
        llEstimateTime.setVisibility(visibility);
        llTransportMode.setVisibility(visibility);
        rlAddGuardians.setVisibility(visibility);
        btnStartWithoutBG.setVisibility(visibility);
    }

    /**
     * Asks the Distance Matrix API for the travel time from the current fix to locationDes in the
     * given mode. The result goes to that mode's row, and a converted form is stored in
     * pref_destination_time. Every failure (no fix, a non-OK element, or an API, interrupt or I/O
     * error) empties that row and the stored time and shows the same alert.
     */
    void calculateETA(TravelMode mode) {
        // With no location fix yet there is nothing to measure from, so it fails as below.
        if (SFManager.getInstance().getCurrentLocation() == null) {
            setValueEstimateTime(mode, "");
            PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_time", "");
            GeneralUtils.showAlert(getCurrentActivity(), errorEstimateTime, "OK");
            return;
        }
        // The dialog is also scheduled for dismissal after 10 seconds through pdCanceller, in case
        // it is still showing by then.
        progressDialog = ProgressDialog.show(getCurrentActivity(), "", getString(R.string.dialog_loading));
        pdCanceller.postDelayed(progressRunnable, 10000);

        LatLng currentLoc = new LatLng(SFManager.getInstance().getCurrentLocation().getLatitude(),
                SFManager.getInstance().getCurrentLocation().getLongitude());
        // The API key and base URL can be overridden through preferences; otherwise the constant
        // key and the default host are used.
        GeoApiContext context = new GeoApiContext.Builder().apiKey(PreferenceUtils.getStringPref(getCurrentActivity(), "maps_api_key", SFConstant.GOOGLE_MAPS_KEY)).baseUrlOverride(PreferenceUtils.getStringPref(getCurrentActivity(), "maps_base_url", "https://maps.googleapis.com")).build();
        targetLoc = new LatLng(locationDes.getLatitude(), locationDes.getLongitude());
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            // await() performs the request synchronously, so the result is handled within this
            // call. One origin and one destination give a single row with a single element, read
            // at index 0.
            DistanceMatrix matrix = DistanceMatrixApi.newRequest(context).origins(currentLoc).destinations(targetLoc)
                    .mode(mode).await();
            // Any element status other than OK, such as no route for this mode, takes the failure
            // path.
            if (matrix.rows[0].elements[0].status == DistanceMatrixElementStatus.OK) {
                String displayTxt = matrix.rows[0].elements[0].duration.humanReadable;
                Log.e(TAG, "displayTxt = " + displayTxt);
                // Shortens unit words to h and min/mins. Longer forms are replaced before their
                // prefixes, so "2 hours" becomes "2 h" rather than "2 hs".
                displayTxt = displayTxt.replaceAll("hours", "h").replaceAll("hour", "h")
                        .replaceAll("heures", "h").replaceAll("heure", "h").replaceAll("mutes", "mins")
                        .replaceAll("mute", "min").replaceAll("minutes", "mins").replaceAll("minute", "min");
                long minutes;
                // With hours present, spaces and minute words are dropped and the minutes are
                // padded. For example, "1 hour 5 mins" becomes "1 h 5 mins", then "1h5", splits at
                // h into "1" and "5", displays as "1h05" and counts as 1*60+5 = 65 minutes.
                if (displayTxt.contains("h")) {
                    displayTxt = displayTxt.replaceAll("mins", "").replaceAll("min", "").replaceAll(" ", "");
                    int indexOfH = displayTxt.indexOf("h");
                    String hourOnly = displayTxt.substring(0, indexOfH);
                    String minuteOnly = displayTxt.substring(indexOfH + 1);
                    // A missing minute part also pads, to "0", so "2 hours" displays as "2h0" and
                    // counts as 120 minutes.
                    if (minuteOnly.length() <= 1) {
                        minuteOnly = "0" + minuteOnly;
                    }
                    displayTxt = hourOnly + "h" + minuteOnly;

                    minutes = (Long.parseLong(GeneralUtils.getOnlyDigits(hourOnly)) * 60)
                            + Long.parseLong(GeneralUtils.getOnlyDigits(minuteOnly));
                } else {
                    // Without hours the text holds only minutes, so "25 mins" yields 25 from its
                    // digits.
                    minutes = Long.parseLong(GeneralUtils.getOnlyDigits(displayTxt));
                }
                setValueEstimateTime(mode, displayTxt);
                Log.e(TAG, "convert Estimate Time = " + GeneralUtils.convertEstimateTime(minutes));
                // The stored value is the minute count passed through
                // GeneralUtils.convertEstimateTime, not the displayed text.
                PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_time", GeneralUtils.convertEstimateTime(minutes));
            } else {
                setValueEstimateTime(mode, "");
                PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_time", "");
                GeneralUtils.showAlert(getCurrentActivity(), errorEstimateTime, "OK");
            }
        } catch (ApiException e) {
            // Each catch block repeats the same cleanup: dismiss any open progress dialog, blank
            // the row and the stored time, and show the alert.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            setValueEstimateTime(mode, "");
            PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_time", "");
            GeneralUtils.showAlert(getCurrentActivity(), errorEstimateTime, "OK");
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            setValueEstimateTime(mode, "");
            PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_time", "");
            GeneralUtils.showAlert(getCurrentActivity(), errorEstimateTime, "OK");
        } catch (IOException e) {
            e.printStackTrace();
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            setValueEstimateTime(mode, "");
            PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_time", "");
            GeneralUtils.showAlert(getCurrentActivity(), errorEstimateTime, "OK");
        }
    }

    /**
     * Writes only into the row for the given mode; any other TravelMode value is ignored.
     */
    private void setValueEstimateTime(TravelMode mode, String value) {
        switch (mode) {
            case WALKING:
                tvWalkingTime.setText(value);
                break;
            case DRIVING:
                tvDrivingTime.setText(value);
                break;
            case BICYCLING:
                tvCyclingTime.setText(value);
                break;
            case TRANSIT:
                tvTransitTime.setText(value);
                break;
            default:
                break;
        }
    }

    /**
     * Each selector records the mode code that is later saved to pref_mode_transport, runs the ETA
     * request and shows that mode's row. These codes must match the switch in
     * haveSelectedDestination.
     */
    private void btnWalkingSelected() {
        resetUI();
        btnWalking.setImageDrawable(getResources().getDrawable(R.drawable.ic_walking_blue));
        modeTransport = 1;
        calculateETA(TravelMode.WALKING);
        rlWalkingTime.setVisibility(View.VISIBLE);
    }

    private void btnDrivingSelected() {
        resetUI();
        btnDriving.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_blue));
        modeTransport = 0;
        calculateETA(TravelMode.DRIVING);
        rlDrivingTime.setVisibility(View.VISIBLE);
    }

    private void btnCyclingSelected() {
        resetUI();
        modeTransport = 2;
        calculateETA(TravelMode.BICYCLING);
        btnCycling.setImageDrawable(getResources().getDrawable(R.drawable.ic_cycling_blue));
        rlCyclingTime.setVisibility(View.VISIBLE);
    }

    private void btnTransitSelected() {
        resetUI();
        modeTransport = 3;
        calculateETA(TravelMode.TRANSIT);
        btnTransit.setImageDrawable(getResources().getDrawable(R.drawable.ic_bus_blue));
        rlTransitTime.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_where_going: {
                mFirebaseAnalytics.logEvent("start_where_are_you_going", new Bundle());
                // Started through the activity, so the picked destination returns to HomeActivity
                // with REQUEST_PICK_DESTINATION rather than to this fragment.
                Intent intent = new Intent(getCurrentActivity(), MapsActivity.class);
                getCurrentActivity().startActivityForResult(intent, HomeActivity.REQUEST_PICK_DESTINATION);
                break;
            }
            case R.id.btn_map_walk: {
                btnWalkingSelected();
                break;
            }
            case R.id.btn_map_car: {
                btnDrivingSelected();
                break;
            }
            case R.id.btn_map_cycling: {
                btnCyclingSelected();
                break;
            }
            case R.id.btn_map_bus: {
                btnTransitSelected();
                break;
            }
            // Clearing only returns the UI to its initial state; the stored destination
            // preferences are left as they are.
            case R.id.btn_map_clear_add: {
                setUpUI(View.INVISIBLE);
                btnWhereGoing.setText(R.string.btn_where_are_you_going);
                imgCurrentLocation.setVisibility(View.VISIBLE);
                if (mMap != null) {
                    showHideMyLocationButton(true);
                    mMap.getUiSettings().setScrollGesturesEnabled(true);
                }
                break;
            }
            case R.id.btn_map_without_bg: {
                mFirebaseAnalytics.logEvent("start_no_guardian_map", new Bundle());
                // After a first trip, starting without guardians saves the mode and selects an
                // empty guardian list. Before the first trip, the explainer dialog is shown
                // instead, and its button starts the trip in btnOneButtonClicked.
                if (PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_had_trip", false)) {
                    PreferenceUtils.saveIntPref(getCurrentActivity(), "pref_mode_transport", modeTransport);
                    List<String> phone = new ArrayList<>();
                    bodyguardsPresenter.selectBodyguardForTripNew(getCurrentActivity(), PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""), phone);
                } else {
                    showDialogStartTripFirstTime();
                }
                break;
            }
            case R.id.btn_map_add_guardians: {
                mFirebaseAnalytics.logEvent("select_guardian", new Bundle());
                // The mode is saved before leaving so that haveSelectedDestination can read it
                // back.
                PreferenceUtils.saveIntPref(getCurrentActivity(), "pref_mode_transport", modeTransport);
                UserInfoDto userinfo = PreferenceUtils.getInstance(getCurrentActivity()).getUser();
                if (userinfo != null) {
                    countExpireDay = GeneralUtils.countExpiresDate(GeneralUtils.convertTime(userinfo.getUserDayExpires()));
                    userinfo.getUserType();
                }

                // Users with paid days left go straight to guardian selection, and their
                // stay-on-free choice is cleared. Users with none left who chose to stay free also
                // proceed; everyone else sees the subscription announcement.
                if (countExpireDay > 0) {
                    PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_stay_on_free", false);
                    ((HomeActivity) this.getCurrentActivity()).startBGFragment();
                } else if (PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_stay_on_free", false)) {
                    ((HomeActivity) this.getCurrentActivity()).startBGFragment();
                } else {
                    ((HomeActivity) this.getCurrentActivity()).startSubscriptionAnnounce(0);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds the first-trip message from the title and then a destination line, with DEST replaced
     * by the stored address in all the text built so far, or the no-destination line. The
     * no-guardian and content lines follow, each on its own line.
     */
    private void showDialogStartTripFirstTime() {
        String message = textDialogFirstTripTitle;
        if (!PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_address", "").isEmpty()) {
            message += textDialogFirstTripDestination;
            message = message.replace("DEST", PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_address", ""));
        } else {
            message += textDialogFirstTripNoDestination;
        }
        message += "\n" + textDialogFirstTripNoBG + "\n" + textDialogFirstTripContent;
        dialogOneButton.showDialog(getCurrentActivity(), appName, message, btnLetGo, true, false, false);
    }

    /**
     * Writes one DestinationRealm row inside a synchronous transaction, then clears the stored
     * destination. With no locationToSave it does nothing.
     */
    private void saveDestinationToLocal(String name) {
        if (locationToSave != null) {
            mRealm.beginTransaction();
            DestinationRealm destination = mRealm.createObject(DestinationRealm.class);
            destination.setName(name);
            destination.setLatitude(locationToSave.getLatitude());
            destination.setLongitude(locationToSave.getLongitude());
            destination.setAddress(addressSave);
            mRealm.commitTransaction();
            resetDataDestination();
        }
    }

    /**
     * Keeps a place record keyed by the placeId_map preference. A PlaceRealm is inserted
     * asynchronously only when no row with that placeId exists. The stored destination is cleared
     * in both cases, inside the transaction when an insert happens.
     */
    public void savePlaceRealm() {
        Log.e(TAG, "savePlaceRealm");
        final String placeID = PreferenceUtils.getStringPref(getCurrentActivity(), "placeId_map", "");
        final String nameDes = PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_name", "");
        final String addDes = PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_address", "");
        PlaceRealm item = new PlaceRealm();
        item = item.create(placeID, nameDes, addDes);
        if (Realm.getDefaultInstance().where(PlaceRealm.class).equalTo("placeId", placeID).findAll().size() == 0) {
            final PlaceRealm finalItem = item;
            Realm.getDefaultInstance().executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.insert(finalItem);
                    resetDataDestination();
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                }
            });
        } else {
            resetDataDestination();
        }
    }

    /**
     * Reopens the name editor when asked to and the ten-destination case is not involved.
     * Separately, if no trip has been recorded yet, the press sets pref_had_trip, stores the mode
     * and starts a trip with no guardians; this is how the first-trip explainer's button starts
     * the trip.
     */
    @Override
    public void btnOneButtonClicked(boolean enterNameAgain, boolean isFull10) {
        if (enterNameAgain && !isFull10) {
            dialogEdit.showDialog(getCurrentActivity(), textDialogNameOfDestination);
        }
        if (!PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_had_trip", false)) {
            PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_had_trip", true);
            PreferenceUtils.saveIntPref(getCurrentActivity(), "pref_mode_transport", modeTransport);
            List<String> phone = new ArrayList<>();
            bodyguardsPresenter.selectBodyguardForTripNew(getCurrentActivity(), PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""), phone);
        }
    }

    @Override
    public void btnSaveClicked(String name) {
        // An empty name saves nothing and shows a notice asking the user to choose one.
        if (name.length() > 0) {
            mFirebaseAnalytics.logEvent("save_destination", new Bundle());
            // Save to Realm
            saveDestinationToLocal(name);

            PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_have_destination", true);
        } else {
            dialogOneButton.showDialog(getCurrentActivity(), null, textDialogChooseNameDestination, btnDialogOkGotIt, false, true, false);
        }
    }

    /**
     * Cancelling the name editor still keeps the picked place as a PlaceRealm when a destination
     * name is stored; otherwise it only clears the destination.
     */
    @Override
    public void btnCancelDialogEdit() {
        // didn't  save des, still have des
        String nameDes = PreferenceUtils.getStringPref(getActivity(), "pref_destination_name", "");
        if (nameDes.isEmpty()) {
            Log.e(TAG, "nameDes.isEmpty");
            resetDataDestination();
        } else {
            savePlaceRealm();
        }
    }

    /**
     * In the guardian chooser (isThreeBG), the first button calls guardian 0. From the end-alarm
     * dialog it clears the destination, then acts on the guardian count: three or two show a
     * chooser of names, one is called directly, and an empty list leads to nothing.
     */
    @Override
    public void Threebtn1Clicked(boolean endAlarm) {
        if (isThreeBG) {
            List<BodyguardsListItem> bgForTrip = PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip();
            callPhoneAction(bgForTrip.get(0).getPhone());
        } else {
            if (endAlarm) {
                resetDataDestination();
                List<BodyguardsListItem> bgForTrip = PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip();
                if (bgForTrip.size() == 3) {
                    isThreeBG = true;
                    dialogThreeButton.showDialog(getCurrentActivity(), messagePleaseCallBG, bgForTrip.get(0).getName(),
                            bgForTrip.get(1).getName(), bgForTrip.get(2).getName(), false);
                } else if (bgForTrip.size() == 2) {
                    isTwoBG = true;
                    dialogTwoButton.showDialog(getCurrentActivity(), messagePleaseCallBG, bgForTrip.get(0).getName(),
                            bgForTrip.get(1).getName(), true, "");
                } else if (bgForTrip.size() == 1) {
                    callPhoneAction(bgForTrip.get(0).getPhone());
                }

            }
        }
    }

    /**
     * Clears the trip's guardian list before dialling. ACTION_CALL needs the CALL_PHONE
     * permission; without it only a toast is shown and no call is placed.
     */
    public void callPhoneAction(String phone) {
        // Clear data BG
        PreferenceUtils.getInstance(getCurrentActivity()).clearBodyguardForTrip();
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phone));
        if (ActivityCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getCurrentActivity(), "You don't allow access call phone. If you want change, please change in Setting", Toast.LENGTH_LONG).show();
        } else {
            startActivity(callIntent);
        }
    }

    /**
     * Second button: in the chooser it calls guardian 1. From the end-alarm dialog it clears the
     * guardian list and sends the end-alarm SMS to every phone joined in strBGPhone, or sends
     * nothing when that string is empty.
     */
    @Override
    public void Threebtn2Clicked(boolean endAlarm) {
        if (isThreeBG) {
            List<BodyguardsListItem> bgForTrip = PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip();
            callPhoneAction(bgForTrip.get(1).getPhone());
        } else {
            if (endAlarm) {
                // Clear data BG
                PreferenceUtils.getInstance(getCurrentActivity()).clearBodyguardForTrip();
                if (strBGPhone.isEmpty()) {
                    Log.e(TAG, "bgForTrip == null");
                } else {
                    GeneralUtils.sendSMSWithContent(getCurrentActivity(), strBGPhone, smsMessageEndAlarm);
                }
            }
        }
    }

    /**
     * Third button acts only in the chooser, where it calls guardian 2; from the end-alarm dialog
     * it does nothing here.
     */
    @Override
    public void Threebtn3Clicked(boolean endAlarm) {
        if (isThreeBG) {
            List<BodyguardsListItem> bgForTrip = PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip();
            callPhoneAction(bgForTrip.get(2).getPhone());
        }
    }

    /**
     * First button of a two-button dialog, routed by tag and state. The premium dialog opens the
     * yearly subscription chooser, and the two-guardian chooser calls guardian 0. Otherwise it is
     * a save request: stay-on-free users see the announcement, users with no paid days and two or
     * more saved destinations get the premium dialog, and everyone else gets the name editor.
     * matches uses the tag as a regex, which for this constant is an exact match.
     */
    @Override
    public void TwoBtn1Clicked(boolean isStayOnFree, String tag) {
        if (tag.matches(TAGDialogSaveDesExpired)) {
            ((HomeActivity) this.getCurrentActivity()).startSubscriptionChooseYear(null);

        } else if (isTwoBG) {
            List<BodyguardsListItem> bgForTrip = PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip();
            callPhoneAction(bgForTrip.get(0).getPhone());
        } else {
            if (isStayOnFree) {
                ((HomeActivity) this.getCurrentActivity()).startSubscriptionAnnounce(0);
            } else {
                RealmQuery<DestinationRealm> query = mRealm.where(DestinationRealm.class);
                RealmResults<DestinationRealm> result = query.findAll();

                if (countExpireDay <= 0 && result.size() >= 2) {
                    dialogTwoButton.showDialog(getCurrentActivity(), errorAlertNeedPremiumDes, btnDialogSubscribe, btnDialogClose, false, TAGDialogSaveDesExpired);
                } else {
                    dialogEdit.showDialog(getCurrentActivity(), textDialogNameOfDestination);
                }
            }
        }
    }

    /**
     * Second button: does nothing for the premium dialog and calls guardian 1 in the chooser. For
     * not-this-time it keeps or clears the place just as btnCancelDialogEdit does.
     */
    @Override
    public void TwoBtn2Clicked(boolean isStayOnFree, String tag) {
        if (tag.matches(TAGDialogSaveDesExpired)) {
            Log.e(TAG, "TAGDialogSaveDesExpired");
        } else if (isTwoBG) {
            List<BodyguardsListItem> bgForTrip = PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip();
            callPhoneAction(bgForTrip.get(1).getPhone());
        } else {
            // didn't save des, still have desination
            String nameDes = PreferenceUtils.getStringPref(getActivity(), "pref_destination_name", "");
            if (nameDes.isEmpty()) {
                Log.e(TAG, "nameDes.isEmpty");
                resetDataDestination();
            } else {
                savePlaceRealm();
            }
        }
    }

    /**
     * The list and update callbacks of BodyguardsListener are left empty on this screen.
     */
    @Override
    public void updateBodyguardsResultSuccess(ArrayList<BodyguardsListItem> listBodyguards) {

    }

    @Override
    public void updateBodyguardsResultNotSuccess(int statusCode, String message) {

    }

    @Override
    public void getBodyguardsResultSuccess(ArrayList<BodyguardsListItem> listBodyguards) {

    }

    @Override
    public void getBodyguardsResultNotSuccess(int statusCode, String message) {

    }

    /**
     * Success and failure of guardian selection both open the start-trip screen; the success flag
     * is not checked.
     */
    @Override
    public void selectBodyguardsResult(boolean success) {
        ((HomeActivity) this.getCurrentActivity()).startHomeStartTripFragment();
    }

    @Override
    public void selectBGFail() {
        ((HomeActivity) this.getCurrentActivity()).startHomeStartTripFragment();
    }

    @Override
    public void fail() {
        Log.e(TAG, "fail");
    }

    /**
     * Handler bound to the looper of the thread that created this fragment; it carries the
     * 10-second progress timeout posted by calculateETA.
     */
    Handler pdCanceller = new Handler();
    /**
     * Dismisses the ETA progress dialog if it is still showing. Nulling it stops calculateETA's
     * own dismissal from acting on an already closed dialog.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };
}
