/*
 * Shows the user's notifications as a paged list and opens a two-button dialog for a notification,
 * either a pending one saved in preferences or one tapped in the list. onCreateView builds the
 * list, asks the presenter for page 0 and for all notifications to be marked read. Results come
 * back through the NotificationsListener methods, which append each page and advance currentPage.
 * The scroll listener requests the next page when the end is reached. strMsgContent and strLinkMap
 * hold the message behind the open dialog, so the "open map" button can use its link or the
 * coordinates in its text.
 */
package com.synemex.fragments.mynotification;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synemex.R;
import com.synemex.activities.HomeActivity;
import com.synemex.adapters.NotificationsListAdapter;
import com.synemex.customview.CustomDialog;
import com.synemex.fragments.BaseFragment;
import com.synemex.interfaces.DialogTwoButtonListener;
import com.synemex.items.model.NotificationsListItem;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Locale;

public class NotificationsFragment extends BaseFragment implements View.OnClickListener, NotificationsListener, DialogTwoButtonListener {

    private static final String TAG = "NotificationsFragment";
    private View view;
    private TextView mTxtTitle;
    
    private RecyclerView mRcNotifications;
    /**
     * Kept as a field because the scroll listener reads its child count and first visible
     * position.
     */
    private LinearLayoutManager verticalLayoutManagaer;
    private NotificationsListAdapter adapterNotification;
    /**
     * Scratch values written by the scroll listener on each downward scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Next page to request; it starts at 0 and rises by one after each non-empty page arrives.
     */
    private int currentPage = 0;
    private boolean isLast = true;
    /**
     * Server's flag saying more pages exist; scroll loading is allowed only while it is true.
     */
    private boolean isHaveMore = false;
    /**
     * True while a page request is pending, so scrolling cannot send a second request for the same
     * page.
     */
    private boolean isLoadMore;
    private NotificationsPresenter notificationsPresenter;
    /**
     * All items loaded so far across pages; the adapter is refilled from this list after each
     * page.
     */
    private ArrayList<NotificationsListItem> arrNotification = new ArrayList<>();
    /**
     * Created with this fragment as its listener, so its buttons call back into TwoBtn1Clicked and
     * TwoBtn2Clicked.
     */
    private CustomDialog.ViewDialogTwoButton dialogTwoButton;
    /**
     * Full text and link of the notification whose dialog was opened last; the button handlers
     * read them later.
     */
    private String strMsgContent = "", strLinkMap = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A notification saved under these keys is shown once when the screen resumes.
        strMsgContent = PreferenceUtils.getStringPref(getCurrentActivity(), "noti_key_message", "");
        strLinkMap = PreferenceUtils.getStringPref(getCurrentActivity(), "noti_key_linkmaps", "");

        if (!strMsgContent.isEmpty()) {
            // Both keys are cleared first so the same notification is not shown again on the next
            // resume.
            PreferenceUtils.saveStringPref(getCurrentActivity(), "noti_key_message", "");
            PreferenceUtils.saveStringPref(getCurrentActivity(), "noti_key_linkmaps", "");

            // Only the text before "###" is shown, e.g. "Road closed###search/10.77,106.69" shows
            // "Road closed". strMsgContent keeps the full text so the map button can still find
            // "search/".
            if (strMsgContent.contains("###")) {
                int index = strMsgContent.indexOf("###");
                String contentMsg = strMsgContent.substring(0, index);

                ((HomeActivity) getCurrentActivity()).showNotificationDialog(dialogTwoButton,
                        getCurrentActivity(),
                        contentMsg,
                        getString(R.string.btn_dialog_open_map),
                        getString(R.string.btn_dialog_close),
                        false,
                        "");
            } else {
                ((HomeActivity) getCurrentActivity()).showNotificationDialog(dialogTwoButton,
                        getCurrentActivity(),
                        strMsgContent,
                        getString(R.string.btn_dialog_open_map),
                        getString(R.string.btn_dialog_close),
                        false,
                        "");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initView reads widgets from this view, so it must be inflated first.
        view = inflater.inflate(R.layout.fragment_notifications, container, false);

        ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
        ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false, "");

        initView();

        notificationsPresenter = new NotificationsPresenter(this);

        // Each new view loads from page 0. Setting isLoadMore here blocks scroll loading until the
        // first page has arrived.
        currentPage = 0;
        isLoadMore = true;
        notificationsPresenter.getNotifications(getCurrentActivity(),
                PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""),
                currentPage);

        // Asks the server to mark notifications read in the device language in upper case, e.g.
        // "en" becomes "EN"; on success the activity's unread total is reset.
        notificationsPresenter.readNotifications(getCurrentActivity(),
                PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""),
                Locale.getDefault().getLanguage().toUpperCase());

        // Created after the requests are sent; onResume, which runs after onCreateView, and the
        // item click handler both use it.
        dialogTwoButton = new CustomDialog.ViewDialogTwoButton(this);
        
        return view;
    }

    public void initView() {

        mTxtTitle = (TextView) view.findViewById(R.id.text_notifications_title);

        mRcNotifications = (RecyclerView) view.findViewById(R.id.recycler_notifications);
        adapterNotification = new NotificationsListAdapter(getCurrentActivity());
        // The adapter starts with whatever arrNotification already holds; it is empty on a first
        // visit.
        adapterNotification.addData(arrNotification);
        verticalLayoutManagaer
                = new LinearLayoutManager(getCurrentActivity(), LinearLayoutManager.VERTICAL, false);
        mRcNotifications.setLayoutManager(verticalLayoutManagaer);
        mRcNotifications.setItemAnimator(new DefaultItemAnimator());
        mRcNotifications.setAdapter(adapterNotification);
        adapterNotification.setNotificationClickListener(new NotificationsListAdapter.NotificationClickListener() {
            @Override
            public void onNotificationItemClick(NotificationsListItem notificationItem) {

                // The tapped item's text and link replace the shared fields, so the dialog's map
                // button acts on this item.
                strMsgContent = notificationItem.getMessage();
                strLinkMap = notificationItem.getLinkMap();

                if (strMsgContent.contains("###")) {
                    int index = strMsgContent.indexOf("###");
                    String contentMsg = strMsgContent.substring(0, index);

                    dialogTwoButton.showDialog(getCurrentActivity(),
                            contentMsg,
                            getString(R.string.btn_dialog_open_map),
                            getString(R.string.btn_dialog_close),
                            false,
                            "");
                } else {
                    dialogTwoButton.showDialog(getCurrentActivity(),
                            strMsgContent,
                            getString(R.string.btn_dialog_open_map),
                            getString(R.string.btn_dialog_close),
                            false,
                            "");
                }

                // The tapped notification is reported as read by its id, whichever way its dialog
                // was shown.
                notificationsPresenter.readOneNotifications(getCurrentActivity(),
                        PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""),
                        notificationItem.getId());
            }
        });

        //Load More
        mRcNotifications.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    visibleItemCount = verticalLayoutManagaer.getChildCount();
                    totalItemCount = verticalLayoutManagaer.getItemCount();
                    pastVisiblesItems = verticalLayoutManagaer.findFirstVisibleItemPosition();

                    // True when the last item is on screen, e.g. 5 visible children starting at
                    // position 5 with 10 items gives 10 >= 10, so page currentPage is requested.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (!isLoadMore && isHaveMore) {
                            isLoadMore = true;
                            notificationsPresenter.getNotifications(getCurrentActivity(),
                                    PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""),
                                    currentPage);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void getNotiResultSuccess(ArrayList<NotificationsListItem> listNotifications, boolean haveMore) {
        // An empty or null page changes nothing, not even the flags or the page counter.
        if (listNotifications != null && !listNotifications.isEmpty()) {
            // The adapter is cleared and then given the whole accumulated list, not just the new
            // page.
            adapterNotification.clearData();
            if (currentPage == 0) {
                // On the first page, items left from an earlier load are dropped so they are not
                // shown twice.
                arrNotification.removeAll(arrNotification);
            }

            isLoadMore = false;
            isHaveMore = haveMore;

            // Advanced only after a non-empty page, so the next scroll asks for the following
            // page.
            currentPage++;

            for (int i = 0; i < listNotifications.size(); i++) {
                // Each createdAt is replaced by the converted form from GeneralUtils.convertTime
                // before the items are stored.
                listNotifications.get(i).setCreatedAt(GeneralUtils.convertTime(listNotifications.get(i).getCreatedAt()));
            }

            arrNotification.addAll(listNotifications);
            adapterNotification.addData(arrNotification);
            adapterNotification.notifyDataSetChanged();
        }
    }

    @Override
    public void getNotiResultNotSuccess(int statusCode, String message) {
        // Lets a later scroll ask for the page again.
        isLoadMore = false;
    }

    @Override
    public void readOneNotiResultSuccess() {

    }

    @Override
    public void readOneNotiResultNotSuccess(int statusCode, String message) {

    }

    @Override
    public void readNotiResultSuccess() {
        // Skipped when there is no current activity to update.
        if (getCurrentActivity() != null) {
            ((HomeActivity) getCurrentActivity()).resetTotalUnreadNoti();
        }
    }

    @Override
    public void readNotiResultNotSuccess(int statusCode, String message) {

    }

    @Override
    public void fail() {
        // Called for network failures of all three presenter requests, so any of them clears the
        // loading flag.
        isLoadMore = false;
    }

    @Override
    public void TwoBtn1Clicked(boolean isStayOnFree, String tag) {
        //Open Map
        if (strLinkMap.isEmpty()) {
            // With no link, coordinates are taken from the message after "search/". For example,
            // "search/10.77,106.69" gives latitude "10.77" (between "/" and ",") and longitude
            // "106.69" (after ","). Without a comma, or with more than a number after it, no map
            // opens.
            int indexSearch = strMsgContent.indexOf("search/");
            if (indexSearch < strMsgContent.length() && indexSearch > -1) {
                String latlong = strMsgContent.substring(indexSearch);

                int indexLong = latlong.indexOf(",") + 1;
                // latlong starts with "search/", so indexOf("/") is 6 and indexLat is 7, the first
                // character after the slash.
                int indexLat = latlong.indexOf("/") + 1;

                try {
                    Double longitude = Double.parseDouble(latlong.substring(indexLong));
                    // Latitude runs from after the slash up to, but not including, the comma at
                    // indexLong - 1.
                    Double latitude = Double.parseDouble(latlong.substring(indexLat, indexLong - 1));

                    GeneralUtils.openMap(getCurrentActivity(), latitude, longitude);
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // The link is opened in a viewing activity only when GeneralUtils.isUriAvailable
            // accepts it.
            if (GeneralUtils.isUriAvailable(getCurrentActivity(), strLinkMap)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strLinkMap));
                getCurrentActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void TwoBtn2Clicked(boolean isStayOnFree, String tag) {
        // The close button only logs where "search/" occurs in the message; nothing else is done
        // here.
        int indexSearch = strMsgContent.indexOf("search/");
        Log.e(TAG, "indexSearch = " + indexSearch);
        //Close
    }
}
