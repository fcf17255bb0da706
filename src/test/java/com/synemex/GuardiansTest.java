package com.synemex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import com.synemex.activities.HomeActivity;
import com.synemex.adapters.BodyguardAdapter;
import com.synemex.adapters.ContactsListAdapter;
import com.synemex.fragments.mybodyguard.AddBodyguardFragment;
import com.synemex.fragments.mybodyguard.BodyguardsFragment;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.model.ContactsData;
import com.synemex.items.realmmodel.BodyguardRealm;
import com.synemex.items.response.BodyguardsDto;
import com.synemex.utils.PreferenceUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the guardian list of the menu, adding from the phone's contacts, deleting. */
public class GuardiansTest extends AppTestBase {

    private static final String EMAIL = "eve@example.com";

    @Test
    public void listShowsRealmThenServerAddsFromContactsAndDeletes() throws Exception {
        String token = signIn("+447700900123");
        saveGuardians(api().updateBodyguards(token, dto("Mia Stone", "+447700900555")));
        storeInRealm("Old Local", "+33600000000");
        // The device's contacts, sorted by name as the query asks.
        contacts(new String[]{"Anna Berg", "+46 70 123 45 67"}, new String[]{"José Núñez", "06 12 34 56 78"},
                new String[]{"Paul Roux", "0033 6 98 76 54 32"});
        PreferenceUtils.saveStringPref(context, "key_region", "33");

        HomeActivity home = launch(HomeActivity.class);
        ListView drawer = (ListView) home.findViewById(R.id.list_drawer);
        drawer.performItemClick(null, 1, 1);
        home.getSupportFragmentManager().executePendingTransactions();
        final BodyguardsFragment list = (BodyguardsFragment) top(home);
        // Realm's copy first, then the server's list, which Realm keeps too.
        assertEquals("Old Local", list.arrBodyguard.get(0).getName());
        waitFor(() -> texts(list.getView()).contains("Mia Stone"));
        assertFalse(texts(list.getView()).contains("Old Local"));
        assertEquals("[Mia Stone +447700900555]", realm());

        // The add row opens the phone's contacts.
        RecyclerView guardians = (RecyclerView) list.getView().findViewById(R.id.lv_bodyguard);
        guardians.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.add_btn).performClick();
        waitFor(() -> top(home) instanceof AddBodyguardFragment);
        final ListView contacts = (ListView) top(home).getView().findViewById(R.id.lv_add_bodyguard_contacts);
        waitFor(() -> contacts.getAdapter().getCount() == 3);
        assertTrue(Contacts.lastCursor.isClosed());

        // The search ignores accents.
        ((EditText) top(home).getView().findViewById(R.id.edt_add_bodyguard_search)).setText("jose");
        waitFor(() -> contacts.getChildCount() == 1);
        assertTrue(texts(contacts).startsWith("José Núñez\n0612345678"));
        contacts.getChildAt(0).findViewById(R.id.ll_contacts_item).performClick();

        // Back on the list, the picked contact is added with its number in +country form.
        waitFor(() -> top(home) == list && server.getUser(EMAIL).guardians.size() == 2);
        AppServer.Guardian added = server.getUser(EMAIL).guardians.get(1);
        assertEquals("José Núñez +33612345678", added.name + " " + added.phone);
        waitFor(() -> texts(list.getView()).contains("+33612345678"));
        assertEquals("[Mia Stone +447700900555, José Núñez +33612345678]", realm());

        // Trash mode, then the remove button of a guardian deletes it here, in Realm and on the server.
        home.findViewById(R.id.btn_top_bar_right_trash).performClick();
        waitFor(() -> guardians.findViewHolderForAdapterPosition(0) != null);
        guardians.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_del).performClick();
        waitFor(() -> server.getUser(EMAIL).guardians.size() == 1);
        assertEquals("+33612345678", server.getUser(EMAIL).guardians.get(0).phone);
        assertEquals("[José Núñez +33612345678]", realm());
        waitFor(() -> !texts(list.getView()).contains("Mia Stone"));
    }

    /** A picked number: "+" kept, "00" to "+", else the trunk digit gives way to a dial code. */
    @Test
    public void numbersAreNormalisedToInternationalForm() throws Exception {
        signIn("+447700900123");
        HomeActivity home = launch(HomeActivity.class);
        home.selectItem(1);
        home.getSupportFragmentManager().executePendingTransactions();
        BodyguardsFragment list = (BodyguardsFragment) top(home);
        waitFor(() -> list.getAdapterBodyguard() != null);

        assertEquals("+46701234567", add(list, "+46 (70) 123-45-67"));
        assertEquals("+33698765432", add(list, "0033 6 98 76 54 32"));
        // No SIM and no region chosen: the dial code of the user's own phone.
        assertEquals("+44770090099", add(list, "07700 900 99"));
        // The region chosen at verification.
        PreferenceUtils.saveStringPref(context, "key_region", "32");
        assertEquals("+32470112233", add(list, "0470 11 22 33"));
        // The SIM's country comes first.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        assertEquals("+33611223344", add(list, "06 11 22 33 44"));
        // No trunk digit: the whole number follows the dial code. One digit is no trouble either.
        assertEquals("+33611223345", add(list, "611 22 33 45"));
        assertEquals("+335", add(list, "5"));
    }

    /** Expired, a trip takes only the first guardian: later rows are grey, a row reused for the first is not. */
    @Test
    public void expiredTripGreysOnlyTheLaterGuardians() throws Exception {
        String token = signUp(EMAIL, "Eve Walker", "+447700900123");
        server.getUser(EMAIL).expiresAt = System.currentTimeMillis() - 86400000L;
        storeLogin(token);
        HomeActivity home = launch(HomeActivity.class);
        BodyguardAdapter adapter = new BodyguardAdapter(home, Arrays.asList(new BodyguardsListItem("Mia", "+441"),
                new BodyguardsListItem("Noa", "+442")), BodyguardsFragment.BODYGUARDVIEW.TRIP);
        RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new LinearLayoutManager(home));
        BodyguardAdapter.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(Color.GRAY, ((ColorDrawable) row.itemView.getBackground()).getColor());
        adapter.onBindViewHolder(row, 0);
        assertNull(row.itemView.getBackground());
    }

    /** The contact list's filter searches the contacts of the latest update. */
    @Test
    public void contactFilterSearchesTheLatestContacts() {
        ContactsListAdapter adapter = new ContactsListAdapter(context);
        adapter.update(Arrays.asList(contact("Anna", "+33600000001"), contact("Bob", "+33600000002")));
        adapter.getFilter().filter("an");
        waitFor(() -> adapter.getCount() == 1);
        adapter.update(Arrays.asList(contact("Anne", "+33600000003"), contact("Carl", "+33600000004"),
                contact("Dan", "+33600000005")));
        adapter.getFilter().filter("");
        waitFor(() -> adapter.getCount() == 3);
        assertEquals("Carl", adapter.getItem(1).getName());
    }

    // ------------------------------------------------------------------ helpers

    private static ContactsData contact(String name, String number) {
        ContactsData contact = new ContactsData();
        contact.setName(name);
        contact.setNumberPhone(number);
        return contact;
    }

    private String add(BodyguardsFragment list, String number) {
        int before = server.getUser(EMAIL).guardians.size();
        list.onListenerAddBodyguard(contact("Contact " + before, number));
        waitFor(() -> server.getUser(EMAIL).guardians.size() == before + 1);
        return server.getUser(EMAIL).guardians.get(before).phone;
    }

    private static Fragment top(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private String realm() {
        List<String> names = new ArrayList<>();
        for (BodyguardRealm bg : Realm.getDefaultInstance().where(BodyguardRealm.class).findAll()) {
            names.add(bg.getName() + " " + bg.getPhone());
        }
        return names.toString();
    }

    private void storeInRealm(String name, String phone) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        BodyguardRealm bg = realm.createObject(BodyguardRealm.class);
        bg.setName(name);
        bg.setPhone(phone);
        realm.commitTransaction();
    }

    private static BodyguardsDto dto(String name, String phone) {
        BodyguardsDto dto = new BodyguardsDto();
        dto.setBodyguard(new BodyguardsListItem(name, phone));
        return dto;
    }

    private static void saveGuardians(retrofit2.Call<BodyguardsDto> call) throws Exception {
        assertTrue(call.execute().isSuccessful());
    }

    /** Eve Walker signed up with that phone (verified, with a PIN), then stored as a login stores her. */
    private String signIn(String phone) throws Exception {
        String token = signUp(EMAIL, "Eve Walker", phone);
        storeLogin(token);
        return token;
    }
}
