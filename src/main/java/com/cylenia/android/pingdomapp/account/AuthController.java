/*
 * Signs the device in and out of the service's push notifications. login first retries GCM id
 * removals left in GcmInfoStore, then fetches accounts and stores them and the credentials in the
 * injected CyleniaClient. It then registers this device's GCM id for each contact record
 * ContactStore returns for the primary account. logout asks the server to remove every known id,
 * keeps the failures in GcmInfoStore for the next login, then clears the session, notifications
 * and settings.
 */
package com.cylenia.android.pingdomapp.account;

import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.com.AccountsRetriever;
import com.cylenia.android.pingdomapp.com.GcmIdCreator;
import com.cylenia.android.pingdomapp.com.GcmIdRemover;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.CyleniaApiException;
import com.cylenia.android.pingdomapp.model.Account;
import com.cylenia.android.pingdomapp.model.GcmInfo;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.service.notification.NotificationService;
import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.store.ContactRecord;
import com.cylenia.android.pingdomapp.store.ContactStore;
import com.cylenia.android.pingdomapp.store.GcmInfoStore;
import com.cylenia.android.pingdomapp.store.GcmStore;
import com.cylenia.android.pingdomapp.store.CyleniaDBHelper;
import com.cylenia.android.pingdomapp.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class AuthController {
    private static final String TAG = AuthController.class.getSimpleName();

    @Inject
    CyleniaClient cyleniaClient;

    public AuthController() {
        // Injection happens here, so CyleniaApplication.onCreate must already have built the
        // component, or getDaggerComponent returns null.
        CyleniaApplication.getDaggerComponent().inject(this);
    }

    public void login(Context ctx, String username, String password) throws AccountLoginException {
        GcmInfoStore gcmInfoStore = new GcmInfoStore(CyleniaDBHelper.getInstance(ctx));
        // Pending removals are retried first. An entry is dropped after its attempt unless the
        // cause was a connection error; that aborts the login and keeps it, and any later entries,
        // for the next try.
        for (GcmInfo gcmInfo : gcmInfoStore.getAll()) {
            try {
                sendRemoveGcmIdRequest(gcmInfo);
            } catch (CyleniaApiException e) {
                if (isIOException(e)) {
                    throw new AccountLoginException();
                }
            }
            gcmInfoStore.remove(gcmInfo.getId());
        }
        AccountsRetriever retriever = new AccountsRetriever(new HTTPFetcher(), username, password);
        try {
            List<Account> accounts = retriever.retrieve();
            this.cyleniaClient.setAccounts(accounts);
            this.cyleniaClient.setCredentials(ctx, username, password);
        } catch (CyleniaApiException ex) {
            this.cyleniaClient.clearSession(ctx);
            // throwLoginException always throws, so the code below runs only when both the
            // accounts and the credentials were stored.
            throwLoginException(ex);
        }
        long accountId = this.cyleniaClient.getPrimaryAccount().getId();
        ContactStore store = new ContactStore(CyleniaDBHelper.getInstance(ctx));
        List<ContactRecord> recs = store.retrieve(accountId, true, true);
        for (ContactRecord cr : recs) {
            GcmIdCreator gcmCreator = new GcmIdCreator(new HTTPFetcher(), username, password, accountId);
            // An empty stored id triggers registration with NotificationService.SENDER_ID and is
            // saved, so later iterations read the saved id instead of registering again.
            String registrationId = GcmStore.getRegistrationId(ctx);
            if (registrationId.isEmpty()) {
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ctx);
                    registrationId = gcm.register(NotificationService.SENDER_ID);
                    GcmStore.setRegistrationId(ctx, registrationId);
                } catch (IOException e) {
                    this.cyleniaClient.clearSession(ctx);
                    // A failed GCM registration ends the login with the default reason, never
                    // REASON_AUTH.
                    throw new AccountLoginException();
                }
            }
            gcmCreator.setDeviceName(Utility.getDeviceName());
            gcmCreator.setGcmId(registrationId);
            gcmCreator.setContactId(cr.getId());
            try {
                gcmCreator.create();
                // The contact is given the registration id only after the server accepted it;
                // createGcmInfos later collects these ids for logout.
                store.update(cr.getId(), true, false, registrationId);
            } catch (CyleniaApiException e) {
                this.cyleniaClient.clearSession(ctx);
                throwLoginException(e);
            }
        }
    }

    /**
     * Unauthorized errors map to REASON_AUTH and every other error to the default reason; it never
     * returns normally.
     */
    private void throwLoginException(CyleniaApiException ex) throws AccountLoginException {
        if (ex.isUnauthorized()) {
            throw new AccountLoginException(AccountAuthException.REASON_AUTH);
        }
        throw new AccountLoginException();
    }

    public void logout(Context ctx) throws AccountLogoutException {
        List<GcmInfo> gcmInfos = createGcmInfos(ctx);
        GcmInfoStore gcmInfoStore = new GcmInfoStore(CyleniaDBHelper.getInstance(ctx));
        ContactStore contactStore = new ContactStore(CyleniaDBHelper.getInstance(ctx));
        // A successful removal resets the contact's regId to empty. A failed one is saved with its
        // credentials so the next login retries it.
        for (GcmInfo gcmInfo : gcmInfos) {
            try {
                sendRemoveGcmIdRequest(gcmInfo);
                if (gcmInfo.getContactId() != null) {
                    contactStore.update(gcmInfo.getContactId(), true, true, "");
                }
            } catch (CyleniaApiException e) {
                gcmInfoStore.insert(gcmInfo);
            }
        }
        // Cleanup runs whether or not the removals succeeded, so the local logout completes even
        // when the server is unreachable.
        logoutCleanup(ctx);
        SettingsManager.getInstance().clean(ctx);
    }

    private void sendRemoveGcmIdRequest(GcmInfo info) throws CyleniaApiException {
        GcmIdRemover gcmIdRemover = new GcmIdRemover(info.getUsername(), info.getPassword(), info.getAccountId());
        gcmIdRemover.setGcmId(info.getDeviceId());
        if (info.getContactId() != null) {
            gcmIdRemover.setContactId(info.getContactId());
        } else {
            // Entries without a contact, such as the settings device id, are sent with contact id
            // 1.
            gcmIdRemover.setContactId(1L);
        }
        gcmIdRemover.remove();
    }

    private boolean isIOException(CyleniaApiException e) {
        return (e.getCause() instanceof HTTPFetcher.OpenUrlConnectionException) || (e.getCause() instanceof HTTPFetcher.UrlConnectException);
    }

    private List<GcmInfo> createGcmInfos(Context ctx) {
        List<GcmInfo> result = new ArrayList<>();
        Account account = this.cyleniaClient.getPrimaryAccount();
        if (account != null) {
            long accountId = account.getId();
            ContactStore store = new ContactStore(CyleniaDBHelper.getInstance(ctx));
            List<ContactRecord> contactRecords = store.retrieve(accountId, true, false);
            for (ContactRecord cr : contactRecords) {
                // Only contacts with a non-empty regId are listed; with no primary account the
                // list stays empty.
                if (!cr.getRegId().isEmpty()) {
                    GcmInfo info = new GcmInfo();
                    info.setAccountId(accountId);
                    info.setContactId(cr.getId());
                    info.setUsername(this.cyleniaClient.getUsername());
                    info.setPassword(this.cyleniaClient.getPassword());
                    info.setDeviceId(cr.getRegId());
                    result.add(info);
                }
            }
            String deviceId = SettingsManager.getInstance().getGcmDeviceId(ctx);
            if (deviceId != null && deviceId.length() > 0) {
                GcmInfo info = new GcmInfo();
                info.setAccountId(accountId);
                info.setUsername(this.cyleniaClient.getUsername());
                info.setPassword(this.cyleniaClient.getPassword());
                info.setDeviceId(deviceId);
                result.add(info);
            }
        }
        return result;
    }

    private void logoutCleanup(Context ctx) {
        this.cyleniaClient.clearSession(ctx);
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
