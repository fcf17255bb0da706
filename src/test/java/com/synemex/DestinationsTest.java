package com.synemex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synemex.activities.HomeActivity;
import com.synemex.enums.MapTypeButton;
import com.synemex.fragments.subscription.SubDuoPackFragment;
import com.synemex.items.realmmodel.DestinationRealm;
import com.synemex.items.realmmodel.PlaceRealm;
import com.synemex.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the save offer after a trip, and the saved destinations screen. */
public class DestinationsTest extends AppTestBase {

    private HomeActivity home;
    /**
     * Ann's access token, set by logIn and used again by setDaysLeft to fetch her user.
     */
    private String token;

    @Test
    public void finishedSearchedTripOffersToSaveAndTheNameDialogStoresIt() throws Exception {
        logIn(30);
        home = launch(HomeActivity.class);
        // CLOCK marks the destination as one picked by search, the case that gets the save offer.
        endTrip(MapTypeButton.CLOCK);
        assertEquals("Do you want to save this destination?", dialogText(R.id.text_dialog_two_button_content));
        click(R.id.btn_dialog_two_button1);
        assertEquals("Name this destination.", dialogText(R.id.text_dialog_edit_content));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_dialog_edit)).setText("Museum");
        click(R.id.btn_dialog_edit_save);

        // The name from the dialog is stored with the end point and the address given to
        // startHomeFragment, not with the Louvre's place data.
        List<DestinationRealm> saved = Realm.getDefaultInstance().where(DestinationRealm.class).findAll();
        assertEquals(1, saved.size());
        assertEquals("Museum", saved.get(0).getName());
        assertEquals(48.8606, saved.get(0).getLatitude(), 1e-6);
        assertEquals(2.3376, saved.get(0).getLongitude(), 1e-6);
        assertEquals("Rue de Rivoli, Paris", saved.get(0).getAddress());
        // After saving, the app clears the pending destination name, so the pref reads "" rather
        // than the "x" default.
        assertEquals("", PreferenceUtils.getStringPref(context, "pref_destination_name", "x"));
    }

    @Test
    public void destinationsScreenListsRenamesAndDeletesByLongPress() throws Exception {
        logIn(30);
        // "Louvre Museum" holds a space, so savePlaces stores it as a recent place rather than a
        // saved destination.
        savePlaces("Home", "Work", "Louvre Museum");
        home = launch(HomeActivity.class);
        ListView menu = home.findViewById(R.id.list_drawer);
        // The drawer's third entry opens the destinations screen; the view passed is null since
        // only the position and id are used here.
        menu.performItemClick(null, 2, 2);
        idle();
        ListView list = top().getView().findViewById(R.id.lv_destination);
        // Saved destinations come first, in insertion order, then recent places.
        assertEquals("Home\nWork\nLouvre Museum\n", texts(list));

        // Long press, then the context menu's Rename and the name dialog.
        list.getChildAt(1).performLongClick();
        idle();
        // Item 0 of the long-press menu is Rename; it opens the edit dialog with the rename
        // prompt.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        assertEquals("Enter a new name for this destination.", dialogText(R.id.text_dialog_edit_content));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_dialog_edit)).setText("Office");
        click(R.id.btn_dialog_edit_save);
        assertEquals("Home\nOffice\nLouvre Museum\n", texts(list));
        // The second saved destination, "Work", is the one renamed in Realm.
        assertEquals("Office", Realm.getDefaultInstance().where(DestinationRealm.class).findAll().get(1).getName());

        // Delete works on the recent places below the saved ones too.
        list.getChildAt(2).performLongClick();
        idle();
        // Item 1 is Delete; on the third row it removes the recent place, leaving no PlaceRealm.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        assertEquals("Home\nOffice\n", texts(list));
        assertEquals(0, Realm.getDefaultInstance().where(PlaceRealm.class).findAll().size());
        // Deleting a saved destination goes through the same menu; "Home" goes and "Office"
        // remains.
        list.getChildAt(0).performLongClick();
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        assertEquals("Office\n", texts(list));
    }

    @Test
    public void saveOfferKeepsTheFreeAndTenDestinationLimits() throws Exception {
        // -1 day puts the subscription's end one day in the past, an expired account.
        logIn(-1);
        savePlaces("Home", "Work");
        home = launch(HomeActivity.class);
        // Expired with two saved: saving asks to subscribe, which opens the duo pack.
        endTrip(MapTypeButton.WALK);
        // With two saved and no subscription, "Yes" leads to the subscribe prompt instead of the
        // name dialog.
        click(R.id.btn_dialog_two_button1);
        assertEquals("Free accounts can save two destinations. Subscribe to save more.",
                dialogText(R.id.text_dialog_two_button_content));
        click(R.id.btn_dialog_two_button1);
        assertTrue(top() instanceof SubDuoPackFragment);

        // Subscribed with ten saved: a notice in place of the offer, and no name dialog after it.
        setDaysLeft(30);
        // Eight more on top of Home and Work makes ten saved destinations, the cap the notice
        // names.
        savePlaces("A", "B", "C", "D", "E", "F", "G", "H");
        endTrip(MapTypeButton.CLOCK);
        assertEquals("You can save up to ten destinations. Delete one to save a new one.",
                dialogText(R.id.text_dialog_one_button_content));
        Dialog notice = ShadowDialog.getLatestDialog();
        click(R.id.btn_dialog_one_button);
        // The latest dialog is still the notice, so dismissing it opened no name dialog.
        assertEquals(notice, ShadowDialog.getLatestDialog());

        // A trip to a saved destination offers nothing.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // STAR marks a destination picked from the saved ones; counting shown dialogs proves none
        // was added.
        endTrip(MapTypeButton.STAR);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** What PinCodeFragment does when a trip to the Louvre ends: home with the place to save. */
    private void endTrip(MapTypeButton howPicked) {
        // Set by the first trip without guardians; the notice's button would start one otherwise.
        PreferenceUtils.saveBoolPref(context, "pref_had_trip", true);
        // The enum's ordinal is what the app reads back to tell how the destination was picked.
        PreferenceUtils.saveIntPref(context, "button_type_map", howPicked.ordinal());
        PreferenceUtils.saveStringPref(context, "pref_destination_name", "Louvre Museum");
        PreferenceUtils.saveStringPref(context, "placeId_map", "stand-in-louvre");
        Location end = new Location("");
        end.setLatitude(48.8606);
        end.setLongitude(2.3376);
        // Calls the home screen directly with the end point and its address, then runs the looper
        // so the offer dialog is shown.
        home.startHomeFragment(end, "Rue de Rivoli, Paris");
        idle();
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private Fragment top() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void savePlaces(String... names) {
        // Realm must be set up before the default instance is opened, since the test may write
        // before any activity starts.
        Realm.init(context);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (String name : names) {
            if (name.contains(" ")) {
                realm.insert(PlaceRealm.create("stand-in-louvre", name, "Rue de Rivoli, 75001 Paris, France"));
            } else {
                DestinationRealm destination = realm.createObject(DestinationRealm.class);
                destination.setName(name);
                destination.setLatitude(48.87);
                destination.setLongitude(2.33);
                destination.setAddress(name + " Street");
            }
        }
        // All rows land in one transaction, committed before any screen reads them.
        realm.commitTransaction();
    }

    /** Sets the server's subscription end, then stores the user as the app refreshes it. */
    private void setDaysLeft(int days) throws Exception {
        // Multiplying by a long keeps the product exact: 30 days is 2,592,000,000 ms, past the int
        // range.
        server.getUser("ann@example.com").expiresAt = System.currentTimeMillis() + days * 86400000L;
        // Fetches the user again so that the stored user carries the new end.
        PreferenceUtils.getInstance(context).saveUser(api().getInfo(token).execute().body().getUserInfo());
    }

    /** A user signed up, verified and with a PIN, stored as a login stores it. */
    private void logIn(int daysLeft) throws Exception {
        // The stored token is all that logIn sets besides the user, so the home screen starts
        // signed in without a password pref.
        token = signUp("ann@example.com", "Ann", "+33612345678");
        PreferenceUtils.saveStringPref(context, "access_token", token);
        setDaysLeft(daysLeft);
    }
}
