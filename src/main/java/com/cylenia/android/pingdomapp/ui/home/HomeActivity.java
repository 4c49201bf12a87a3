/*
 * Shows the main screen: a drawer lists the menu items and the accounts, and the fragment of the
 * chosen item fills R.id.container. The item comes from the launching intent, where a start from a
 * notification picks outages, from a drawer click, or, after the activity is recreated, from the
 * saved ordinal. showItem is where a top-level fragment is swapped in and recorded in shownItem.
 * Account choices go to the injected CyleniaClient and refresh the drawer, and then the shown
 * fragment either reloads itself or is rebuilt. A local logout broadcast and EventBus badge events
 * are received from onCreate until onDestroy.
 */
package com.cylenia.android.pingdomapp.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.events.UpdateBadgeEvent;
import com.cylenia.android.pingdomapp.model.Account;
import com.cylenia.android.pingdomapp.service.AuthService;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.ui.DrawerMenuView;
import com.cylenia.android.pingdomapp.ui.LogoutDialogFragment;
import com.cylenia.android.pingdomapp.ui.activity.BaseFragmentActivity;
import com.cylenia.android.pingdomapp.ui.activity.LoginActivity;
import com.cylenia.android.pingdomapp.ui.checklist.ChecksFragment;
import com.cylenia.android.pingdomapp.ui.contactsettings.SettingsFragment;
import com.cylenia.android.pingdomapp.ui.help.HelpFragment;
import com.cylenia.android.pingdomapp.ui.onboarding.WelcomeActivity;
import com.cylenia.android.pingdomapp.ui.outagelist.OnAccountSelectedListener;
import com.cylenia.android.pingdomapp.ui.outagelist.OutagesFragment;
import com.cylenia.android.prime.R;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: the drawer menu with the accounts, and the fragment of the chosen menu item.
 */
public class HomeActivity extends BaseFragmentActivity implements DrawerMenuView.AccountDataAdapter,
        DrawerMenuView.OnMenuItemClickListener, DrawerMenuView.OnAccountSelectedListener,
        LogoutDialogFragment.OnLogoutButtonClickListener {

    /**
     * Filled by the Dagger component in onCreate; it must be set before updateDrawerAccount reads
     * it there.
     */
    @Inject
    CyleniaClient cyleniaClient;

    private DrawerLayout drawerLayout;
    private DrawerMenuView drawerMenuView;
    /**
     * The item whose fragment fills the container. It is saved as an ordinal under
     * "displayFragmentId" and reused when an account change rebuilds the screen; LOGOUT never
     * becomes this item.
     */
    private DrawerMenuView.Item shownItem;

    /**
     * Registered in onCreate for AuthService.ACTION_LOGOUT and unregistered in onDestroy: a logout
     * anywhere opens the login screen and closes this one.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startActivity(new Intent(HomeActivity.this, LoginActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes before any use of cyleniaClient, the first of which is
        // updateDrawerAccount a few lines down.
        CyleniaApplication.getDaggerComponent().inject(this);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Both the open and the close description of the toggle use app_name; syncState makes the
        // toolbar icon match whether the drawer is open now.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        drawerMenuView = (DrawerMenuView) findViewById(R.id.drawer_menu);
        // The activity feeds the drawer its accounts and receives its clicks; these must be set
        // before updateDrawerAccount asks the drawer to draw the accounts.
        drawerMenuView.setDataAdapter(this);
        drawerMenuView.setOnMenuItemClickListener(this);
        drawerMenuView.setOnAccountSelectedListener(this);
        updateDrawerAccount();

        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver,
                new IntentFilter(AuthService.ACTION_LOGOUT));
        EventBus.getDefault().register(this);

        // On a fresh start the fragment is created here. On recreation the FragmentManager
        // restores the fragment itself, so only shownItem is read back; calling showItem then
        // would replace the restored fragment and its back stack.
        if (savedInstanceState == null) {
            showItem(getItemToDisplay(getIntent()));
            // The welcome screen opens on top of this one, which already has its fragment.
            if (getIntent().getBooleanExtra("isLaunchWelcomeActivity", false)) {
                startActivity(new Intent(this, WelcomeActivity.class));
            }
        } else {
            shownItem = DrawerMenuView.Item.fromOrdinal(savedInstanceState.getInt("displayFragmentId"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("displayFragmentId", shownItem.ordinal());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the intent just delivered, so later reads see the newest
        // extras.
        setIntent(intent);
        showItem(getItemToDisplay(intent));
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registrations in onCreate; without it the bus and the broadcast manager
        // would keep this destroyed activity and could still start the login screen from it.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    /**
     * The settings fragment starts the ringtone picker and asks for the storage permission through
     * this activity: their results go on to the shown fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getShownFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Permission results reach the fragment in the container the same way as activity results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getShownFragment();
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The notification flag wins over "displayFragmentId"; with neither extra, ordinal 0 is used.
     */
    private DrawerMenuView.Item getItemToDisplay(Intent intent) {
        if (intent.getBooleanExtra("isStartedFromNotification", false)) {
            return DrawerMenuView.Item.OUTAGES;
        }
        return DrawerMenuView.Item.fromOrdinal(intent.getIntExtra("displayFragmentId", 0));
    }

    /**
     * Creates a new fragment for the item, clears every pushed child fragment and puts the new one
     * in the container without a back-stack entry, so back leaves the screen instead of returning
     * to an earlier item.
     */
    private void showItem(DrawerMenuView.Item item) {
        Fragment fragment;
        switch (item) {
            case CHECKS:
                fragment = ChecksFragment.newInstance();
                break;
            case HELP:
                fragment = HelpFragment.newInstance();
                break;
            case SETTINGS:
                fragment = SettingsFragment.newInstance();
                break;
            // Any item other than CHECKS, HELP and SETTINGS, OUTAGES among them, gets the outages
            // fragment.
            default:
                fragment = OutagesFragment.newInstance();
        }
        shownItem = item;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With a null name and POP_BACK_STACK_INCLUSIVE every back-stack entry is popped,
        // including fragments added by pushChildFragment.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        drawerMenuView.setSelectedItem(item);
    }

    /**
     * The fragment now in the container: a pushed child if there is one, since pushChildFragment
     * replaces the same container.
     */
    private Fragment getShownFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Redraws the drawer header for the primary and the current account; the settings menu is
     * offered only while the current account is logged in.
     */
    private void updateDrawerAccount() {
        drawerMenuView.updateAccountEmailAndNameViews(getPrimaryAccount(), getCurrentAccount());
        drawerMenuView.updateArrowVisibility();
        if (cyleniaClient.isCurrentAccountLoggedIn()) {
            drawerMenuView.showSettingsMenu();
        } else {
            drawerMenuView.hideSettingsMenu();
        }
    }

    @Override
    public void onMenuItemClicked(DrawerMenuView.Item item) {
        drawerLayout.closeDrawers();
        // Logout is not shown as a screen: it opens a confirmation dialog whose buttons call back
        // onPositiveButtonClick or onNegativeButtonClick.
        if (item == DrawerMenuView.Item.LOGOUT) {
            new LogoutDialogFragment().show(getSupportFragmentManager());
        } else {
            showItem(item);
        }
    }

    @Override
    public void onAccountSelected(Account selectedAccount) {
        // Choosing an account without access changes nothing and leaves the drawer open.
        if (!selectedAccount.hasAccess()) {
            return;
        }
        cyleniaClient.setCurrentAccount(selectedAccount);
        updateDrawerAccount();
        drawerLayout.closeDrawers();
        // A fragment that implements OnAccountSelectedListener reloads its own data; any other is
        // rebuilt by showItem for the same item, which also drops pushed children.
        Fragment fragment = getShownFragment();
        if (fragment instanceof OnAccountSelectedListener) {
            ((OnAccountSelectedListener) fragment).postAccountSelected();
        } else {
            showItem(shownItem);
        }
    }

    @Override
    public void onPositiveButtonClick() {
        AuthService.logout(this, cyleniaClient);
    }

    /**
     * Cancelling the logout dialog leaves everything as it is.
     */
    @Override
    public void onNegativeButtonClick() {
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, whatever thread posted it, so the
     * drawer view can be touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBadgeEvent(UpdateBadgeEvent event) {
        drawerMenuView.setOutagesCount(event.badgeCount);
    }

    /**
     * The drawer reads the accounts through these three adapter methods, each passed straight to
     * cyleniaClient.
     */
    @Override
    public List<Account> getAccounts() {
        return cyleniaClient.getAccounts();
    }

    @Override
    public Account getPrimaryAccount() {
        return cyleniaClient.getPrimaryAccount();
    }

    @Override
    public Account getCurrentAccount() {
        return cyleniaClient.getCurrentAccount();
    }
}
