/*
 * Shows the user's guardians in a horizontal list, keeps them mirrored in Realm and on the server
 * through BodyguardsPresenter, and in TRIP mode lets the user pick guardians and start a trip.
 * arrBodyguard is the one list shared by the adapter, the Realm copy and the server upload, and
 * after each change checkEmptyList resets the selection and the start button. Cached Realm rows
 * appear first, then the server's list replaces both the list and Realm. Adding or long-click
 * deleting a guardian writes Realm and then uploads the whole list. A trip start goes straight to
 * the presenter once pref_had_trip is set; before that, a first-trip dialog comes first and its
 * button sends the selection.
 */
package com.synemex.fragments.mybodyguard;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synemex.R;
import com.synemex.activities.HomeActivity;
import com.synemex.adapters.BodyguardAdapter;
import com.synemex.adapters.BodyguardsListAdapter;
import com.synemex.customview.CustomDialog;
import com.synemex.fragments.BaseFragment;
import com.synemex.interfaces.DialogInterfaces;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.model.ContactsData;
import com.synemex.items.realmmodel.BodyguardRealm;
import com.synemex.items.response.BodyguardsDto;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class BodyguardsFragment extends BaseFragment implements View.OnClickListener, AddBodyguardListener,
		BodyguardsListener, DialogInterfaces {

	private static final String TAG = "BodyguardsFragment";

	private View view;
	private RecyclerView mLvBodyguards;
	private Button btnBodyguardStart;
	private Button mBtnStartWithoutBG;
	private TextView mTxtAnnounce;
	/**
	 * Guardians chosen for the trip being started; saved to preferences by selectBodyguardsResult
	 * or selectBGFail, and stays null when the trip starts without guardians.
	 */
	private List<BodyguardsListItem> bgForTrip;

	/**
	 * The list the adapter displays; it is emptied and refilled in place on every reload, so the
	 * adapter keeps the same list object.
	 */
	public ArrayList<BodyguardsListItem> arrBodyguard = new ArrayList<>();
	private BodyguardAdapter adapterBodyguard;
	private BodyguardsPresenter bodyguardsPresenter;
	private ProgressDialog progressDialog;
	/**
	 * Dismisses the loading dialog after 10 seconds if the server list has not arrived by then.
	 */
	Handler pdCanceller = new Handler();
	private CustomDialog.ViewDialogOneButton dialogOneButton;
	private Realm mRealm;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Read once by initView for button visibility and passed to the adapter, so it has to be set
	 * before the view is created.
	 */
	private BODYGUARDVIEW typeBodyguardView = BODYGUARDVIEW.MENU;
	/**
	 * Comma-separated, shortened guardian names from the last start tap; the first-trip dialog
	 * shows it, and btnOneButtonClicked starts with no guardians when it is empty.
	 */
	private String nameBG = "";

	public enum BODYGUARDVIEW {
		TRIP, MENU, SUBSCRIPTION
	}

	public BODYGUARDVIEW getTypeBodyguardView() {
		return typeBodyguardView;
	}

	public void setTypeBodyguardView(BODYGUARDVIEW type) {
		typeBodyguardView = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Realm must be initialised before getDefaultInstance can return the instance used by
		// every query here.
		Realm.init(getContext());
		mRealm = Realm.getDefaultInstance();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getCurrentActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_bodyguards, container, false);

		initView();

		// Loading dialog, dismissed either by getBodyguardsResultSuccess or by progressRunnable
		// ten seconds later.
		progressDialog = ProgressDialog.show(getCurrentActivity(), "", getCurrentActivity().getString(R.string.dialog_loading));
		pdCanceller.postDelayed(progressRunnable, 10000);
		// Shows the cached Realm guardians at once; false skips checkEmptyList for this first
		// load.
		loadData(false);

		// This fragment is passed as the DialogInterfaces target, so the dialog's button press
		// arrives in btnOneButtonClicked.
		dialogOneButton = new CustomDialog.ViewDialogOneButton(this);

		bodyguardsPresenter = new BodyguardsPresenter(this);
		// The presenter was given this fragment as its BodyguardsListener, so the result comes
		// back through the callbacks below.
		bodyguardsPresenter.getBodyguards(getCurrentActivity(), PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""));

		return view;
	}

	public void initView() {

		((HomeActivity) getCurrentActivity()).displayTrash(true);
		((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
		((HomeActivity) getCurrentActivity()).showButtonRightEdit(false, "");

		mTxtAnnounce = (TextView) view.findViewById(R.id.text_bodyguard_announce);

		mBtnStartWithoutBG = (Button) view.findViewById(R.id.btn_bodyguard_without_bg);
		mBtnStartWithoutBG.setOnClickListener(this);

		mLvBodyguards = (RecyclerView) view.findViewById(R.id.lv_bodyguard);
		btnBodyguardStart = (Button) view.findViewById(R.id.btn_bodyguard_start);

		if (typeBodyguardView == BODYGUARDVIEW.TRIP) {
			((HomeActivity) getCurrentActivity()).displayImageBack(true);

			btnBodyguardStart.setVisibility(View.VISIBLE);
			mBtnStartWithoutBG.setVisibility(View.VISIBLE);
			mTxtAnnounce.setText(getString(R.string.text_bodyguard_select_bg));
		} else {
			btnBodyguardStart.setVisibility(View.GONE);
			mBtnStartWithoutBG.setVisibility(View.GONE);
			mTxtAnnounce.setText(getString(R.string.text_bodyguard_add_to_list));
		}

		mLvBodyguards.setLayoutManager(new LinearLayoutManager(getCurrentActivity(), LinearLayoutManager.HORIZONTAL, false));

		adapterBodyguard = new BodyguardAdapter((HomeActivity) getCurrentActivity(), arrBodyguard, typeBodyguardView);
		mLvBodyguards.setAdapter(adapterBodyguard);
		// Lets onCreateContextMenu inflate menu_list for the guardian list.
		registerForContextMenu(mLvBodyguards);

		adapterBodyguard.setBodyguardListListener(new BodyguardsListAdapter.BodyguardListListener() {
			@Override
			public void onBodyguardItemClick(BodyguardsListItem bgItem, int position) {
				Log.e(TAG, "onBodyguardItemClick");
				if (typeBodyguardView == BODYGUARDVIEW.TRIP) {
					// The label switches to the plural wording once more than one guardian is
					// selected.
					btnBodyguardStart.setText(adapterBodyguard.getIndexs().size()>1?"Start with these guardians":getCurrentActivity().getResources().getString(R.string.btn_bodyguard_with_bg));
				}

				List<BodyguardsListItem> bgList = adapterBodyguard.getIndexs();
				Log.e(TAG, "bgList.size = " + bgList.size());
			}

			@Override
			public void onBodyguardItemLongClick(String bodyguardphone) {
				Log.e(TAG, "onBodyguardItemLongClick");

				deleteBGRealm(bodyguardphone);
			}

		});

		btnBodyguardStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (typeBodyguardView == BODYGUARDVIEW.TRIP) {
					mFirebaseAnalytics.logEvent("start_with_guardian", new Bundle());
					List<BodyguardsListItem> bgList = adapterBodyguard.getIndexs();
					if (!bgList.isEmpty()) {
						int size = bgList.size();
						// Kept so the trip-selection callbacks can save exactly this selection.
						bgForTrip = adapterBodyguard.getIndexs();

						List<String> phoneList = new ArrayList<>();

						// rebuild the guardian names for the current selection
						nameBG = "";

						for (BodyguardsListItem bg : bgList) {
							phoneList.add(bg.getPhone());

							// get name guardian
							String name = bg.getName();
							// Names of 20 or more characters keep their first 20 and gain "...": a
							// 25-character name becomes 23 characters.
							if (name.length() >= 20) {
								name = name.substring(0, 20);
								name = name + "...";
							}

							// Only the last item gets no trailing separator: A, B, C gives "A, B,
							// C".
							if (bgList.lastIndexOf(bg) == size-1) {
								nameBG = nameBG + name;
							} else {
								nameBG = nameBG + name + ", ";
							}
						}

						// Send server to selected bodyguards for trip
						if (PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_had_trip", false)) {
							// After the first trip the selection is sent directly; before it, the
							// dialog explains the trip first.
							bodyguardsPresenter.selectBodyguardForTripNew(getCurrentActivity(), PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""), phoneList);
						} else {
							showDialogStartTripFirstTime();
						}
					}
				}
			}
		});
	}

	// ================================================== METHOD ====================================================/
	Runnable progressRunnable = new Runnable() {

		// Setting progressDialog to null here and in getBodyguardsResultSuccess means whichever
		// runs second finds nothing to dismiss.
		@Override
		public void run() {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	};

	// Check empty list. If no bodyguard, hide button Start
	public void checkEmptyList() {
		// Clears any selection, auto-selects a sole guardian in TRIP mode, and shows the start
		// button only in TRIP mode with at least one guardian.
		adapterBodyguard.resetIndexs();
		adapterBodyguard.notifyDataSetChanged();
		checkSelectFirstGuardian();
		btnBodyguardStart.setVisibility(View.GONE);
		if (typeBodyguardView == BODYGUARDVIEW.TRIP && arrBodyguard.size() != 0) {
			btnBodyguardStart.setVisibility(View.VISIBLE);
		}
	}

	public BodyguardAdapter getAdapterBodyguard() {
		return adapterBodyguard;
	}

	/**
	 * Rebuilds arrBodyguard from every Realm row; willCheck true also refreshes selection and the
	 * start button.
	 */
	private void loadData(boolean willCheck) {
		// Clear data before adding new
		arrBodyguard.removeAll(arrBodyguard);

		RealmQuery<BodyguardRealm> query = mRealm.where(BodyguardRealm.class);
		RealmResults<BodyguardRealm> result = query.findAll();
		Log.e(TAG, "result.size = " + result.size());
		for(int i = 0; i<result.size(); i++){
			Log.e(TAG, "result name = " + result.get(i).getName());

			BodyguardsListItem bgItem = new BodyguardsListItem(result.get(i).getName(), result.get(i).getPhone());
			arrBodyguard.add(bgItem);
		}

		// refresh selection and button state when requested
		if (willCheck)
			checkEmptyList();
	}

	// on a trip with only 1 guardian on the list => auto checked
	private void checkSelectFirstGuardian() {
		// In TRIP mode a list of exactly one guardian is selected for the user.
		if (typeBodyguardView == BODYGUARDVIEW.TRIP && arrBodyguard.size() == 1) {
			adapterBodyguard.resetIndexs();
			adapterBodyguard.selectFirst();
			adapterBodyguard.notifyDataSetChanged();
		}
	}

	/**
	 * Deletes the first Realm row with this phone, reloads the list from Realm, then uploads the
	 * remaining list.
	 */
	private void deleteBGRealm(String bodyguardPhone) {
		mRealm.where(BodyguardRealm.class);
		RealmResults<BodyguardRealm> result = mRealm.where(BodyguardRealm.class).equalTo("phone", bodyguardPhone).findAll();

		mRealm.beginTransaction();
		result.deleteFirstFromRealm();
		mRealm.commitTransaction();

		loadData(true);

		saveBGOnServer();
	}

	/**
	 * Empties the Realm copy so the server's list can be written in its place.
	 */
	private void deleteAllBGRealm() {
		mRealm.where(BodyguardRealm.class);
		RealmResults<BodyguardRealm> result = mRealm.where(BodyguardRealm.class).findAll();

		mRealm.beginTransaction();
		result.deleteAllFromRealm();
		mRealm.commitTransaction();
	}
	// ================================================== need override method ===========================================================/
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Undoes the toolbar changes from initView when leaving this screen: menu icon back,
		// trash, add and edit hidden.
		Log.e(TAG, "onStop");
		((HomeActivity) getCurrentActivity()).displayImageMenu(true);
		((HomeActivity) getCurrentActivity()).displayTrash(false);
		((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
		((HomeActivity) getCurrentActivity()).showButtonRightEdit(false, "");
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Builds the first-trip message as title, destination line, guardian line and closing text,
	 * joined by newlines after the second part.
	 */
	private void showDialogStartTripFirstTime() {
		String message = getString(R.string.text_dialog_first_trip_title);

		// Check if user has already added any destination location, append the message line 2.
		if (!PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_address", "").isEmpty()) {
			message += getString(R.string.text_dialog_first_trip_destination);
			// Fills the DEST placeholder with the saved destination address.
			message = message.replace("DEST", PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_address", ""));
		} else {
			message += getString(R.string.text_dialog_first_trip_no_destination);
		}


		// Check if user has already added any bodyguard, append the message line 3.
		if (!nameBG.isEmpty()) {
			message += "\n" + getString(R.string.text_dialog_first_trip_bg);
			// Fills the GUAR placeholder with the names built on the start tap.
			message = message.replace("GUAR", nameBG);
		} else {
			message += "\n" + getString(R.string.text_dialog_first_trip_no_bg);
		}

		message += "\n" + getString(R.string.text_dialog_first_trip_content);

		dialogOneButton.showDialog(getCurrentActivity(), getString(R.string.app_name), message, getString(R.string.btn_let_go), true, false, false);
	}

	// ================================================== need inherit method ===========================================================/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bodyguard_without_bg:
			// Starting without guardians sends an empty phone list once pref_had_trip is set.
			mFirebaseAnalytics.logEvent("start_no_guardian_myguardian", new Bundle());

			if (PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_had_trip", false)) {
				List<String> phone = new ArrayList<>();
				bodyguardsPresenter.selectBodyguardForTripNew(getCurrentActivity(), PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""), phone);
			} else {
				showDialogStartTripFirstTime();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the contact's number into "+"-prefixed international form, adds it to the list, saves
	 * it to Realm and uploads the whole list.
	 */
	@Override
	public void onListenerAddBodyguard(ContactsData contactsData) {

		String numberPhone;

		if (contactsData.getNumberPhone().contains("+")) {
			// Any "+" in the number means it is already international: "+84 91-234" becomes
			// "+8491234".
			numberPhone = "+" + GeneralUtils.getOnlyDigits(contactsData.getNumberPhone());
			Log.e(TAG, "numberPhone = " + numberPhone);
		} else {

			numberPhone = GeneralUtils.getOnlyDigits(contactsData.getNumberPhone());

			String strUserRegion;
			// get the region of SIM card's line number
			if (GeneralUtils.getCountryCode(getCurrentActivity()).isEmpty()) {
				// Region source when the SIM gives no country code: the stored key_region first,
				// then the first two digits of the user's own phone.
				strUserRegion = PreferenceUtils.getStringPref(getCurrentActivity(), "key_region", "");

				// No stored region, so take it from the user's phone number
				if (strUserRegion.isEmpty()) {
					UserInfoDto userInfo = PreferenceUtils.getInstance(getCurrentActivity()).getUser();
					if (userInfo != null) {
						String phone = GeneralUtils.getOnlyDigits(userInfo.getPhone());
						strUserRegion = phone.substring(0, 2);
					}
				}
			} else {
				strUserRegion = GeneralUtils.getCountryCode(getCurrentActivity());
			}

			// Fewer than two digits give a shorter region, which is not "00".
			String region = numberPhone.substring(0, Math.min(2, numberPhone.length()));
			Log.e(TAG, "region = " + region);

			// A leading "00" international prefix is replaced by "+": "0084912" becomes "+84912".
			if (region.matches("00"))  {
				numberPhone = "+" + numberPhone.substring(2);
				Log.e(TAG, "numberPhone = " + numberPhone);
			} else {
				// A leading trunk 0 is dropped and the region put in front. With region "84",
				// "0912345" and "912345" both become "+84912345".
				numberPhone = "+" + strUserRegion + (numberPhone.startsWith("0") ? numberPhone.substring(1) : numberPhone); // replace 0 by region
				Log.e(TAG, "numberPhone = " + numberPhone);
			}
		}

		// Add to list
		BodyguardsListItem bgItem = new BodyguardsListItem(contactsData.getName(), numberPhone);
		arrBodyguard.add(bgItem);
		adapterBodyguard.notifyDataSetChanged();
		checkEmptyList();

		saveBGtoLocal(contactsData, numberPhone);
		saveBGOnServer();

	}

	/**
	 * Creates one Realm row in its own transaction; the stored phone is the normalized number, not
	 * the contact's raw one.
	 */
	private void saveBGtoLocal(ContactsData contactsData, String numberPhone) {
		// Realm -> save to local
		mRealm.beginTransaction();
		BodyguardRealm bg = mRealm.createObject(BodyguardRealm.class);
		bg.setName(contactsData.getName());
		bg.setPhone(numberPhone);
		mRealm.commitTransaction();
	}

	/**
	 * Builds the upload from arrBodyguard by passing each item to setBodyguard in list order, so
	 * the list must be current before this is called.
	 */
	private void saveBGOnServer() {
		Log.e(TAG, "arrBodyguard.size() = " + arrBodyguard.size());

		BodyguardsDto bodyguardsDto = new BodyguardsDto();
		for (int i = 0; i< arrBodyguard.size(); i++) {
			bodyguardsDto.setBodyguard(arrBodyguard.get(i));
		}

		bodyguardsPresenter.updateBodyguard(getCurrentActivity(), PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""), bodyguardsDto);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the guardian list gets the menu_list context menu.
		if (v.getId() == R.id.lv_bodyguard) {
			getCurrentActivity().getMenuInflater().inflate(R.menu.menu_list, menu);
		}
	}

	public boolean handleOnContextItemSelected(MenuItem item) {
		// Hands the chosen item to the base Fragment handling.
		return super.onContextItemSelected(item);
	}

	/**
	 * Replaces the list with the server's copy after an update, without touching Realm; a null
	 * reply leaves the list empty.
	 */
	@Override
	public void updateBodyguardsResultSuccess(ArrayList<BodyguardsListItem> listBodyguards) {
		// Clear data before adding new
		arrBodyguard.removeAll(arrBodyguard);

		if (listBodyguards != null) {
			for (int i = 0; i < listBodyguards.size(); i++) {
				arrBodyguard.add(listBodyguards.get(i));
			}
		}
		checkEmptyList();
	}

	@Override
	public void updateBodyguardsResultNotSuccess(int statusCode, String message) {

	}

	/**
	 * The server list is authoritative: the list and Realm are cleared, then each item is added
	 * and stored with its phone as received.
	 */
	@Override
	public void getBodyguardsResultSuccess(ArrayList<BodyguardsListItem> listBodyguards) {
		// Clear data before adding new
		arrBodyguard.removeAll(arrBodyguard);

		// delete all data realm before getting the new data
		deleteAllBGRealm();

		if (listBodyguards != null) {
			for (int i = 0; i < listBodyguards.size(); i++) {
				arrBodyguard.add(listBodyguards.get(i));
				ContactsData contactsData = new ContactsData();
				contactsData.setName(listBodyguards.get(i).getName());
				contactsData.setNumberPhone(listBodyguards.get(i).getPhone());
				saveBGtoLocal(contactsData, listBodyguards.get(i).getPhone());
			}
		}
		checkEmptyList();

		// Closes the loading dialog early, so progressRunnable later finds nothing to dismiss.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	@Override
	public void getBodyguardsResultNotSuccess(int statusCode, String message) {
	}

	@Override
	public void selectBodyguardsResult(boolean success) {
		// Either outcome saves the chosen guardians and opens the trip screen.
		if (bgForTrip != null) {
			// save bodyguard for trip
			PreferenceUtils.getInstance(getCurrentActivity()).saveBodyguardForTrip(bgForTrip);
		}

		// Start trip screen
		((HomeActivity) getCurrentActivity()).startHomeStartTripFragment();
	}

	@Override
	public void selectBGFail() {
		// Same handling as a successful selection, so a failed request still starts the trip.
		if (bgForTrip != null) {
			// save bodyguard for trip
			PreferenceUtils.getInstance(getCurrentActivity()).saveBodyguardForTrip(bgForTrip);
		}

		// Start trip screen
		((HomeActivity) getCurrentActivity()).startHomeStartTripFragment();
	}

	@Override
	public void fail() {
		Log.e(TAG, "fail");
	}

	/**
	 * Acts only before the first trip: marks pref_had_trip so later starts skip the dialog, then
	 * sends either no guardians or the current selection.
	 */
	@Override
	public void btnOneButtonClicked(boolean enterNameAgain, boolean isFull10) {
		if (!PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_had_trip", false)) {
			PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_had_trip", true);

			if(nameBG.isEmpty()) {
				List<String> phone = new ArrayList<>();
				bodyguardsPresenter.selectBodyguardForTripNew(getCurrentActivity(), PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""), phone);
			} else {
				List<BodyguardsListItem> bgList = adapterBodyguard.getIndexs();
				if (!bgList.isEmpty()) {
					bgForTrip = adapterBodyguard.getIndexs();

					List<String> phoneList = new ArrayList<>();

					for (BodyguardsListItem bg : bgList) {
						phoneList.add(bg.getPhone());
					}

					bodyguardsPresenter.selectBodyguardForTripNew(getCurrentActivity(), PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""), phoneList);
				}
			}
		}
	}

	@Override
	public void btnSaveClicked(String name) {

	}

	@Override
	public void btnCancelDialogEdit() {

	}
}
