/*
 * Shows one list made from two Realm tables: saved DestinationRealm names first, then PlaceRealm
 * primary texts. A long press records the pressed entry's name and position. The context menu then
 * either deletes that record or opens an edit dialog, and the dialog's save callback renames the
 * record. The count of destination rows from the last load is the boundary between the two tables.
 * After every change the list is rebuilt from Realm. The fragment has two modes, TRIP and MENU,
 * which set the skip button, the header texts and the toolbar buttons restored on stop.
 */
package com.synemex.fragments.mydestination;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synemex.R;
import com.synemex.activities.HomeActivity;
import com.synemex.adapters.DestinationsListAdapter;
import com.synemex.customview.CustomDialog;
import com.synemex.fragments.BaseFragment;
import com.synemex.fragments.homestarttrip.HomeStartTripFragment;
import com.synemex.interfaces.DialogInterfaces;
import com.synemex.items.model.DestinationsListItem;
import com.synemex.items.realmmodel.DestinationRealm;
import com.synemex.items.realmmodel.PlaceRealm;
import com.synemex.utils.PreferenceUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;

// Lists saved destinations and places; long press allows editing or deleting an entry
public class DestinationsFragment extends BaseFragment implements View.OnClickListener, DialogInterfaces {
    private static final String TAG = "DestinationsFragment";

    /**
     * TRIP shows the skip button and a choose-destination prompt; MENU shows the favourites text
     * and the add-more introduction.
     */
    public enum DESTINATIONVIEW {
        TRIP,
        MENU
    }

    // components
    private Button mBtnSkip;
    private TextView mTxtAnnounce;
    private ListView mLvDestination;
    private TextView mTxtIntroduce;

    private Realm mRealm;
    /**
     * Name of the most recently long-pressed entry. Both delete and rename find their record by
     * this name.
     */
    private String strNameDestinationDelete = "";
    private int currentPos;
    /**
     * Number of DestinationRealm rows at the last load. List positions below it belong to
     * destinations, and positions from it upward belong to places.
     */
    private int size;

    private CustomDialog.ViewDialogEdit dialogEdit;

    private View view;

    // adapter
    private DestinationsListAdapter adapterDestination;

    // model data
    private ArrayList<DestinationsListItem> arrDestination = new ArrayList<>();

    private HomeStartTripFragment homeStartTripFragment;

    /**
     * Defaults to MENU, so TRIP applies only if set before the view is built.
     */
    private DESTINATIONVIEW typeDestinationView = DESTINATIONVIEW.MENU;

    public DESTINATIONVIEW getTypeDestinationView() {
        return typeDestinationView;
    }

    public void setTypeDestinationView(DESTINATIONVIEW type) {
        typeDestinationView = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Realm must be initialised before getDefaultInstance. The instance stays open until
        // onDestroy closes it.
        Realm.init(getContext());
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the views and a new adapter over the same list, so the long-press listener and
        // the dialog are attached again after every resume.
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_destinations, container, false);
        // init logic
        initView();
        // Data is loaded only here, and after each change; a resume alone does not requery Realm.
        loadData();
        return view;
    }

    public void initView() {
        ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
        ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false, "");

        mBtnSkip = (Button) view.findViewById(R.id.btn_destination_skip);
        mBtnSkip.setOnClickListener(this);

        mTxtAnnounce = (TextView) view.findViewById(R.id.text_destination_announce);

        mTxtIntroduce = (TextView) view.findViewById(R.id.text_destination_want_to_add);
        // make sure view destination when menu click
        if (typeDestinationView == DESTINATIONVIEW.TRIP) {
            ((HomeActivity) getCurrentActivity()).displayImageBack(true);

            mBtnSkip.setVisibility(View.VISIBLE);
            mTxtIntroduce.setVisibility(View.GONE);
            mTxtAnnounce.setText(getString(R.string.text_destination_choose_destination));
        } else {
            mBtnSkip.setVisibility(View.GONE);
            mTxtIntroduce.setVisibility(View.VISIBLE);
            mTxtAnnounce.setText(getString(R.string.text_destination_favorite));
        }

        mLvDestination = (ListView) view.findViewById(R.id.lv_destination);
        // The adapter shares arrDestination, so loadData can refill that list and notify the
        // adapter without replacing it.
        adapterDestination = new DestinationsListAdapter(getCurrentActivity(), arrDestination);
        mLvDestination.setAdapter(adapterDestination);

        // Registering the list makes a long press open the menu built in onCreateContextMenu,
        // after the adapter's long-click callback has stored the entry.
        registerForContextMenu(mLvDestination);

        adapterDestination.setDestinationClickListener(new DestinationsListAdapter.DestinationListListener() {
            @Override
            public void onDestinationItemClick(DestinationsListItem destinationItem, int position) {

            }

            @Override
            public void onDestinationItemLongClick(String name, int position) {
                // Stored here because the delete and edit actions run later from the context menu
                // and need to know which entry was pressed.
                strNameDestinationDelete = name;
                currentPos = position;
                Log.e(TAG, "strNameDestinationDelete = " + strNameDestinationDelete);
            }
        });

        dialogEdit = new CustomDialog.ViewDialogEdit(this);
    }

    private void loadData() {
        // Empties the shared list in place so that the adapter keeps its reference to it.
        arrDestination.removeAll(arrDestination);

        RealmQuery<DestinationRealm> query = mRealm.where(DestinationRealm.class);
        RealmResults<DestinationRealm> result = query.findAll();
        // The boundary is reset from the current row count each time the list is rebuilt.
        size = result.size();
        for (int i = 0; i < result.size(); i++) {
            DestinationsListItem destinationItem = new DestinationsListItem();
            destinationItem.setName(result.get(i).getName());
            arrDestination.add(destinationItem);
        }

        // Places are appended after all destinations. This order is what lets the currentPos <
        // size test tell the two tables apart.
        RealmResults<PlaceRealm> places = mRealm.where(PlaceRealm.class).findAll();
        for (int i = 0; i < places.size(); i++) {
            DestinationsListItem destinationItem = new DestinationsListItem();
            destinationItem.setName(places.get(i).getPrimaryTxt());
            arrDestination.add(destinationItem);

        }

        adapterDestination.notifyDataSetChanged();
    }

    private void deleteDestinationRealm(String nameDestination) {
        Log.e(TAG, "deleteDestinationRealm");
        Log.e(TAG, "nameDestination = " + nameDestination);
        // With 3 destinations and 2 places, size is 3. Position 2 deletes a DestinationRealm, and
        // position 3 deletes the PlaceRealm with the stored primary text.
        if (currentPos < size) {
            RealmResults<DestinationRealm> result = mRealm.where(DestinationRealm.class).equalTo("name", nameDestination)
                    .findAll();
            mRealm.beginTransaction();
            // When several records share the name, only the first match is removed.
            result.deleteFirstFromRealm();
            mRealm.commitTransaction();
            // Keeps the boundary in step until loadData recounts the rows.
            size--;
        } else {
            RealmResults<PlaceRealm> result = mRealm.where(PlaceRealm.class).equalTo("primaryTxt", nameDestination)
                    .findAll();
            mRealm.beginTransaction();
            result.deleteFirstFromRealm();
            mRealm.commitTransaction();
        }

        loadData();
    }

    // long press item list view
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the destination list gets this menu; other views fall through to the default
        // behaviour.
        if (v.getId() == R.id.lv_destination) {
            getCurrentActivity().getMenuInflater().inflate(R.menu.menu_list_destination, menu);
        }
    }

    /**
     * Acts on the entry stored by the long-click callback, not on the menu info read here.
     */
    public boolean handleOnContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.edit_destination: {
                // This fragment was given to the dialog at construction as its DialogInterfaces
                // listener; the rename itself happens in btnSaveClicked.
                dialogEdit.showDialog(getCurrentActivity(), getString(R.string.text_dialog_edit_name_destination));
            }
            break;
            case R.id.delete_destination: {
                deleteDestinationRealm(strNameDestinationDelete);
            }
            break;
            default:
                // Menu items other than edit and delete go to the fragment's standard handler, and
                // its answer is returned unchanged.
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance opened in onCreate. The fragment must not query Realm after
        // this point.
        mRealm.close();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resets the toolbar as the fragment leaves the screen. TRIP mode keeps back and add
        // visible, while MENU mode shows the menu icon and hides add.
        Log.e(TAG, "onStop");
        // show back when choosing a destination for a trip
        if (typeDestinationView == DESTINATIONVIEW.TRIP) {
            ((HomeActivity) getCurrentActivity()).displayImageBack(true);
            ((HomeActivity) getCurrentActivity()).showButtonRightAdd(true);
            ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false, "");
        } else {
            ((HomeActivity) getCurrentActivity()).displayImageMenu(true);
            ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
            ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false, "");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_destination_skip:
                // Records that the user skipped choosing a destination, then opens the start-trip
                // screen.
                PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_skip_destination", true);
                // open fragment Home Start Trip when click this button skip
                ((HomeActivity) getCurrentActivity()).startHomeStartTripFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void btnOneButtonClicked(boolean enterNameAgain, boolean isFull10) {

    }

    @Override
    public void btnSaveClicked(String name) {
        // Uses the same position boundary as delete to choose which table holds the entry being
        // renamed.
        if (currentPos < size){
            RealmResults<DestinationRealm> result = mRealm.where(DestinationRealm.class).equalTo("name",
                    strNameDestinationDelete).findAll();
            mRealm.beginTransaction();
            // Expects at least one record with the stored name. Only the first match is renamed.
            result.get(0).setName(name);
            mRealm.commitTransaction();
        }else {
            RealmResults<PlaceRealm> result = mRealm.where(PlaceRealm.class).equalTo("primaryTxt",
                    strNameDestinationDelete).findAll();
            mRealm.beginTransaction();
            result.get(0).setPrimaryTxt(name);
            mRealm.commitTransaction();
        }

        // Rebuilds the list so the new name appears in its table-ordered position.
        loadData();
    }

    @Override
    public void btnCancelDialogEdit() {

    }
}
