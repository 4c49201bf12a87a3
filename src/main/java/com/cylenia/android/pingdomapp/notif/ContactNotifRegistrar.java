/*
 * Keeps each contact's push-notification registration in step between the local contact store and
 * a remote service. register reuses or obtains the device's messaging ID, creates it remotely for
 * the contact, then marks the local record with it; deregister and deregisterAll remove the remote
 * ID before clearing the record. toggleRegister switches a contact on by first clearing every
 * registered contact of the account, and updateActiveContacts moves registered contacts onto a new
 * ID. Each failure surfaces as one of the nested checked exceptions, which carry no message or
 * cause.
 */
package com.cylenia.android.pingdomapp.notif;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cylenia.android.pingdomapp.com.GcmIdCreator;
import com.cylenia.android.pingdomapp.com.GcmIdRemover;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.CyleniaApiException;
import com.cylenia.android.pingdomapp.service.notification.NotificationService;
import com.cylenia.android.pingdomapp.store.ContactRecord;
import com.cylenia.android.pingdomapp.store.ContactStore;
import com.cylenia.android.pingdomapp.store.GcmStore;
import com.cylenia.android.pingdomapp.store.CyleniaDBHelper;
import com.cylenia.android.pingdomapp.utility.LogUtils;
import com.cylenia.android.pingdomapp.utility.Utility;

import java.io.IOException;
import java.util.List;

/**
 * Holds no fields; every method builds its own store and remote helpers from the arguments, so
 * calls share state only through the database and the stored messaging ID.
 */
public class ContactNotifRegistrar {
    /**
     * These exceptions only signal which operation failed; the underlying exception is dropped
     * when one is thrown.
     */
    public static class RegisterNotifException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    public static class DeregisterNotifException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Unlike its siblings this is an inner class, so an instance needs an enclosing registrar,
     * which toggleRegister supplies.
     */
    public class ToggleNotifException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    public static class UpdateNotifException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Flips the contact's state: an unregistered contact becomes the account's only registered
     * one, a registered contact is deregistered.
     */
    public void toggleRegister(Context ctx, long contactId, long accountId,
            String username, String password) throws ToggleNotifException {
        ContactStore cs = new ContactStore(CyleniaDBHelper.getInstance(ctx));
        ContactRecord record = null;
        try {
            record = cs.retrieve(contactId);
            // Clearing the account first means that after a successful switch-on, none of the
            // account's other stored contacts remains registered.
            if (!record.isRegistered()) {
                // Deregister all contacts of this account first.
                deregisterAll(ctx, accountId, username, password);

                // Then enable toggle for this device for notifications.
                register(ctx, contactId, accountId, username, password);
            } else {
                deregister(ctx, contactId, accountId, username, password);
            }
        } catch (ContactStore.RetrieveContactRecordException e) {
            // Lookup, deregistration and registration failures all collapse into the same
            // exception, so callers cannot tell which step failed.
            throw new ToggleNotifException();
        } catch (DeregisterNotifException e) {
            throw new ToggleNotifException();
        } catch (RegisterNotifException e) {
            throw new ToggleNotifException();
        }
    }

    /**
     * Does nothing if the contact is already registered, so repeated calls make no remote request.
     */
    public void register(Context ctx, long contactId, long accountId,
            String username, String password) throws RegisterNotifException {
        ContactStore cs = new ContactStore(CyleniaDBHelper.getInstance(ctx));
        ContactRecord record = null;
        try {
            record = cs.retrieve(contactId);
            if (!record.isRegistered()) {
                // Enable toggle for this device for notifications.
                String regId = GcmStore.getRegistrationId(ctx);
                // An empty stored ID means this device has none yet; GoogleCloudMessaging.register
                // is a blocking network call, so this method must not run on the main thread.
                if (regId.isEmpty()) {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging
                            .getInstance(ctx);
                    regId = gcm
                            .register(NotificationService.SENDER_ID);
                    // Saving the new ID lets later registrations and updateActiveContacts reuse it
                    // instead of requesting another.
                    GcmStore.setRegistrationId(ctx, regId);
                }

                GcmIdCreator creator = new GcmIdCreator(new HTTPFetcher(),
                        username, password, accountId);
                creator.setContactId(contactId);
                creator.setGcmId(regId);
                creator.setDeviceName(Utility.getDeviceName());
                // The remote create runs before the local update, so a failure here leaves the
                // local record unregistered.
                creator.create();

                cs.update(contactId, true, false, regId);

            }
        } catch (ContactStore.RetrieveContactRecordException e) {
            throw new RegisterNotifException();
        } catch (CyleniaApiException e) {
            throw new RegisterNotifException();
        } catch (IOException e) {
            throw new RegisterNotifException();
        }
    }

    /**
     * Only acts on a registered contact; an unregistered one returns without any remote call.
     */
    public void deregister(Context ctx, long contactId, long accountId,
            String username, String password) throws DeregisterNotifException {
        ContactStore cs = new ContactStore(CyleniaDBHelper.getInstance(ctx));
        ContactRecord record = null;
        try {
            record = cs.retrieve(contactId);

            if (record.isRegistered()) {
                // get rid of gcm id
                if (!record.getRegId().isEmpty()) {
                    GcmIdRemover remover = new GcmIdRemover(username, password,
                            accountId);
                    remover.setContactId(record.getId());
                    remover.setGcmId(record.getRegId());
                    remover.remove();
                }
                // The ID is reset to an empty string, which is what the emptiness checks elsewhere
                // rely on.
                cs.update(record.getId(), false, false, "");
            }
        } catch (ContactStore.RetrieveContactRecordException e) {
            throw new DeregisterNotifException();
        } catch (CyleniaApiException e) {
            throw new DeregisterNotifException();
        }
    }

    /**
     * One remover is reused, with its contact and ID reset for every record before each removal.
     */
    public void deregisterAll(Context ctx, long accountId,
            String username, String password) throws DeregisterNotifException {
        ContactStore cs = new ContactStore(CyleniaDBHelper.getInstance(ctx));
        GcmIdRemover remover = new GcmIdRemover(username, password, accountId);
        List<ContactRecord> records = cs.retrieveAll(accountId);
        for (ContactRecord rec : records) {
            if (rec.isRegistered()) {
                try {
                    if (!rec.getRegId().isEmpty()) {
                        remover.setContactId(rec.getId());
                        remover.setGcmId(rec.getRegId());
                        remover.remove();
                    }
                    cs.update(rec.getId(), false, false, "");
                } catch (CyleniaApiException e) {
                    // Stops at the first remote failure: records earlier in the list stay cleared,
                    // later ones are left unchanged.
                    throw new DeregisterNotifException();
                }
            }
        }
    }

    // Re-registers all active contacts of the account with the given GCM
    // registration ID. Contacts registered under another ID have the old ID
    // removed from the remote service first and are then re-created with the
    // current one.
    public void updateActiveContacts(Context ctx, long accountId,
            String username, String password, String currentGCMRegId)
            throws UpdateNotifException {
        LogUtils.log("ContactNotifRegistrar.updateActiveContacts()");
        ContactStore recordStore = new ContactStore(
                CyleniaDBHelper.getInstance(ctx));
        GcmIdRemover remover = new GcmIdRemover(username, password, accountId);
        GcmIdCreator creator = new GcmIdCreator(new HTTPFetcher(), username,
                password, accountId);
        List<ContactRecord> records = recordStore.retrieve(accountId, true,
                false);
        LogUtils.log("Active records: " + records.size());
        for (ContactRecord rec : records) {
            // Records already on the current ID are skipped. For example, with two active records,
            // one on an old ID and one on the current one, only the first gets a remove, a create
            // and a local update.
            if (!rec.getRegId().equals(currentGCMRegId)) {
                try {
                    if (!rec.getRegId().isEmpty()) {
                        remover.setContactId(rec.getId());
                        remover.setGcmId(rec.getRegId());
                        remover.remove();
                    }
                    creator.setContactId(rec.getId());
                    creator.setDeviceName(Utility.getDeviceName());
                    creator.setGcmId(currentGCMRegId);
                    creator.create();
                    // The local record takes the new ID only after the remote create succeeded, so
                    // a failure keeps the old ID stored and the record is picked up again on the
                    // next call.
                    recordStore.update(rec.getId(), true, false,
                            currentGCMRegId);
                } catch (CyleniaApiException e) {
                    throw new UpdateNotifException();
                }
            }
        }
    }
}
