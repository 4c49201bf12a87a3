/*
 * Runs the app's settings screen, which holds push-notification, vibration, LED and
 * custom-ringtone switches, a contacts row and a test-notification button. While the stored
 * setting marks new alerting, onStart binds to RingtoneCopyService and onStop unbinds; onResume
 * subscribes for copy progress and onPause unsubscribes. A picked audio file goes to the service
 * for copying, and copy callbacks swap the ringtone row between a file name and a progress bar.
 * Turning push on or off registers or removes a device id with the remote API on a background
 * thread. The fields copyService, pickedFileUri, failedFileUri and fileLimitations carry copy
 * state between the picker result, the service connection and the retry dialog.
 */
package com.cylenia.android.pingdomapp.ui.contactsettings;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.com.GcmIdCreator;
import com.cylenia.android.pingdomapp.com.GcmIdRemover;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.CyleniaApiException;
import com.cylenia.android.pingdomapp.model.Account;
import com.cylenia.android.pingdomapp.notif.CyleniaNotifBuilder;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.service.ringtone.Limitation;
import com.cylenia.android.pingdomapp.service.ringtone.OnRingtoneCopyStateChangeListener;
import com.cylenia.android.pingdomapp.service.ringtone.RingtoneCopyService;
import com.cylenia.android.pingdomapp.service.ringtone.ServiceState;
import com.cylenia.android.pingdomapp.service.ringtone.TaskError;
import com.cylenia.android.pingdomapp.service.ringtone.TaskState;
import com.cylenia.android.pingdomapp.service.tracking.TrackingClient;
import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.store.ContactRecord;
import com.cylenia.android.pingdomapp.store.ContactStore;
import com.cylenia.android.pingdomapp.store.CyleniaDBHelper;
import com.cylenia.android.pingdomapp.ui.BaseFragment;
import com.cylenia.android.pingdomapp.ui.ConfirmationDialogFragment;
import com.cylenia.android.pingdomapp.ui.MessageDialogFragment;
import com.cylenia.android.pingdomapp.ui.CyleniaTextView;
import com.cylenia.android.pingdomapp.ui.outagelist.OnAccountSelectedListener;
import com.cylenia.android.pingdomapp.utility.ColorUtils;
import com.cylenia.android.pingdomapp.utility.CompatiblePowerManager;
import com.cylenia.android.pingdomapp.utility.FileUtils;
import com.cylenia.android.pingdomapp.utility.PermissionUtils;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.pingdomapp.utility.ViewUtil;
import com.cylenia.android.prime.R;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Implements the listener interfaces itself, so copy-service callbacks, account selection, dialog
 * button clicks and permission results all arrive as methods of this fragment.
 */
public class SettingsFragment extends BaseFragment implements OnAccountSelectedListener, OnRingtoneCopyStateChangeListener,
        MessageDialogFragment.MessageDialogFragmentListener, ConfirmationDialogFragment.OnConfirmationButtonClickListener,
        PermissionUtils.OnRequestPermissionsResultCallback {
    public static final String TAG = SettingsFragment.class.getSimpleName();

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request codes and dialog ids sit in separate spaces, so the repeated values 1 and 2 don't
     * collide. Request codes go to startActivityForResult and requestPermissions, and dialog ids
     * come back through MessageDialogFragment.getDialogId.
     */
    private static final int REQUEST_CODE_PICK_AUDIO_FILE = 1;
    private static final int REQUEST_CODE_PERMISSIONS = 2;
    private static final int DIALOG_ID_NOTIFICATION_TEST = 1;
    private static final int DIALOG_ID_PERMISSION_RATIONALE = 2;

    /**
     * One fixed id lets a new test notification replace an earlier one, and lets
     * cancelTestNotification remove it without keeping a reference.
     */
    private static final int TEST_NOTIFICATION_ID = 79;
    /**
     * A test notification is posted 2000 ms after the dialog button is clicked and is cancelled
     * 10000 ms after it appears.
     */
    private static final long DELAY_BEFORE_TEST_NOTIFICATION_START =
            TimeUnit.SECONDS.toMillis(2);
    private static final long MAX_TEST_NOTIFICATION_PLAY_TIME =
            TimeUnit.SECONDS.toMillis(10);

    /**
     * Checked and requested only on API 23 (M) and above; older versions grant it at install time.
     */
    private static final String SDCARD_PERMISSION =
            Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Filled in by the constructor's inject call, so it is set before onCreate and before any view
     * callback uses it.
     */
    @Inject
    CyleniaClient cyleniaClient;

    /**
     * Refreshed on every onResume from checkPlayServices; postAccountSelected reuses the last
     * value without checking again.
     */
    private boolean isGcmAvailable;
    /**
     * Non-null only between onServiceConnected and onStop or a service disconnect, so every use
     * checks it for null first.
     */
    private RingtoneCopyService copyService;
    private ViewGroup rootLayout;
    private View contactsSection;
    private View contactsItem;
    private ToggleButton vibrateSwitch;
    private ToggleButton ledSwitch;
    private ToggleButton notificationSwitch;
    private ToggleButton ringtoneSwitch;
    private ViewGroup ringtoneLayout;
    private ViewGroup notificationSectionLayout;
    private ViewGroup notificationConfigLayout;
    private ViewGroup testLayout;
    private TextView ringtoneLabel;
    private TextView ringtoneText;
    private TextView testText;
    private ViewGroup ringtoneTextLayout;
    private ViewGroup toneProgressLayout;
    private CircularProgressBar toneProgressBar;
    private ServiceConnection serviceConnection;
    /**
     * True only while a posted test notification is showing. onStop reads it to cancel the
     * notification when the screen is off.
     */
    private boolean cancelTestNotificationOnDisplayLock;
    /**
     * Limitations reported by a failed copy, handed back to the service on retry. They are cleared
     * when a new file is picked or the user declines the retry.
     */
    private Set<Limitation> fileLimitations;
    /**
     * File whose copy stopped on a limitation and is waiting for the user to confirm in the retry
     * dialog.
     */
    private Uri failedFileUri;
    /**
     * File picked while the service was not yet bound; onCopyServiceConnected starts its copy and
     * then clears it.
     */
    private Uri pickedFileUri;
    /**
     * Main-thread handler for the delayed post and cancel of test notifications; onDestroy drops
     * everything queued on it.
     */
    private Handler handler;
    private NotificationManager notificationManager;
    private CompatiblePowerManager powerManager;

    public SettingsFragment() {
        CyleniaApplication.getDaggerComponent().inject(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        notificationManager =
                (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        powerManager = new CompatiblePowerManager(getContext());

        // When the custom ringtone is already on but storage permission was revoked, the request
        // is made as soon as the screen opens, not only when the switch is flipped.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M &&
                SettingsManager.getInstance().isCustomPushRingtoneEnabled(getContext()) &&
                !PermissionUtils.isPermissionGranted(getContext(), SDCARD_PERMISSION)) {
            checkRationaleAndRequestSdcardPermission();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupActionBar();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Every view field is looked up once here; the other methods assume these fields are set,
        // so none of them may run before onCreateView.
        rootLayout = createRootLayout();
        contactsSection = rootLayout.findViewById(R.id.activity_settings_contact_section);
        contactsItem = rootLayout.findViewById(R.id.activity_settings_contacts_layout);
        vibrateSwitch = (ToggleButton) rootLayout.findViewById(R.id.activity_settings_vibrate_switch);
        ledSwitch = (ToggleButton) rootLayout.findViewById(R.id.activity_settings_led_switch);
        notificationSwitch = (ToggleButton) rootLayout.findViewById(R.id.activity_settings_notification_switch);
        ringtoneSwitch = (ToggleButton) rootLayout.findViewById(R.id.activity_settings_ringtone_switch);
        ringtoneLabel = (TextView) rootLayout.findViewById(R.id.activity_settings_ringtone_text_label);
        ringtoneLayout = (ViewGroup) rootLayout.findViewById(R.id.activity_settings_ringtone_layout);
        ringtoneText = (TextView) rootLayout.findViewById(R.id.activity_settings_ringtone_text);
        ringtoneTextLayout = (ViewGroup) rootLayout.findViewById(R.id.activity_settings_ringtone_text_layout);
        testLayout = (ViewGroup) rootLayout.findViewById(R.id.activity_settings_test_layout);
        testText = (TextView) rootLayout.findViewById(R.id.activity_settings_test_text);
        notificationConfigLayout = (ViewGroup) rootLayout.findViewById(R.id.activity_settings_notification_config_layout);
        notificationSectionLayout = (ViewGroup) rootLayout.findViewById(R.id.activity_settings_notification_section);
        toneProgressLayout = (ViewGroup) rootLayout.findViewById(R.id.activity_settings_progress_layout);
        toneProgressBar = (CircularProgressBar) rootLayout.findViewById(R.id.activity_settings_progress_bar);

        ringtoneLayout.setOnClickListener(view -> onRingtoneLayoutClicked());
        testLayout.setOnClickListener(view -> onTestLayoutClicked());
        contactsItem.setOnClickListener(createOnContactsItemClickListener());
        // The stored values are applied before the listeners are attached, so these first
        // setChecked calls don't write back to settings or cancel a test notification.
        vibrateSwitch.setChecked(SettingsManager.getInstance().isPushVibrationEnabled(getContext()));
        ledSwitch.setChecked(SettingsManager.getInstance().isPushLedBlinkingEnabled(getContext()));
        vibrateSwitch.setOnCheckedChangeListener((view, checked) -> onVibrateSwitchCheckedChanged(checked));
        ledSwitch.setOnCheckedChangeListener((view, checked) -> onLedSwitchCheckedChanged(checked));
        return rootLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        rootLayout.setVisibility(View.VISIBLE);
        // The service is bound only in new-alerting mode. Otherwise copyService stays null and the
        // ringtone row always shows the stored file name.
        if (SettingsManager.getInstance().isNewAlerting(getContext())) {
            serviceConnection = createCopyServiceConnection();
            getContext().bindService(
                    new Intent(getContext(), RingtoneCopyService.class),
                    serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause unsubscribed, so an already-bound service is subscribed again here. If binding
        // hasn't finished yet, onCopyServiceConnected subscribes instead, and the isSubscribed
        // check stops a double subscription.
        if (copyService != null && !copyService.isSubscribed(this)) {
            copyService.subscribe(this);
        }
        new RegisteredContactNameUpdaterAsyncTask().execute();
        // When Play Services is missing, checkPlayServices shows a dialog, and it does so again on
        // every resume.
        isGcmAvailable = checkPlayServices();
        updateContactSettingsViews();
        updateNotificationViews();
        TrackingClient.setPage("settings");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (copyService != null) {
            copyService.unSubscribe(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (serviceConnection != null) {
            // An explicit unbind does not trigger onServiceDisconnected, so copyService is cleared
            // by hand to stop later calls on an unbound service.
            getContext().unbindService(serviceConnection);
            copyService = null;
            serviceConnection = null;
        }
        // With the screen off, a showing test notification is cancelled at once. With the screen
        // on, it is left to the 10 s cancel already queued on the handler.
        if (!powerManager.isScreenOn() && cancelTestNotificationOnDisplayLock) {
            cancelTestNotification();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every queued callback drops both a pending delayed post and a pending timed
        // cancel, so no test notification can appear after destroy; the following call clears one
        // that is already showing.
        handler.removeCallbacksAndMessages(null);
        cancelTestNotification();
    }

    private ServiceConnection createCopyServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The bound service hands back a RingtoneCopyService.ServiceBinder, which exposes
                // the service instance in the same process.
                RingtoneCopyService copyService = ((RingtoneCopyService.ServiceBinder) service).getService();
                onCopyServiceConnected(copyService);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                onCopyServiceDisconnected();
            }
        };
    }

    private void onCopyServiceConnected(RingtoneCopyService copyService) {
        this.copyService = copyService;
        if (!copyService.isSubscribed(this)) {
            copyService.subscribe(this);
        }
        // Replays a pick that arrived before binding completed. handleRingtoneFilePicked cleared
        // fileLimitations when it stored the file, so the copy starts with no accepted
        // limitations.
        if (pickedFileUri != null) {
            copyService.copyFileToDataDir(pickedFileUri, fileLimitations);
            pickedFileUri = null;
        }
        // Refreshes the views against the now-known service state, so a copy already running in
        // the service shows as progress straight away.
        updateNotificationViews();
    }

    private void onCopyServiceDisconnected() {
        this.copyService = null;
    }

    @Override
    public void onCopyProgressChanged(float progress) {
        // Progress is scaled by 100 for the bar, the same as in updateRingtoneView, so 0.42 is
        // shown as 42.
        displayRingtoneProgress(progress * 100F);
        // The test button stays disabled while a copy runs; onCopyFinished and onCopyFailed enable
        // it again.
        disableTestLayout();
    }

    @Override
    public void onCopyFailed(Uri fileUri, TaskError error, Set<Limitation> reachedLimitations) {
        displayRingtoneText(getRingtoneText());
        enableTestLayout();
        // A reached file limitation is not treated as an error: the user is asked whether to copy
        // anyway. Every other error shows a message dialog.
        if (error != TaskError.FILE_LIMITATION_REACHED) {
            showErrorDialog(R.string.message_error_title, getErrorMessage(error));
        } else {
            showFileConfirmationDialog(fileUri, reachedLimitations);
        }
    }

    /**
     * Only two errors get their own message; every other TaskError, FILE_LIMITATION_REACHED
     * included, maps to the generic message.
     */
    private String getErrorMessage(TaskError error) {
        String message;
        switch (error) {
            case FAILED_TO_RESOLVE_CONTENT:
                message = getString(R.string.settings_failed_to_resolve_selected_content);
                break;
            case FAILED_TO_ACCESS_TO_EXTERNAL_STORAGE:
                message = getString(R.string.settings_failed_to_access_to_external_storage);
                break;
            default:
                message = getString(R.string.settings_error_has_occurred);
        }
        return message;
    }

    private void showFileConfirmationDialog(Uri fileUri, Set<Limitation> reachedLimitations) {
        // Stored for onPositiveButtonClick, which needs the same file and limitation set once the
        // user answers.
        fileLimitations = reachedLimitations;
        failedFileUri = fileUri;
        String title = getString(R.string.settings_file_confirmation_dialog_title);
        String message = getConfirmationDialogMessage();
        ConfirmationDialogFragment.show(
                getFragmentManager(),
                title,
                message,
                this);
    }

    private String getConfirmationDialogMessage() {
        // The message always names file size, whatever set of limitations was actually reached.
        return getString(R.string.settings_file_confirmation_dialog_message,
                getString(R.string.settings_file_size_is_too_large));
    }

    @Override
    public void onPositiveButtonClick() {
        // Retries with the reached limitations passed back to the service. If the service was
        // unbound in the meantime, nothing is copied and failedFileUri stays set.
        if (copyService != null && failedFileUri != null) {
            copyService.copyFileToDataDir(failedFileUri, fileLimitations);
            failedFileUri = null;
        }
        updateNotificationViews();
    }

    @Override
    public void onNegativeButtonClick() {
        // Declining drops the pending retry, so a later confirmation can't reuse stale state.
        fileLimitations = null;
        failedFileUri = null;
    }

    @Override
    public void onCopyFinished(Uri fileUri) {
        displayRingtoneText(getRingtoneText());
        enableTestLayout();
    }

    private RelativeLayout createRootLayout() {
        // Builds a full-size RelativeLayout with the settings layout inflated into it; the
        // container passed to onCreateView is not used.
        RelativeLayout rootLayout = new RelativeLayout(getContext());
        rootLayout.setBackgroundResource(R.color.screen_background);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(R.layout.activity_settings, rootLayout, true);
        return rootLayout;
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-recoverable failure shows the Play
     * Services error dialog, and any other failure shows a notice that notifications are
     * unsupported; both cases return false.
     */
    private boolean checkPlayServices() {
        boolean connected;
        int resultCode = GooglePlayServicesUtil.
                isGooglePlayServicesAvailable(getContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.
                    isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                MessageDialogFragment.show(getFragmentManager(),
                        getResources().getString(R.string.notice),
                        getResources().getString(R.string.message_notifs_not_supported));
            }
            connected = false;
        } else {
            connected = true;
        }
        return connected;
    }

    private void setupActionBar() {
        // The cast requires the host to be an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Settings");
        }
    }

    private void onRingtoneLayoutClicked() {
        // While the service is busy with a copy, clicking the row cancels that copy; only an idle
        // or unbound service opens the audio picker.
        if (copyService != null && copyService.getCurrentState() != ServiceState.IDLE) {
            copyService.cancelCurrentTask();
            updateRingtoneView();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            Uri ringtoneDirUri = Uri.parse(Environment.getExternalStorageDirectory().getPath() +
                    "/" + Environment.DIRECTORY_RINGTONES);
            intent.setDataAndType(ringtoneDirUri, "audio/*");
            // Started on the host activity with request code 1, so this result is delivered to the
            // activity's onActivityResult.
            getActivity().startActivityForResult(intent, REQUEST_CODE_PICK_AUDIO_FILE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored without a message; only an OK result without a data URI
        // counts as an error.
        if (requestCode == REQUEST_CODE_PICK_AUDIO_FILE &&
                resultCode == AppCompatActivity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                handleRingtoneFilePicked(data.getData());
            } else {
                showErrorDialog(R.string.message_error_title, R.string.settings_error_has_occurred);
            }
        }
    }

    /**
     * Accepts the file only when its MIME type starts with "audio": "audio/mpeg" passes,
     * "image/png" is reported as the wrong type, and a null type is reported as unresolved
     * content. With the service bound, the copy starts at once with no accepted limitations, and a
     * false return from copyFileToDataDir shows the generic error. Without the service, the file
     * waits in pickedFileUri.
     */
    private void handleRingtoneFilePicked(Uri fileUri) {
        fileLimitations = null;
        String mimeType = FileUtils.getMimeTypeFromUri(getContext(), fileUri);
        if (mimeType != null && mimeType.startsWith("audio")) {
            if (copyService != null) {
                boolean copyStarted = copyService.copyFileToDataDir(fileUri, null);
                if (copyStarted) {
                    updateRingtoneView();
                } else {
                    showErrorDialog(R.string.message_error_title, R.string.settings_error_has_occurred);
                }
                pickedFileUri = null;
            } else {
                pickedFileUri = fileUri;
            }
        } else {
            if (mimeType != null) {
                showErrorDialog(R.string.message_error_title, R.string.settings_incorrect_file_type);
            } else {
                showErrorDialog(R.string.message_error_title,
                        R.string.settings_failed_to_resolve_selected_content);
            }
        }
    }

    private void onTestLayoutClicked() {
        MessageDialogFragment.showWithOnButtonListener(getFragmentManager(),
                getString(R.string.settings_test_notification_dialog_title),
                getTestNotificationDialogMessage(),
                DIALOG_ID_NOTIFICATION_TEST,
                this);
    }

    private String getTestNotificationDialogMessage() {
        String message;
        // The LED variant of the message is chosen from the switch as shown, not from the stored
        // setting.
        if (ledSwitch.isChecked()) {
            message = getString(R.string.settings_test_notification_dialog_message_with_led);
        } else {
            message = getString(R.string.settings_test_notification_dialog_message);
        }
        return message;
    }

    @Override
    public void onMessageDialogFragmentButtonClick(MessageDialogFragment dialog) {
        // The dialog id tells apart the test-notification dialog and the permission rationale
        // dialog, which both report to this listener.
        if (dialog.getDialogId() == DIALOG_ID_NOTIFICATION_TEST) {
            showTestNotification(createTestNotificationFlags(), DELAY_BEFORE_TEST_NOTIFICATION_START);
        } else if (dialog.getDialogId() == DIALOG_ID_PERMISSION_RATIONALE) {
            requestSdcardPermission();
        }
    }

    /**
     * The flags come from the switches' current checked states. For example, ringtone off, vibrate
     * on and LED on give FLAG_VIBRATION_ENABLED | FLAG_LED_ENABLED.
     */
    private int createTestNotificationFlags() {
        int flags = 0;
        if (ringtoneSwitch.isChecked()) {
            flags |= CyleniaNotifBuilder.FLAG_CUSTOM_RINGTONE_ENABLED;
        }
        if (vibrateSwitch.isChecked()) {
            flags |= CyleniaNotifBuilder.FLAG_VIBRATION_ENABLED;
        }
        if (ledSwitch.isChecked()) {
            flags |= CyleniaNotifBuilder.FLAG_LED_ENABLED;
        }
        return flags;
    }

    private void showTestNotification(int flags, long delayBeforeStart) {
        // Cleared for the length of the start delay, so onStop won't cancel anything before the
        // notification is posted.
        cancelTestNotificationOnDisplayLock = false;
        handler.postDelayed(() -> {
            // Push is checked when the delayed runnable runs, not when it is queued, so turning
            // push off during the 2 s delay stops the post.
            if (SettingsManager.getInstance().isPushEnabled(getContext())) {
                notificationManager.notify(TEST_NOTIFICATION_ID,
                        CyleniaNotifBuilder.buildTestNotification(getContext(),
                                flags,
                                getPrimaryAccountEmail()));
                cancelTestNotificationOnDisplayLock = true;
                // Each test queues its own timed cancel. Because all tests share one id, the
                // cancel from an earlier test can remove a later notification.
                handler.postDelayed(this::cancelTestNotification,
                        MAX_TEST_NOTIFICATION_PLAY_TIME);
            }
        }, delayBeforeStart);
    }

    private String getPrimaryAccountEmail() {
        Account primaryAccount = cyleniaClient.getPrimaryAccount();
        // Falls back to an empty string when there is no primary account or it has no email.
        return primaryAccount != null && primaryAccount.getEmail() != null ?
                primaryAccount.getEmail() : "";
    }

    private void cancelTestNotification() {
        // Cleared before cancelling, so onStop won't try a second cancel for a notification that
        // is already gone.
        cancelTestNotificationOnDisplayLock = false;
        notificationManager.cancel(TEST_NOTIFICATION_ID);
    }

    private void onLedSwitchCheckedChanged(boolean checked) {
        // Any LED change stops a running test. The setting is written only when it differs, so
        // updateNotificationViews re-applying the stored value writes nothing.
        cancelTestNotification();
        if (SettingsManager.getInstance().isPushLedBlinkingEnabled(getContext()) != checked) {
            SettingsManager.getInstance().setPushLedBlinkingEnabled(checked, getContext());
        }
    }

    private void onVibrateSwitchCheckedChanged(boolean checked) {
        cancelTestNotification();
        if (SettingsManager.getInstance().isPushVibrationEnabled(getContext()) != checked) {
            SettingsManager.getInstance().setPushVibrationEnabled(checked, getContext());
        }
    }

    private View.OnClickListener createOnContactsItemClickListener() {
        return v -> {
            ContactsActivity.start(getContext());
        };
    }

    private void updateContactSettingsViews() {
        // Contacts need both Play Services, as found on the last resume, and a logged-in current
        // account; otherwise the section is greyed out and not clickable.
        if (isGcmAvailable && cyleniaClient.isCurrentAccountLoggedIn()) {
            enableContactsSettings();
        } else {
            disableContactsSettings();
        }
        if (SettingsManager.getInstance().isNewAlerting(getContext())) {
            // This runs on every resume and account change, so the listeners attached in
            // enableSimplifiedAlerting are replaced each time rather than added up.
            enableSimplifiedAlerting();
            displayNotificationConfig();
            updateNotificationViews();
        } else {
            disableSimplifiedAlerting();
        }
    }

    private void enableContactsSettings() {
        ViewUtil.setAlpha(contactsSection, 1F);
        contactsItem.setClickable(true);
    }

    private void disableContactsSettings() {
        ViewUtil.setAlpha(contactsSection, 0.3F);
        contactsItem.setClickable(false);
    }

    private void onNotificationSwitchCheckedChanged(boolean checked) {
        // Returning on a match makes a programmatic setChecked to the stored value a no-op, so
        // updateNotificationViews can't re-register or unregister the device.
        if (SettingsManager.getInstance().isPushEnabled(getContext()) == checked) {
            return;
        }
        // A running test is cancelled before push is stored as off.
        if (!checked) {
            cancelTestNotification();
        }
        SettingsManager.getInstance().enablePush(checked, getContext());
        if (checked) {
            TrackingClient.sendEvent("settings", "notification-on", "");
            addDeviceToken();
            displayNotificationConfig();
            updateNotificationViews();
        } else {
            // Turning push off also stops a ringtone copy in progress, since the ringtone row is
            // hidden along with the config.
            if (copyService != null && copyService.getCurrentState() != ServiceState.IDLE) {
                copyService.cancelCurrentTask();
            }
            TrackingClient.sendEvent("settings", "notification-off", "");
            removeDeviceToken();
            hideNotificationConfig();
        }
    }

    private void onRingtoneSwitchCheckedChanged(boolean checked) {
        // Same early return as the notification switch, so re-applying stored state has no side
        // effects.
        if (SettingsManager.getInstance().isCustomPushRingtoneEnabled(getContext()) == checked) {
            return;
        }
        cancelTestNotification();
        SettingsManager.getInstance().setCustomPushRingtoneEnabled(checked, getContext());
        // On API 23 and above, turning the ringtone on asks for storage permission. A denial
        // arrives in onRequestPermissionsResult, which turns the setting back off.
        if (checked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !PermissionUtils.isPermissionGranted(getContext(), SDCARD_PERMISSION)) {
            checkRationaleAndRequestSdcardPermission();
        }
        // The ringtone row is shown at once, even while the permission request is still pending.
        if (checked) {
            displayRingtoneView();
            updateNotificationViews();
        } else {
            hideRingtoneView();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkRationaleAndRequestSdcardPermission() {
        // When the system asks for a rationale, the dialog is shown first; its button reaches
        // requestSdcardPermission through onMessageDialogFragmentButtonClick.
        if (PermissionUtils.shouldShowRequestPermissionRationale(getActivity(), SDCARD_PERMISSION)) {
            showPermissionRationaleDialog();
        } else {
            requestSdcardPermission();
        }
    }

    private void requestSdcardPermission() {
        // Also guarded here because the rationale dialog's button calls this method directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestPermissions(getActivity(), new String[]{SDCARD_PERMISSION}, REQUEST_CODE_PERMISSIONS);
        }
    }

    private void showPermissionRationaleDialog() {
       MessageDialogFragment.showWithOnButtonListener(getFragmentManager(),
               getString(R.string.settings_permission_rationale_title),
               getString(R.string.settings_permission_rationale_message),
               DIALOG_ID_PERMISSION_RATIONALE,
               this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Only the first permission and first result are checked. A grant changes nothing, and
            // a denial turns off the custom ringtone and hides its row.
            if (permissions.length > 0 && SDCARD_PERMISSION.equals(permissions[0])) {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    SettingsManager.getInstance().setCustomPushRingtoneEnabled(false, getContext());
                    hideRingtoneView();
                }
            }
        }
    }

    private void displayRingtoneView() {
        ringtoneLayout.setVisibility(View.VISIBLE);
    }

    private void hideRingtoneView() {
        ringtoneLayout.setVisibility(View.GONE);
    }

    private void displayNotificationConfig() {
        notificationConfigLayout.setVisibility(View.VISIBLE);
    }

    private void hideNotificationConfig() {
        notificationConfigLayout.setVisibility(View.GONE);
    }

    private void updateNotificationViews() {
        // Re-applies stored settings to the switches. The ringtone sub-state is refreshed only
        // when push is on; with push off only the notification switch is cleared and the other
        // rows are left as they are.
        if (SettingsManager.getInstance().isPushEnabled(getContext())) {
            notificationSwitch.setChecked(true);
            vibrateSwitch.setChecked(SettingsManager.getInstance().isPushVibrationEnabled(getContext()));
            ledSwitch.setChecked(SettingsManager.getInstance().isPushLedBlinkingEnabled(getContext()));
            if (SettingsManager.getInstance().isCustomPushRingtoneEnabled(getContext())) {
                ringtoneSwitch.setChecked(true);
                displayRingtoneView();
                updateRingtoneView();
            } else {
                ringtoneSwitch.setChecked(false);
                hideRingtoneView();
            }
        } else {
            notificationSwitch.setChecked(false);
        }
    }

    private void updateRingtoneView() {
        // An unbound service or an IDLE one shows the stored file name and enables testing. A busy
        // one shows progress and disables testing.
        if (copyService != null) {
            ServiceState state = copyService.getCurrentState();
            if (state == ServiceState.IDLE) {
                displayRingtoneText(getRingtoneText());
                enableTestLayout();
            } else {
                TaskState taskState = copyService.getCurrentTaskState();
                // A missing or failed task state still counts as busy and shows the bar at 0.
                if (taskState != null && !taskState.failed) {
                    displayRingtoneProgress(taskState.progress * 100);
                    disableTestLayout();
                } else {
                    displayRingtoneProgress(0F);
                    disableTestLayout();
                }
            }
        } else {
            displayRingtoneText(getRingtoneText());
            enableTestLayout();
        }
    }

    private void displayRingtoneText(String text) {
        // Only one of the text and progress layouts is visible at a time; displayRingtoneProgress
        // does the reverse swap.
        toneProgressLayout.setVisibility(View.GONE);
        ringtoneTextLayout.setVisibility(View.VISIBLE);
        ringtoneLabel.setText(R.string.settings_select_custom_tone);
        ringtoneText.setText(text);
    }

    private void displayRingtoneProgress(float progress) {
        toneProgressLayout.setVisibility(View.VISIBLE);
        ringtoneTextLayout.setVisibility(View.GONE);
        toneProgressBar.setProgress(progress);
        ringtoneLabel.setText(R.string.settings_uploading);
    }

    private void enableTestLayout() {
        testLayout.setEnabled(true);
        testText.setTextColor(ColorUtils.getColor(getContext(), R.color.white));
    }

    private void disableTestLayout() {
        testLayout.setEnabled(false);
        testText.setTextColor(ColorUtils.getColor(getContext(), R.color.gray_disabled));
    }

    private String getRingtoneText() {
        String result = "";
        File notificationFile = getRingtoneFile();
        // Shows only the file name, and only when the stored path points at an existing file; a
        // path ending in ".../alert.mp3" gives "alert.mp3", and a missing file gives an empty
        // string.
        if (notificationFile != null &&  notificationFile.exists()) {
            result = notificationFile.getName();
        }
        return result;
    }

    private File getRingtoneFile() {
        File notificationFile = null;
        String notificationTonePath = SettingsManager.getInstance().getPushRingtoneFilePath(getContext());
        if (notificationTonePath != null) {
            notificationFile = new File(notificationTonePath);
        }
        return notificationFile;
    }

    private void addDeviceToken() {
        // Without a primary account nothing is registered. Inside the thread the account,
        // credentials and stored ids are read again when the thread runs.
        if (cyleniaClient.getPrimaryAccount() == null) {
            return;
        }
        Thread t = new Thread(() -> {
            GcmIdCreator gcmCreator = new GcmIdCreator(new HTTPFetcher(),
                    cyleniaClient.getUsername(), cyleniaClient.getPassword(),
                    cyleniaClient.getPrimaryAccount().getId());

            gcmCreator.setGcmId(SettingsManager.getInstance().getGcmDeviceId(getContext()));
            gcmCreator.setDeviceName(Utility.getDeviceName());
            gcmCreator.setContactId(SettingsManager.getInstance().getNewAlertingContactId(getContext()));

            try {
                // API failures are only printed, so the switch stays on even when registration
                // fails.
                gcmCreator.create();
            } catch (CyleniaApiException e) {
                e.printStackTrace();
            }
        });
        t.start();
    }

    private void removeDeviceToken() {
        // Runs off the main thread. The outer catch covers anything thrown while building the
        // remover or reading settings, for example with no primary account, and API errors from
        // remove are caught separately.
        Thread t = new Thread(() -> {
            try {
                GcmIdRemover gcmRemover = new GcmIdRemover(cyleniaClient.getUsername(), cyleniaClient.getPassword(),
                        cyleniaClient.getPrimaryAccount().getId());
                gcmRemover.setContactId(SettingsManager.getInstance().getNewAlertingContactId(getContext()));
                gcmRemover.setGcmId(SettingsManager.getInstance().getGcmDeviceId(getContext()));
                try {
                    gcmRemover.remove();

                } catch (CyleniaApiException e) {
                    e.printStackTrace();
                }
            } catch (Exception bug) {
                bug.printStackTrace();
            }
        });
        t.start();
    }

    private void enableSimplifiedAlerting() {
        LinearLayout contactSection = (LinearLayout) rootLayout
                .findViewById(R.id.activity_settings_contact_section);
        CyleniaTextView textView = (CyleniaTextView) rootLayout
                .findViewById(R.id.activity_settings_subtitle_textview);
        // INVISIBLE keeps the contact section's space in the layout while hiding it.
        contactSection.setVisibility(View.INVISIBLE);
        textView.setText("Turn on or off push notifications to receive issue alerts on this device.");
        notificationSectionLayout.setVisibility(View.VISIBLE);
        // The notification and ringtone switches get listeners only here, so outside new-alerting
        // mode flipping them changes no setting.
        notificationSwitch.setOnCheckedChangeListener((view, checked) -> onNotificationSwitchCheckedChanged(checked));
        ringtoneSwitch.setOnCheckedChangeListener((view, checked) -> onRingtoneSwitchCheckedChanged(checked));
    }

    private void disableSimplifiedAlerting() {
        notificationSectionLayout.setVisibility(View.GONE);
    }

    @Override
    public void postAccountSelected() {
        updateContactSettingsViews();
    }

    public void showErrorDialog(@StringRes int titleId, @StringRes int messageId) {
        MessageDialogFragment.show(getFragmentManager(), getString(titleId), getString(messageId));
    }

    public void showErrorDialog(@StringRes int titleId, String message) {
        MessageDialogFragment.show(getFragmentManager(), getString(titleId), message);
    }

    /**
     * Finds the name shown on the contacts row. The account id is read on the main thread in
     * onPreExecute, and the contact store is queried in the background.
     */
    private class RegisteredContactNameUpdaterAsyncTask extends AsyncTask<Void, Void, String> {
        long mAccountId;

        RegisteredContactNameUpdaterAsyncTask() {

        }

        @Override
        protected void onPreExecute() {
            mAccountId = cyleniaClient.getCurrentAccount().getId();

        }

        protected String doInBackground(Void... params) {
            String name = "";
            ContactStore contactStore = new ContactStore(CyleniaDBHelper.getInstance(getContext()));
            List<ContactRecord> contactRecords = contactStore.retrieveAll(mAccountId);

            for (ContactRecord rec : contactRecords) {
                // Takes the first registered contact that isn't muted; a null or empty name
                // becomes "Unnamed contact", and when no contact matches the result stays "".
                if (rec.isRegistered() && !rec.isMuted()) {
                    name = (rec.getName() != null && rec.getName().length() > 0) ? rec.getName() : "Unnamed contact";
                    break;
                }
            }
            return name;
        }

        protected void onPostExecute(String registeredContactName) {
            TextView contactTextView = (TextView) rootLayout.findViewById(R.id.activity_settings_contact_name_text_view);
            // An empty result means no registered contact and shows the placeholder string. A name
            // of only spaces shows "You", and any other name is shown as it is.
            if (registeredContactName.isEmpty()) {
                contactTextView.setText(R.string.activity_settings_empty_contact);
            } else if (registeredContactName.trim().length() == 0) {
                contactTextView.setText("You");
            } else {
                contactTextView.setText(registeredContactName);
            }

        }

    }
}
