/*
 * Updates data left by app versions below 7: when a user is logged in, it downloads the primary
 * account's contacts and passes them all to ContactStore.replaceAll as new records. A contact id
 * kept in an older preferences file decides which record gets its first boolean flag set to true,
 * and that file is cleared once read. API failures become PackageUpdateException so the service
 * retries later; when no user is logged in, nothing happens and the update counts as done.
 */
package com.cylenia.android.pingdomapp.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.com.ContactsRetriever;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.CyleniaApiException;
import com.cylenia.android.pingdomapp.model.Contact;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.store.ContactRecord;
import com.cylenia.android.pingdomapp.store.ContactStore;
import com.cylenia.android.pingdomapp.store.CyleniaDBHelper;
import com.cylenia.android.pingdomapp.utility.LogUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PackageUpdaterFromLessThan7 implements PackageUpdater {

    /**
     * Filled by the Dagger component in the constructor, before update() can use it.
     */
    @Inject CyleniaClient cyleniaClient;

    @SuppressWarnings("deprecation") // This package-class deals with deprecation
    public PackageUpdaterFromLessThan7() {
        CyleniaApplication.getDaggerComponent().inject(this);
    }

    @Override
    public void update(Context ctx) throws PackageUpdateService.PackageUpdateException {
        LogUtils.log("PackageUpdaterFromLessThan7.update()");
        if (cyleniaClient.isUserLoggedIn()) {
            try {
                List<Contact> contacts = retrieveContactsFromServer(cyleniaClient);
                replaceRecordsInContactStoreWithContacts(ctx, cyleniaClient.getPrimaryAccount().getId(), contacts);
            } catch (CyleniaApiException e) {
                throw new PackageUpdateService.PackageUpdateException();
            }
        }
    }

    private List<Contact> retrieveContactsFromServer(CyleniaClient client) throws CyleniaApiException {
        return new ContactsRetriever(new HTTPFetcher(), client.getUsername(), client.getPassword(), client.getPrimaryAccount().getId()).retrieve();
    }

    private void replaceRecordsInContactStoreWithContacts(Context ctx, long accountId, List<Contact> contacts) {
        ContactStore store = new ContactStore(CyleniaDBHelper.getInstance(ctx));
        List<ContactRecord> records = new ArrayList<ContactRecord>(contacts.size());

        // Read once before the loop, because reading also clears the old preferences file.
        int contactIdFromOldStorage = takeNotificationContactId(ctx);
        for (Contact c : contacts) {
            // When nothing was stored this is -1, so only a contact with id -1 would match.
            if (contactIdFromOldStorage == c.getId()) {
                records.add(new ContactRecord(c.getId(), accountId, c.getName(), c.getEmail(), true, false, "", c.getType()));
            } else {
                records.add(new ContactRecord(c.getId(), accountId, c.getName(), c.getEmail(), false, false, "", c.getType()));
            }
        }
        store.replaceAll(records);
    }

    @Deprecated
    int takeNotificationContactId(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("notification.contact", Context.MODE_PRIVATE);
        int contactId = prefs.getInt("contactId", -1);
        if (contactId != -1) {
            // Clears the file only when a value was found, so the stored id is handed out once and
            // a later call returns -1.
            prefs.edit().clear().commit();
        }
        return contactId;
    }

}
