/*
 * Loads the primary account's contacts on a background thread, and can first refresh the local
 * database from the server. loadInBackground optionally calls
 * updateContactStoreFromServerInBackground, which merges the server list with the stored records
 * and writes the result back. It then reads the stored records into Contact objects. Results that
 * deliverResult sees as successful are cached in mContacts, so onStartLoading can hand them
 * straight back without reloading, and onReset clears that cache. The account id, store and
 * retriever are fixed at construction.
 */
package com.cylenia.android.pingdomapp.ui.contactsettings;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.com.ContactsRetriever;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.CyleniaApiException;
import com.cylenia.android.pingdomapp.model.Contact;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.store.ContactRecord;
import com.cylenia.android.pingdomapp.store.ContactStore;
import com.cylenia.android.pingdomapp.store.CyleniaDBHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ContactsLoader extends AsyncTaskLoader<ContactsLoaderResult> {
    private final boolean mFetchFromNetwork;
    private final long mAccountId;
    @Inject
    CyleniaClient cyleniaClient;
    private List<Contact> mContacts;
    private final ContactStore mContactStore;
    private final ContactsRetriever mContactsRetriever;

    public ContactsLoader(Context context, boolean fetchFromNetwork) {
        super(context);
        // Injection must come first, because the account id and the retriever below both read
        // cyleniaClient and would otherwise hit a null field.
        CyleniaApplication.getDaggerComponent().inject(this);
        mFetchFromNetwork = fetchFromNetwork;
        mAccountId = cyleniaClient.getPrimaryAccount().getId();
        mContactStore = new ContactStore(CyleniaDBHelper.getInstance(context));
        mContactsRetriever = new ContactsRetriever(new HTTPFetcher(), cyleniaClient.getUsername(), cyleniaClient.getPassword(), mAccountId);
    }

    @Override
    public ContactsLoaderResult loadInBackground() {
        List<Contact> contacts = new ArrayList<>();

        // If the server call fails, the result is an error with an empty list, and the database is
        // not read at all.
        if (mFetchFromNetwork) {
            try {
                updateContactStoreFromServerInBackground();
            } catch (CyleniaApiException e) {
                return new ContactsLoaderResult(ContactsLoaderResult.RESULT_ERROR, contacts);
            }
        }

        contacts = loadContactsFromDatabaseInBackground();
        return new ContactsLoaderResult(ContactsLoaderResult.RESULT_OK, contacts);
    }

    private void updateContactStoreFromServerInBackground() throws CyleniaApiException {
        // Stored records are read before the server fetch and the replaceAll call, so their local
        // flags can be carried into the new records.
        List<ContactRecord> oldRecords = mContactStore.retrieveAll(mAccountId);
        List<Contact> freshContacts = mContactsRetriever.retrieve();

        List<ContactRecord> freshRecords = createFreshRecords(oldRecords, freshContacts);

        mContactStore.replaceAll(freshRecords);
    }

    /**
     * Produces one record per server contact, in server order, matching stored records by id. For
     * example, server contact 7 with stored record 7 registered keeps registered true but takes
     * the server's name and email. Server contact 8 with no stored record starts unregistered. The
     * inner loop does not stop at a match, so if ids repeat the last matching stored record wins.
     * A stored record whose id is absent from the server list is not carried into the output.
     */
    private List<ContactRecord> createFreshRecords(List<ContactRecord> oldRecords, List<Contact> freshContacts) {
        List<ContactRecord> freshRecords = new ArrayList<>(freshContacts.size());
        for (Contact c : freshContacts) {
            ContactRecord freshRecord = null;
            // If we find a matching contact,
            for (ContactRecord r : oldRecords) {
                if (c.getId() == r.getId()) {
                    // build a record using new server data, while keeping local data
                    freshRecord = new ContactRecord(
                            c.getId(),
                            mAccountId,
                            c.getName(),
                            c.getEmail(),
                            r.isRegistered(),
                            r.isMuted(),
                            r.getRegId(),
                            r.getType()
                    );
                }
            }
            // Contacts new to this device start unregistered and unmuted, and take their type from
            // the server rather than from a stored record.
            if (freshRecord == null) {
                freshRecord = new ContactRecord(
                        c.getId(),
                        mAccountId,
                        c.getName(),
                        c.getEmail(),
                        false,
                        false,
                        "",
                        c.getType()
                );
            }
            freshRecords.add(freshRecord);
        }
        return freshRecords;
    }

    /**
     * Rebuilds Contact objects from the stored fields only. No stored records yields an empty
     * list, not null.
     */
    private List<Contact> loadContactsFromDatabaseInBackground() {
        List<Contact> contacts = new ArrayList<>();
        List<ContactRecord> records = mContactStore.retrieveAll(mAccountId);
        for (ContactRecord record : records) {
            Contact contact = new Contact.Builder()
                    .id(record.getId())
                    .name(record.getName())
                    .email(record.getEmail())
                    .registered(record.isRegistered())
                    .type(record.getType())
                    .build();
            contacts.add(contact);
        }

        return contacts;
    }

    @Override
    public void deliverResult(ContactsLoaderResult result) {
        // After a reset the result is dropped without being cached or handed on.
        if (isReset()) {
            return;
        }

        // only loaded contacts are kept: after an error the next start loads again
        if (result.getResult() == ContactsLoaderResult.RESULT_OK) {
            mContacts = result.getAllContacts();
        }

        super.deliverResult(result);
    }

    @Override
    protected void onStartLoading() {
        // A cached list is delivered synchronously as a success. Only a null cache, at first start
        // or after reset, starts a background load.
        if (mContacts != null) {
            deliverResult(new ContactsLoaderResult(ContactsLoaderResult.RESULT_OK, mContacts));
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Any running load is cancelled before the cache is cleared, so the next start runs a
        // fresh load.
        onStopLoading();
        mContacts = null;
    }

    @Override
    public void onCanceled(ContactsLoaderResult data) {
        super.onCanceled(data);
    }
}
