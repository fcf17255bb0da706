package com.synemex.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
import com.synemex.R;
import com.synemex.adapters.CustomDrawerAdapter;
import com.synemex.alarmservice.SoundService;
import com.synemex.customview.CustomDialog;
import com.synemex.customview.TopBarView;
import com.synemex.enums.DrawerItemStyle;
import com.synemex.fragments.IntroFragment;
import com.synemex.fragments.MapViewFragment;
import com.synemex.fragments.homealarm.HomeAlarmFragment;
import com.synemex.fragments.homealarm.HomeAlarmListener;
import com.synemex.fragments.homealarm.HomeAlarmPresenter;
import com.synemex.fragments.homestarttrip.ArrivedDestinationFragment;
import com.synemex.fragments.homestarttrip.HomeStartTripFragment;
import com.synemex.fragments.myaccount.AccountFragment;
import com.synemex.fragments.mybodyguard.AddBodyguardFragment;
import com.synemex.fragments.mybodyguard.BodyguardsFragment;
import com.synemex.fragments.mydestination.DestinationsFragment;
import com.synemex.fragments.mynotification.NotificationsFragment;
import com.synemex.fragments.pincode.PinCodeFragment;
import com.synemex.fragments.subscription.SubDuoPackFragment;
import com.synemex.fragments.subscription.SubFamilyPackFragment;
import com.synemex.fragments.subscription.SubPackLicenseFragment;
import com.synemex.fragments.subscription.SubscriptionAnnounceFragment;
import com.synemex.fragments.subscription.SubscriptionAnotherPersonFragment;
import com.synemex.interfaces.DialogTwoButtonListener;
import com.synemex.interfaces.ITopBarListener;
import com.synemex.items.apidata.AlarmData;
import com.synemex.items.model.ContactsData;
import com.synemex.items.model.DrawerItem;
import com.synemex.items.model.PaymentInfo;
import com.synemex.items.model.PurchaseInfo;
import com.synemex.items.response.GetInfoDto;
import com.synemex.items.response.TotalUnreadNotiDto;
import com.synemex.items.response.UserInfoDto;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.BadgeUtils;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PermissionUtils;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;
import com.synemex.utils.SFManager;
import com.synemex.utils.TimeManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The hub after login: top bar, side menu and one content frame where the screens are swapped.
 * A screen picked from the menu (or home, trip, alarm) replaces everything in the frame; the
 * screens opened from it (guardian picker, PIN to end a trip, subscription steps, contacts) are
 * stacked on top, and Back returns to the one below with its state. It also owns the location
 * updates, the alarm (sound, torch, reminders), the unread notification count and purchases.
 */
public class HomeActivity extends BaseActivity implements ITopBarListener, LocationListener,
        HomeAlarmListener, PurchasesUpdatedListener {

    private static final String TAG = "HomeActivity";

    /** MapViewFragment opens MapsActivity with this code; the picked place comes back here. */
    public static final int REQUEST_PICK_DESTINATION = 6348;
    private static final int REQUEST_LOCATION_PERMISSION = 7;

    private static final long LOCATION_MIN_TIME = 5000;        // ms
    private static final float LOCATION_MIN_DISTANCE = 5;      // m
    /** During a trip, a location this close to the destination counts as arrived. */
    private static final float ARRIVAL_DISTANCE = 100;         // m
    private static final int TIME_FLICK_FLASH = 500;           // ms

    // Menu rows, in the order selectItem takes them.
    private static final int MENU_HOME = 0;
    private static final int MENU_GUARDIANS = 1;
    private static final int MENU_DESTINATIONS = 2;
    private static final int MENU_NOTIFICATIONS = 3;
    private static final int MENU_PIN_CODE = 4;
    private static final int MENU_ACCOUNT = 5;
    private static final int MENU_INTRO = 6;

    private TopBarView mTopBarView;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private CustomDrawerAdapter drawerAdapter;
    private List<DrawerItem> drawerItems = new ArrayList<>();
    /**
     * False while the top bar shows neither menu nor back, so its invisible button does nothing.
     */
    private boolean isLeftButtonShown = true;
    /**
     * The top bar of each screen hidden under a stacked one, the latest first. A screen shown again
     * by Back or the menu does not set its top bar again, so it is set from here.
     */
    private final Deque<Runnable> coveredTopBars = new ArrayDeque<>();

    /** Shared with HomeAlarmFragment, which blinks its bell on it; stopAlarm clears it. */
    private final Handler handler = new Handler();

    private LocationManager locationManager;
    private boolean isLocationPermissionAsked = false;

    private SoundService soundService;
    private boolean isSoundBound = false;
    private boolean playWhenBound = false;
    private boolean isTorchOn = false;
    /** Set by startAlarmBackground: the alarm screen opens when the app comes back. */
    private boolean isAlarmPending = false;

    private List<Dialog> shownDialogs = new ArrayList<>();
    private ProgressDialog progressDialog;

    private SubscriptionAnotherPersonFragment anotherPersonFragment;
    private SubFamilyPackFragment familyPackFragment;

    private BillingClient billingClient;
    private PaymentInfo paymentInfo;
    private List<String> paymentReceivers;

    private final BroadcastReceiver notiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getTotalUnreadNoti();
        }
    };

    private final ServiceConnection soundConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (!(service instanceof SoundService.MyBinder)) {
                Log.e(TAG, "SoundService gave no binder");
                return;
            }
            soundService = ((SoundService.MyBinder) service).getService();
            if (playWhenBound) {
                playWhenBound = false;
                soundService.playSound(getAlarmSoundUri());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            soundService = null;
        }
    };

    private final Runnable runFlickFlash = new Runnable() {
        @Override
        public void run() {
            // Stops by itself when the device has no torch.
            if (setTorch(!isTorchOn)) {
                handler.postDelayed(this, TIME_FLICK_FLASH);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
        registerReceiver(notiReceiver, new IntentFilter(SFConstant.INTENT_RECEIVE_NOTI));
        // After a restart the fragment manager brings the screens back itself.
        if (savedInstanceState == null) {
            showFirstScreen();
        }
    }

    @Override
    public void initView() {
        mTopBarView = (TopBarView) findViewById(R.id.top_bar_view);
        mTopBarView.setListener(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_drawer);

        // Rows in MENU_* order. Placeholder icons are the platform's own.
        int[][] rows = {{R.string.drawer_home, android.R.drawable.ic_dialog_map},
                {R.string.drawer_guardians, android.R.drawable.ic_menu_myplaces},
                {R.string.drawer_destinations, android.R.drawable.ic_menu_directions},
                {R.string.drawer_notifications, android.R.drawable.ic_popup_reminder},
                {R.string.drawer_pin_code, android.R.drawable.ic_lock_lock},
                {R.string.drawer_account, android.R.drawable.ic_menu_manage},
                {R.string.drawer_intro, android.R.drawable.ic_menu_info_details}};
        for (int[] row : rows) {
            drawerItems.add(new DrawerItem(getString(row[0]), row[1], DrawerItemStyle.DRAWER_HAVE_ICON));
        }
        // Its switch stores key_silent_alarm (see CustomDrawerAdapter); the row opens nothing.
        drawerItems.add(new DrawerItem(getString(R.string.drawer_silent_alarm), android.R.drawable.ic_lock_silent_mode,
                DrawerItemStyle.DRAWER_SILENT_ALARM));

        drawerAdapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item, drawerItems);
        mDrawerList.setAdapter(drawerAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Runnable topBar = null;
                while (coveredTopBars.size() > getSupportFragmentManager().getBackStackEntryCount()) {
                    topBar = coveredTopBars.pop();
                }
                if (topBar != null) {
                    topBar.run();
                }
            }
        });
    }

    /** The map, or the running trip or alarm; PIN setup first for a user without a PIN. */
    protected void showFirstScreen() {
        UserInfoDto userInfo = PreferenceUtils.getInstance(this).getUser();
        if (userInfo != null && (userInfo.getPinCode() == null || userInfo.getPinCode().isEmpty())) {
            showPinCodeSetup();
        } else {
            selectItem(MENU_HOME);
        }
    }

    protected void showPinCodeSetup() {
        PinCodeFragment pinCodeFragment = new PinCodeFragment();
        pinCodeFragment.setTypePinCodeView(PinCodeFragment.PINCODEVIEW.SETUP);
        setRootFragment(pinCodeFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTotalUnreadNoti();
        if (isAlarmPending) {
            isAlarmPending = false;
            startHomeAlarmFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(notiReceiver);
        stopLocation();
        handler.removeCallbacksAndMessages(null);
        if (isSoundBound) {
            unbindService(soundConnection);
            isSoundBound = false;
        }
    }

    // ================================================== SCREENS ====================================================/

    private Fragment getTopFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The screen at the bottom of the content frame, the one the menu opened. */
    private Fragment getRootFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getId() == R.id.fragment_content) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Drops every stacked screen and shows this one alone. State loss is allowed because trips
     * and alarms may move on while the app is in the background.
     */
    private void setRootFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        coveredTopBars.clear();
        if (!fragmentManager.isStateSaved()) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        displayImageMenu(true);
        displayTrash(false);
        showButtonRightAdd(false);
        showButtonRightEdit(false, "");
        fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
    }

    /** Stacks the screen over the shown one, which is hidden and keeps its state until Back. */
    private void pushFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment top = getTopFragment();
        if (top != null) {
            transaction.hide(top);
        }
        coveredTopBars.push(currentTopBar());
        transaction.add(R.id.fragment_content, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /** What the top bar shows now, as a task that shows it again. */
    private Runnable currentTopBar() {
        final boolean menu = isLeftButtonShown && mTopBarView.getLeftMenuType() == TopBarView.MENU_LEFT.MENU;
        final boolean back = isLeftButtonShown && !menu;
        TextView right = (TextView) mTopBarView.findViewById(R.id.btn_top_bar_right);
        final boolean edit = right.getVisibility() == View.VISIBLE;
        final String text = right.getText().toString();
        final boolean add = mTopBarView.findViewById(R.id.btn_top_bar_right_add).getVisibility() == View.VISIBLE;
        final boolean trash = mTopBarView.findViewById(R.id.btn_top_bar_right_trash).getVisibility() == View.VISIBLE;
        return new Runnable() {
            @Override
            public void run() {
                if (back) {
                    displayImageBack(true);
                } else {
                    displayImageMenu(menu);
                }
                showButtonRightEdit(edit, text);
                showButtonRightAdd(add);
                displayTrash(trash);
            }
        };
    }

    /**
     * Opens a menu screen. If that screen is already at the bottom, the screens stacked on it are
     * closed instead, so it comes back as it was. Home is the running alarm or trip if any.
     */
    public void selectItem(int position) {
        mDrawerLayout.closeDrawer(mDrawerList);
        Fragment fragment;
        switch (position) {
            case MENU_HOME:
                if (PreferenceUtils.getBoolPref(this, SFConstant.PREF_ALARM, false)) {
                    fragment = new HomeAlarmFragment();
                } else if (PreferenceUtils.getBoolPref(this, SFConstant.PREF_START_TRIP, false)) {
                    fragment = new HomeStartTripFragment();
                } else {
                    fragment = new MapViewFragment();
                }
                break;
            case MENU_GUARDIANS:
                fragment = new BodyguardsFragment();
                break;
            case MENU_DESTINATIONS:
                fragment = new DestinationsFragment();
                break;
            case MENU_NOTIFICATIONS:
                fragment = new NotificationsFragment();
                break;
            case MENU_PIN_CODE:
                PinCodeFragment pinCodeFragment = new PinCodeFragment();
                pinCodeFragment.setTypePinCodeView(PinCodeFragment.PINCODEVIEW.MENU);
                fragment = pinCodeFragment;
                break;
            case MENU_ACCOUNT:
                fragment = new AccountFragment();
                break;
            case MENU_INTRO:
                fragment = new IntroFragment();
                break;
            default:
                return;
        }
        mDrawerList.setItemChecked(position, true);
        Fragment root = getRootFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (root != null && root.getClass() == fragment.getClass()) {
            if (!fragmentManager.isStateSaved()) {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            return;
        }
        setRootFragment(fragment);
    }

    /**
     * Back to the map after a trip. The end location and its address are offered for saving there.
     */
    public void startHomeFragment(Location location, String address) {
        MapViewFragment mapViewFragment = new MapViewFragment();
        if (location != null) {
            mapViewFragment.setDestinationToSave(location, address);
        }
        mDrawerList.setItemChecked(MENU_HOME, true);
        setRootFragment(mapViewFragment);
    }

    public void startHomeStartTripFragment() {
        setRootFragment(new HomeStartTripFragment());
    }

    public void startHomeAlarmFragment() {
        if (getRootFragment() instanceof HomeAlarmFragment) {
            return;
        }
        setRootFragment(new HomeAlarmFragment());
    }

    /** Guardian picker for the trip. */
    public void startBGFragment() {
        BodyguardsFragment bodyguardsFragment = new BodyguardsFragment();
        bodyguardsFragment.setTypeBodyguardView(BodyguardsFragment.BODYGUARDVIEW.TRIP);
        pushFragment(bodyguardsFragment);
    }

    /** Contacts to add a guardian from, for the guardian list shown. */
    public void navigateToContact() {
        Fragment top = getTopFragment();
        if (top instanceof BodyguardsFragment) {
            AddBodyguardFragment addBodyguardFragment = new AddBodyguardFragment();
            addBodyguardFragment.setTypeBodyguardView(((BodyguardsFragment) top).getTypeBodyguardView());
            addBodyguardFragment.setAddBodyguardListener((BodyguardsFragment) top);
            pushFragment(addBodyguardFragment);
        }
    }

    /**
     * Contacts to pick a subscription recipient from: for the Duo pack of another person, or for
     * the family pack.
     */
    public void startAddBodyguard(boolean isForAnotherPerson) {
        AddBodyguardFragment addBodyguardFragment = new AddBodyguardFragment();
        addBodyguardFragment.setTypeBodyguardView(BodyguardsFragment.BODYGUARDVIEW.SUBSCRIPTION);
        addBodyguardFragment.setAddBodyguardListener(isForAnotherPerson ? anotherPersonFragment : familyPackFragment);
        pushFragment(addBodyguardFragment);
    }

    public void startPinCodeEndTrip() {
        PinCodeFragment pinCodeFragment = new PinCodeFragment();
        pinCodeFragment.setTypePinCodeView(PinCodeFragment.PINCODEVIEW.ENDTRIP);
        pushFragment(pinCodeFragment);
    }

    /** itemMenu is the menu row its Continue button goes back to. */
    public void startSubscriptionAnnounce(int itemMenu) {
        SubscriptionAnnounceFragment announceFragment = new SubscriptionAnnounceFragment();
        announceFragment.itemMenu = itemMenu;
        pushFragment(announceFragment);
    }

    public void startSubscriptionPackLicense() {
        pushFragment(new SubPackLicenseFragment());
    }

    /** Duo pack: asks whether it is for the user or for someone else. */
    public void startSubscriptionFor() {
        CustomDialog.ViewDialogTwoButton dialog = new CustomDialog.ViewDialogTwoButton(new DialogTwoButtonListener() {
            @Override
            public void TwoBtn1Clicked(boolean result, String tag) {
                startSubscriptionChooseYear(null);
            }

            @Override
            public void TwoBtn2Clicked(boolean result, String tag) {
                anotherPersonFragment = new SubscriptionAnotherPersonFragment();
                pushFragment(anotherPersonFragment);
            }
        });
        keepDialog(dialog.showDialog(this, getString(R.string.text_dialog_subscription_for),
                getString(R.string.btn_dialog_for_me), getString(R.string.btn_dialog_for_someone_else), false, ""));
    }

    public void startSubscriptionFamilyPack() {
        familyPackFragment = new SubFamilyPackFragment();
        pushFragment(familyPackFragment);
    }

    /** Duo pack durations; receiver null means for the user. */
    public void startSubscriptionChooseYear(ContactsData receiver) {
        SubDuoPackFragment duoPackFragment = new SubDuoPackFragment();
        duoPackFragment.receiver = receiver;
        pushFragment(duoPackFragment);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return;
        }
        Fragment root = getRootFragment();
        if (root instanceof HomeStartTripFragment || root instanceof HomeAlarmFragment) {
            // Leaving must not end the trip or the alarm.
            moveTaskToBack(true);
        } else if (root instanceof MapViewFragment || root == null || !isLeftButtonShown) {
            super.onBackPressed();
        } else {
            selectItem(MENU_HOME);
        }
    }

    /**
     * Context menus of the guardian, destination and family pack lists are handled by their
     * screens.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Fragment top = getTopFragment();
        if (top instanceof BodyguardsFragment) {
            return ((BodyguardsFragment) top).handleOnContextItemSelected(item);
        } else if (top instanceof DestinationsFragment) {
            return ((DestinationsFragment) top).handleOnContextItemSelected(item);
        } else if (top instanceof SubFamilyPackFragment) {
            return ((SubFamilyPackFragment) top).handleOnContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * MapsActivity leaves the pick in preferences: name_map (empty for a walk without
     * destination), location_map as [latitude, longitude] and address_map.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_DESTINATION || resultCode != Activity.RESULT_OK) {
            return;
        }
        Fragment top = getTopFragment();
        if (!(top instanceof MapViewFragment)) {
            return;
        }
        MapViewFragment mapViewFragment = (MapViewFragment) top;
        String name = PreferenceUtils.getStringPref(this, "name_map", "");
        if (name.isEmpty()) {
            mapViewFragment.notHaveDestination();
            return;
        }
        Double[] latLng = new Gson().fromJson(PreferenceUtils.getStringPref(this, "location_map", ""), Double[].class);
        if (latLng == null || latLng.length < 2) {
            Log.e(TAG, "no location_map");
            return;
        }
        mapViewFragment.haveSelectedDestination(name, PreferenceUtils.getStringPref(this, "address_map", ""),
                latLng[0], latLng[1]);
    }

    // ================================================== TOP BAR ====================================================/

    public TopBarView getTopBarView() {
        return mTopBarView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void showButtonRightEdit(boolean isShow, String text) {
        mTopBarView.displayButtonRight(isShow, text);
    }

    public void showButtonRightAdd(boolean isShow) {
        mTopBarView.displayButtonRightAdd(isShow);
    }

    public void displayTrash(boolean isShow) {
        mTopBarView.displayTrash(isShow);
    }

    /** Left button as menu; hiding it also locks the side menu closed. */
    public void displayImageMenu(boolean isShow) {
        if (isShow) {
            mTopBarView.setLeftMenuType(TopBarView.MENU_LEFT.MENU);
            mTopBarView.displayImageMenuLeft(true, android.R.drawable.ic_menu_sort_by_size);
        } else {
            mTopBarView.displayImageMenuLeft(false);
        }
        isLeftButtonShown = isShow;
        mDrawerLayout.setDrawerLockMode(isShow ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /** Left button as back; the side menu stays closed meanwhile. */
    public void displayImageBack(boolean isShow) {
        if (isShow) {
            mTopBarView.setLeftMenuType(TopBarView.MENU_LEFT.BACK);
            mTopBarView.displayImageMenuLeft(true, android.R.drawable.ic_menu_revert);
        } else {
            mTopBarView.displayImageMenuLeft(false);
        }
        isLeftButtonShown = isShow;
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onMenuClick() {
        if (!isLeftButtonShown) {
            return;
        }
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            mDrawerLayout.openDrawer(mDrawerList);
        }
    }

    @Override
    public void onBackClick() {
        if (isLeftButtonShown) {
            onBackPressed();
        }
    }

    /** Edit / save of the account, also while its password screen is on top. */
    @Override
    public void onMenuRight() {
        Fragment root = getRootFragment();
        if (root instanceof AccountFragment) {
            ((AccountFragment) root).onMenuRight();
        }
    }

    /** Switches the guardian list between selecting and deleting. */
    @Override
    public void onButtonRightTrash() {
        Fragment top = getTopFragment();
        if (top instanceof BodyguardsFragment) {
            ((BodyguardsFragment) top).getAdapterBodyguard().setDelMode();
        }
    }

    @Override
    public void onButtonRightAdd() {
        // No screen reachable here shows the add button with an action of its own.
    }

    @Override
    public void onTitleClick() {
    }

    @Override
    public void onRightMenuTextView() {
    }

    // ================================================== LOCATION ====================================================/

    /** Starts GPS and network location updates, asking once for the permission if needed. */
    public void initLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (!PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (!isLocationPermissionAsked) {
                isLocationPermissionAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            }
            return;
        }
        try {
            List<String> providers = locationManager.getAllProviders();
            Location lastLocation = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (providers.contains(provider)) {
                    locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, this);
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                        lastLocation = location;
                    }
                }
            }
            // Until a first fix arrives, the device's last known location stands in.
            if (lastLocation != null && SFManager.getInstance().getCurrentLocation() == null) {
                onLocationChanged(lastLocation);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "initLocationManager: " + e.getMessage());
        }
    }

    public void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    initLocationManager();
                    return;
                }
            }
        }
    }

    /** Keeps the location in SFManager and hands it to the map or to the running trip. */
    @Override
    public void onLocationChanged(Location location) {
        boolean isFirstLocation = SFManager.getInstance().getCurrentLocation() == null;
        SFManager.getInstance().setCurrentLocation(this, location);
        Fragment top = getTopFragment();
        if (top instanceof MapViewFragment) {
            ((MapViewFragment) top).locationChanged();
        } else if (top instanceof HomeStartTripFragment) {
            // The trip start waits for a first location when none was known.
            if (isFirstLocation) {
                ((HomeStartTripFragment) top).checkLocation();
            }
            checkArrivedDestination(location);
        }
    }

    /**
     * Opens the arrival countdown once, when a started trip with a destination comes within
     * ARRIVAL_DISTANCE of it.
     */
    private void checkArrivedDestination(Location location) {
        if (!PreferenceUtils.getBoolPref(this, SFConstant.PREF_START_TRIP, false)
                || PreferenceUtils.getBoolPref(this, SFConstant.PREF_ARRIVED_DESTINATION, false)
                || PreferenceUtils.getBoolPref(this, SFConstant.PREF_SKIP_DESTINATION, false)) {
            return;
        }
        String lat = PreferenceUtils.getStringPref(this, SFConstant.PREF_DESTINATION_LAT, "");
        String lng = PreferenceUtils.getStringPref(this, SFConstant.PREF_DESTINATION_LONG, "");
        if (lat.isEmpty() || lng.isEmpty()) {
            return;
        }
        float[] distance = new float[1];
        try {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    Double.parseDouble(lat), Double.parseDouble(lng), distance);
        } catch (NumberFormatException e) {
            return;
        }
        Log.e(TAG, "distance to destination = " + distance[0]);
        if (distance[0] <= ARRIVAL_DISTANCE) {
            PreferenceUtils.saveBoolPref(this, SFConstant.PREF_ARRIVED_DESTINATION, true);
            pushFragment(new ArrivedDestinationFragment());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    // ================================================== ALARM ====================================================/

    private String getAlarmSoundUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
    }

    /**
     * Plays the alarm sound through SoundService, binding it first if needed. isSound false
     * (silent alarm) plays nothing.
     */
    public void activeAlarm(boolean isSound) {
        if (!isSound) {
            return;
        }
        if (soundService != null) {
            soundService.playSound(getAlarmSoundUri());
        } else {
            playWhenBound = true;
            if (!isSoundBound) {
                isSoundBound = bindService(new Intent(this, SoundService.class), soundConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /** Flickers the camera torch until stopAlarm. */
    public void startFlickFlash() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        handler.removeCallbacks(runFlickFlash);
        handler.post(runFlickFlash);
    }

    /** False when there is no torch to switch. */
    private boolean setTorch(boolean isOn) {
        try {
            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIds = cameraManager.getCameraIdList();
            if (cameraIds.length == 0) {
                return false;
            }
            cameraManager.setTorchMode(cameraIds[0], isOn);
            isTorchOn = isOn;
            return true;
        } catch (CameraAccessException | IllegalArgumentException e) {
            Log.e(TAG, "setTorch: " + e.getMessage());
            return false;
        }
    }

    /** Sends the alarm (not safe) with the last location. */
    public void callAlarmAPI() {
        sendAlarm(true);
    }

    private void sendAlarm(boolean isLoading) {
        AlarmData alarmData = new AlarmData();
        Location location = SFManager.getInstance().getCurrentLocation();
        if (location != null) {
            alarmData.setLatitude("" + location.getLatitude());
            alarmData.setLongitude("" + location.getLongitude());
        }
        alarmData.setSafe(false);
        new HomeAlarmPresenter(this).alarmNew(isLoading, this,
                PreferenceUtils.getStringPref(this, SFConstant.KEY_ACCESS_TOKEN, ""), alarmData);
    }

    /** Stops the sound, the torch, the blinking bell and the 10-second reminders. */
    public void stopAlarm() {
        playWhenBound = false;
        isAlarmPending = false;
        if (soundService != null) {
            soundService.stopSound();
        }
        handler.removeCallbacksAndMessages(null);
        if (isTorchOn) {
            setTorch(false);
        }
        stopAlarm10();
    }

    /** Ends the reminders posted every 10 seconds while the alarm runs in the background. */
    public void stopAlarm10() {
        TimeManager.cancelAlarm(this, 10);
        PreferenceUtils.saveBoolPref(this, "is10sec", false);
    }

    /**
     * The alarm while the app is in the background: sound, torch and the alert to the server at
     * once, a notification now and every 10 seconds, and the alarm screen when the app is back.
     */
    public void startAlarmBackground() {
        Log.e(TAG, "startAlarmBackground");
        // As HomeAlarmFragment does on its first start, so it does not send the alarm again.
        PreferenceUtils.saveBoolPref(this, SFConstant.PREF_ALARM, true);
        PreferenceUtils.saveBoolPref(this, SFConstant.PREF_START_TRIP, false);
        activeAlarm(!PreferenceUtils.getBoolPref(this, SFConstant.KEY_SILENT_ALARM, false));
        startFlickFlash();
        sendAlarm(false);

        PreferenceUtils.saveBoolPref(this, "is10sec", true);
        TimeManager.setAlarm(this, 10);
        boolean hasGuardians = PreferenceUtils.getInstance(this).getBodyguardForTrip() != null;
        GeneralUtils.sendNotification(getString(R.string.app_name), getString(hasGuardians
                ? R.string.label_notification_message_10_seconds_bg
                : R.string.label_notification_message_10_seconds_no_bg), this);
        isAlarmPending = true;
    }

    @Override
    public void alarmResultSuccess() {
        Log.e(TAG, "alarmResultSuccess");
    }

    @Override
    public void alarmResultNotSuccess(int errorCode, String msg) {
        Log.e(TAG, "alarmResultNotSuccess " + errorCode);
    }

    @Override
    public void fail() {
        Log.e(TAG, "alarm fail");
    }

    // ================================================== DIALOGS & NOTIFICATIONS ====================================================/

    private void keepDialog(Dialog dialog) {
        shownDialogs.add(dialog);
    }

    /** A pushed message; hideAllDialog closes it. */
    public void showNotificationDialog(CustomDialog.ViewDialogTwoButton dialogTwoButton, Activity activity, String msg,
                                       String strButton1, String strButton2, boolean isStayOnFree, String tag) {
        keepDialog(dialogTwoButton.showDialog(activity, msg, strButton1, strButton2, isStayOnFree, tag));
    }

    /** Closes the dialogs this activity opened. */
    public void hideAllDialog() {
        for (Dialog dialog : shownDialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        shownDialogs.clear();
    }

    /** Asks the server for the unread count, shown on the notifications row of the menu. */
    private void getTotalUnreadNoti() {
        String token = PreferenceUtils.getStringPref(this, SFConstant.KEY_ACCESS_TOKEN, "");
        if (token.isEmpty()) {
            return;
        }
        NetworkManager.setContext(this);
        Call<TotalUnreadNotiDto> call = NetworkManager.getInstance().getAPIWebService().getTotalUnreadNotification(token);
        call.enqueue(new Callback<TotalUnreadNotiDto>() {
            @Override
            public void onResponse(Call<TotalUnreadNotiDto> call, Response<TotalUnreadNotiDto> response) {
                Log.e(TAG, "getTotalUnreadNotification: response.code = " + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    showTotalUnreadNoti(response.body().getTotal());
                }
            }

            @Override
            public void onFailure(Call<TotalUnreadNotiDto> call, Throwable t) {
                Log.e(TAG, "getTotalUnreadNotification fail");
            }
        });
    }

    private void showTotalUnreadNoti(int total) {
        String name = total > 0 ? getString(R.string.drawer_notifications_count, total) : getString(R.string.drawer_notifications);
        drawerItems.set(MENU_NOTIFICATIONS, new DrawerItem(name, android.R.drawable.ic_popup_reminder, DrawerItemStyle.DRAWER_HAVE_ICON));
        drawerAdapter.notifyDataSetChanged();
    }

    /** Everything was read: clears the count and the launcher badge. */
    public void resetTotalUnreadNoti() {
        showTotalUnreadNoti(0);
        BadgeUtils.updateBadge(this, 0);
    }

    // ================================================== PURCHASE ====================================================/

    /**
     * Buys paymentInfo's product from the store. A paid purchase is sent to the server with its
     * token, then the user is refreshed; receivers are the names told to the user afterwards.
     */
    public void buy(final PaymentInfo paymentInfo, List<String> receivers) {
        this.paymentInfo = paymentInfo;
        this.paymentReceivers = receivers;
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Log.e(TAG, "onBillingSetupFinished " + responseCode);
                if (responseCode != BillingClient.BillingResponse.OK) {
                    purchaseFailed();
                    return;
                }
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSku(paymentInfo.getSku())
                        .setType(BillingClient.SkuType.SUBS)
                        .build();
                if (billingClient.launchBillingFlow(HomeActivity.this, params) != BillingClient.BillingResponse.OK) {
                    purchaseFailed();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Log.e(TAG, "onPurchasesUpdated " + responseCode);
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null || purchases.isEmpty()
                || paymentInfo == null) {
            purchaseFailed();
            return;
        }
        PurchaseInfo purchaseInfo = new Gson().fromJson(purchases.get(0).getOriginalJson(), PurchaseInfo.class);
        paymentInfo.normalize(purchaseInfo.getToken());
        sendPayment(paymentInfo, paymentReceivers);
        paymentInfo = null;
    }

    private void purchaseFailed() {
        paymentInfo = null;
        GeneralUtils.showAlert(this, getString(R.string.error_alert_purchase_failed), getString(R.string.btn_ok));
    }

    private void sendPayment(PaymentInfo payment, final List<String> receivers) {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_loading));
        final String token = PreferenceUtils.getStringPref(this, SFConstant.KEY_ACCESS_TOKEN, "");
        NetworkManager.setContext(this);
        Call<GetInfoDto> call = NetworkManager.getInstance().getAPIWebService().payment(token, payment);
        call.enqueue(new Callback<GetInfoDto>() {
            @Override
            public void onResponse(Call<GetInfoDto> call, Response<GetInfoDto> response) {
                Log.e(TAG, "payment: response.code = " + response.code());
                if (response.isSuccessful()) {
                    refreshUser(token, receivers);
                } else {
                    dismissProgress();
                    if (response.code() == SFConstant.UNAUTHORIZED) {
                        GeneralUtils.showAlertUnauthorized(HomeActivity.this);
                    } else {
                        GeneralUtils.showAlert(HomeActivity.this, getString(R.string.error_alert_payment_not_recorded), getString(R.string.btn_ok));
                    }
                }
            }

            @Override
            public void onFailure(Call<GetInfoDto> call, Throwable t) {
                dismissProgress();
                GeneralUtils.showAlert(HomeActivity.this, getString(R.string.error_alert_payment_not_recorded), getString(R.string.btn_ok));
            }
        });
    }

    /** Saves the user as the server now has it (new expiry and type), then names the recipients. */
    private void refreshUser(String token, final List<String> receivers) {
        Call<GetInfoDto> call = NetworkManager.getInstance().getAPIWebService().getInfo(token);
        call.enqueue(new Callback<GetInfoDto>() {
            @Override
            public void onResponse(Call<GetInfoDto> call, Response<GetInfoDto> response) {
                dismissProgress();
                if (response.isSuccessful() && response.body() != null && response.body().getUserInfo() != null) {
                    PreferenceUtils.getInstance(HomeActivity.this).saveUser(response.body().getUserInfo());
                }
                showPurchaseDone(receivers);
            }

            @Override
            public void onFailure(Call<GetInfoDto> call, Throwable t) {
                dismissProgress();
                showPurchaseDone(receivers);
            }
        });
    }

    private void showPurchaseDone(List<String> receivers) {
        String message;
        if (receivers == null || receivers.isEmpty()) {
            message = getString(R.string.text_purchase_done);
        } else {
            message = getString(R.string.text_purchase_done_for, TextUtils.join(", ", receivers));
        }
        GeneralUtils.showAlert(this, message, getString(R.string.btn_ok));
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
