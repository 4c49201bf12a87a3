/*
 * Carries the outcome code of a contacts load together with its own copy of the loaded contacts,
 * and splits that copy by type when asked. Each split scans every contact in order and builds a
 * fresh list, so repeated calls rescan the whole list.
 */
package com.cylenia.android.pingdomapp.ui.contactsettings;

import com.cylenia.android.pingdomapp.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactsLoaderResult {
    public static int RESULT_ERROR = 1;
    public static int RESULT_OK = 2;

    private final int mResult;
    private final List<Contact> mContacts;

    /**
     * The given list is copied, so later changes to the caller's list don't reach this result; a
     * null list throws from addAll.
     */
    public ContactsLoaderResult(int result, List<Contact> contacts) {
        mResult = result;
        mContacts = new ArrayList<>();
        mContacts.addAll(contacts);
    }

    public int getResult() {
        return mResult;
    }

    public List<Contact> getAllContacts() {
        return mContacts;
    }

    /**
     * Types are matched ignoring case, so "USER" counts as a user; contacts of any other type land
     * in neither this list nor the notification list.
     */
    public List<Contact> getUsers() {
        List<Contact> users = new ArrayList<>();
        for (Contact contact : getAllContacts()) {
            if (contact.getType().equalsIgnoreCase("User")) {
                users.add(contact);
            }
        }
        return users;
    }

    public List<Contact> getNotificationContacts() {
        List<Contact> notificationContacts = new ArrayList<>();
        for (Contact contact : getAllContacts()) {
            if (contact.getType().equalsIgnoreCase("Notification Contact")) {
                notificationContacts.add(contact);
            }
        }
        return notificationContacts;
    }
}
