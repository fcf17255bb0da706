/*
 * Callback that receives the contact chosen in the add-bodyguard list.
 */
package com.synemex.fragments.mybodyguard;

import com.synemex.items.model.ContactsData;

public interface AddBodyguardListener {
    void onListenerAddBodyguard(ContactsData contactItem);
}
