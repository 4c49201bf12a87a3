/*
 * Keeps the app's accounts and one chosen current account in memory, and mirrors both as JSON
 * strings under two keys of a private shared-preferences file. The constructor loads both keys.
 * setCurrentAccount and setAccounts rewrite the file synchronously, so it follows every change
 * made through them, and clear wipes the file and the fields together. The primary account is
 * never stored; it is recomputed from the list, as its first owner entry, after every load and
 * list change.
 */
package com.cylenia.android.pingdomapp.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylenia.android.pingdomapp.model.Account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holder of Account data, persisted in shared preferences.
 * <p/>
 * Holds an account data list, + a current account.
 */
public class AccountStore {

    private static final String PREFS_KEY_CURRENT_ACCOUNT = "current_account";
    private static final String PREFS_KEY_ALL_ACCOUNTS = "all_accounts";
    private static final String PREFS_NAME = "accounts";

    /**
     * Saved and loaded as its own JSON entry, so after a reload it is a separate instance from the
     * matching element of mAccounts, even when the data is the same.
     */
    private Account mCurrentAccount;
    private final List<Account> mAccounts;
    private Account mPrimaryAccount;
    private Context mApplicationContext;

    public AccountStore(Context context) {

        // Keeping the application context means the store never holds on to the short-lived
        // context it was built with.
        mApplicationContext = context.getApplicationContext();
        mAccounts = new ArrayList<>();

        readStoreFromSharedPreferences();
    }

    public Account getPrimaryAccount() {
        return mPrimaryAccount;
    }

    public Account getCurrentAccount() {
        return mCurrentAccount;
    }

    public void setCurrentAccount(Account account) {
        mCurrentAccount = account;
        writeStoreToSharedPreferences();
    }

    /**
     * Returns the live list, not a copy; changes made through it reach preferences only at the
     * next setter call.
     */
    public List<Account> getAccounts() {
        return mAccounts;
    }

    /**
     * A null argument keeps the stored list but still resets the current account to the primary
     * one. For example, with A (not owner) and B (owner) stored and A current, setAccounts(null)
     * makes B current.
     */
    public void setAccounts(List<Account> accounts) {
        if (accounts != null) {
            mAccounts.clear();
            mAccounts.addAll(accounts);
        }
        mPrimaryAccount = findOwnerAccount();
        mCurrentAccount = mPrimaryAccount;
        writeStoreToSharedPreferences();
    }

    /**
     * Returns the first account whose isOwner is true, or null when none is, including when the
     * list is empty.
     */
    private Account findOwnerAccount() {
         for (Account acc : mAccounts){
            if (acc.isOwner()){
                return acc;
            }
        }
        return null;
    }

    public void clear(){
        SharedPreferences prefs = mApplicationContext.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the file is emptied before the fields are reset.
        prefs.edit().clear().commit();
        mPrimaryAccount = mCurrentAccount = null;
        mAccounts.clear();
    }

    private void readStoreFromSharedPreferences() {

        SharedPreferences prefs = mApplicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();

        // A missing key yields the empty default and leaves the field at its constructor value.
        String currentAccJson = prefs.getString(PREFS_KEY_CURRENT_ACCOUNT, "");
        if (currentAccJson.length() > 0) {
            mCurrentAccount = gson.fromJson(currentAccJson, Account.class);
        }

        String allAccGJson = prefs.getString(PREFS_KEY_ALL_ACCOUNTS, "");
        if (allAccGJson.length() > 0) {
            List<Account> listFromJson = gson.fromJson(
                    allAccGJson, new TypeToken<List<Account>>() {
                    }.getType());
            mAccounts.clear();
            mAccounts.addAll(listFromJson);
        }

        // Derived here because only the list and the current account are persisted.
        mPrimaryAccount = findOwnerAccount();
    }

    private void writeStoreToSharedPreferences() {

        SharedPreferences prefs = mApplicationContext.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        // A null current account removes its key, so the next load leaves the field null.
        if (mCurrentAccount != null) {

            Gson gson = new Gson();
            String currentAccJson = gson.toJson(mCurrentAccount);
            editor.putString(PREFS_KEY_CURRENT_ACCOUNT, currentAccJson);
        } else {
            editor.remove(PREFS_KEY_CURRENT_ACCOUNT);
        }

        if (mAccounts != null) {

            Gson gson = new Gson();
            String allAccGJson = gson.toJson(mAccounts);
            editor.putString(PREFS_KEY_ALL_ACCOUNTS, allAccGJson);
        }

        editor.commit();
    }
}
