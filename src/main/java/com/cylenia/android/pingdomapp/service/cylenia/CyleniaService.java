/*
 * Runs API requests one at a time on a background thread and reports each result as a local
 * broadcast. Every start intent becomes a Message on a HandlerThread queue. The handler picks a
 * CyleniaHandler by action, runs it with the shared HTTPFetcher and probe data sources, and
 * encodes the response as JSON bytes under the response's own action. A Cancel intent empties the
 * queue, adds itself to it and aborts the fetch in progress. Results of work that finishes while a
 * cancel is queued are not broadcast, and each handled message ends with stopSelf for its start
 * id.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.service.notification.NotificationService;
import com.cylenia.android.pingdomapp.store.CyleniaDBHelper;
import com.cylenia.android.pingdomapp.store.ProbeDataSource;
import com.cylenia.android.pingdomapp.store.TableDatesDataSource;

public class CyleniaService extends Service {
	/**
	 * Message.what values; onHandleIntent checks for a queued CANCEL_MESSAGE to decide whether to
	 * drop work.
	 */
	private static final int REGULAR_MESSAGE = 0;
	private static final int CANCEL_MESSAGE = 1;

	/**
	 * Every action and extra key starts with this class's canonical name, which keeps them apart
	 * from other intents' keys.
	 */
	private static final String SERVICE_AUTHORITY = CyleniaService.class.getCanonicalName();
	private static final String ACTION_AUTHORITY = SERVICE_AUTHORITY + ".action";
	private static final String REQUEST_AUTHORITY = SERVICE_AUTHORITY + ".request";
	private static final String RESPONSE_AUTHORITY = SERVICE_AUTHORITY + ".response";
	
	public static final String ACTION_Cancel = ACTION_AUTHORITY + ".Cancel";
	public static final String ACTION_GetAccounts = ACTION_AUTHORITY + ".GetAccounts";
	public static final String ACTION_GetAccountSettings = ACTION_AUTHORITY + ".GetAccountSettings";
	public static final String ACTION_GetOutageTimeline = ACTION_AUTHORITY + ".GetOutageTimeline";
	public static final String ACTION_GetAllOutages = ACTION_AUTHORITY + ".GetAllOutages";
	public static final String ACTION_GetCheckList = ACTION_AUTHORITY + ".GetCheckList";
	public static final String ACTION_ModifyChecks = ACTION_AUTHORITY + ".ModifyChecks";	
	public static final String ACTION_GetPerformanceIntervals = ACTION_AUTHORITY + ".GetPerformanceIntervals";
	public static final String ACTION_GetCheckTags = ACTION_AUTHORITY + ".GetCheckTags";
	public static final String ACTION_Notifications = ACTION_AUTHORITY + ".Notifications";
    public static final String ACTION_CreateAccount = ACTION_AUTHORITY + ".CreateAccount";
    public static final String ACTION_ResetPassword = ACTION_AUTHORITY + ".ResetPassword";
    public static final String ACTION_GET_ALERTING_ENGINE = ACTION_AUTHORITY + ".GetAlertingEngine";
    public static final String ACTION_GET_CHECK_DETAILS = ACTION_AUTHORITY + ".GetCheckDetails";

	public static final String EXTRA_REQUEST_PARAMETERS = REQUEST_AUTHORITY + ".parameters";
	public static final String EXTRA_REQUEST_USERNAME = REQUEST_AUTHORITY + ".username";
    public static final String EXTRA_REQUEST_PASSWORD = REQUEST_AUTHORITY + ".password";
	public static final String EXTRA_REQUEST_API_KEY = REQUEST_AUTHORITY + ".apiKey";
	public static final String EXTRA_REQUEST_ACCOUNT_ID = REQUEST_AUTHORITY + ".accountId";

	/**
	 * Key for the JSON bytes of an encoded response; CyleniaResponseFactory reads the same key.
	 */
	public static final String EXTRA_RESPONSE_DATA = RESPONSE_AUTHORITY + ".data";

	// Marks a String that holds one of the ACTION_* values
	public @interface CyleniaAction {}
	
	/**
	 * The probe updater and every handler share this one fetcher, so the single cancel call in
	 * onStart acts on the same object that every request uses.
	 */
	private HTTPFetcher mHttpFetcher = null;

	/**
	 * Marked volatile because onCreate sets these on the main thread, while onStart and the
	 * service thread read them.
	 */
	private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;

    /**
     * False unless setIntentRedelivery is called; it decides what onStartCommand returns.
     */
    private boolean mRedelivery;

    private ProbeDataSource mProbeDataSource;
    private TableDatesDataSource mTableDatesDataSource;

    private ProbeUpdater mProbeUpdater;

    public void setIntentRedelivery(boolean enabled) {
        mRedelivery = enabled;
    }

	@Override
	public void onCreate() {
        super.onCreate();
        
		// Start up the thread running the service. Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        HandlerThread thread = new HandlerThread("CyleniaService");
        thread.start();
        
        // getLooper blocks until the new thread has prepared its looper, so the handler can be
        // built right away.
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        mHttpFetcher = new HTTPFetcher();

        // Both data sources share the helper returned by CyleniaDBHelper.getInstance.
        mProbeDataSource = new ProbeDataSource(CyleniaDBHelper.getInstance(this));
        mTableDatesDataSource = new TableDatesDataSource(CyleniaDBHelper.getInstance(this));

        mProbeUpdater = new ProbeUpdater(mProbeDataSource, mTableDatesDataSource, mHttpFetcher);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // For every cancel request we: 1) remove all requests, 2) add the cancel request to
        // the end of the queue. That way, any cancel command will cancel any command that
        // was scheduled prior to it, except a previous queued cancel command, which will have
        // been previously removed from the queue.
    	//
        // We also cancel the current request being fetched in the background.
        if(isCancelIntent(intent)) {
            // Passing null removes every pending message and callback, whatever its what value.
            mServiceHandler.removeCallbacksAndMessages(null);
            mServiceHandler.sendMessage(createMessage(intent, startId, CANCEL_MESSAGE));
            (new AsyncTask<Void, Void, Void>() {
                // The fetcher is cancelled on an AsyncTask worker, not on the thread running
                // onStart, and nothing waits for the cancel to finish.
                @Override protected Void doInBackground(Void... params) {
                    mHttpFetcher.cancel();
                    return null;
                }
            }).execute();
        } else {
            mServiceHandler.sendMessage(createMessage(intent, startId, REGULAR_MESSAGE));
        }
    }

    private Message createMessage(Intent intent, int startId, int what) {
        // obtainMessage returns a pooled Message already targeted at the service handler; arg1
        // carries the start id that handleMessage later passes to stopSelf.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        msg.what = what;
        return msg;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // With redelivery on, the system restarts a killed service with start intents that were
        // not yet stopped; otherwise a killed service is not restarted.
        return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Ends the HandlerThread's loop; messages still queued at that point are not handled.
        mServiceLooper.quit();
    }

    /**
     * Runs on the service thread. The first check skips the work if a cancel is queued or this is
     * the cancel itself. The second check holds back the broadcast if a cancel arrived while the
     * handler was running. For each intent that is not skipped, the probe updater runs before the
     * request handler.
     */
    protected void onHandleIntent(Intent intent) {
        // Just in case a cancel intent has been placed between the time this intent was added to the queue
        // and now.
        if(!mServiceHandler.hasMessages(CANCEL_MESSAGE) && !isCancelIntent(intent)) {
            mProbeUpdater.updateIfNeeded(intent);

            CyleniaHandler handler = createRequestHandler(intent);
            CyleniaResponse response = handler.handleIntent(intent);

            // Results for this action go to NotificationService as a started intent carrying the
            // same JSON extra, instead of being broadcast.
            if(intent.getAction().equals(ACTION_Notifications)) {
                Intent notificationIntent = createIntent(response);
                notificationIntent.setClass(this, NotificationService.class);
                startService(notificationIntent);
            } else if (!mServiceHandler.hasMessages(CANCEL_MESSAGE)) {
                broadcastResponse(response);
            }
        }
    }

	/**
	 * Builds a fresh handler for each intent. Only the outage timeline handler also gets the probe
	 * data source, and ModifyChecksHandler takes no fetcher. Any action not listed throws on the
	 * service thread.
	 */
	private CyleniaHandler createRequestHandler(Intent intent) {
        CyleniaHandler handler;

		if(intent.getAction().equals(ACTION_GetOutageTimeline)) {
            handler = new GetOutageTimelineHandler(mHttpFetcher, mProbeDataSource);
		} else if(intent.getAction().equals(ACTION_GetAllOutages)) {
            handler = new GetAllOutagesHandler(mHttpFetcher);
		} else if(intent.getAction().equals(ACTION_GetAccountSettings)) {
            handler = new GetAccountSettingsHandler(mHttpFetcher);
		} else if(intent.getAction().equals(ACTION_GetCheckList)) {
            handler = new GetCheckListHandler(mHttpFetcher);
		} else if(intent.getAction().equals(ACTION_ModifyChecks)) {
			handler = new ModifyChecksHandler();
		} else if(intent.getAction().equals(ACTION_GetPerformanceIntervals)) {
			handler = new GetPerformanceIntervalsHandler(mHttpFetcher);
        } else if(intent.getAction().equals(ACTION_GetAccounts)) {
            handler = new GetAccountsHandler(mHttpFetcher);
        } else if(intent.getAction().equals(ACTION_GetCheckTags)) {
            handler = new GetCheckTagsHandler(mHttpFetcher);
        } else if(intent.getAction().equals(ACTION_CreateAccount)) {
            handler = new CreateAccountHandler(mHttpFetcher);
        } else if(intent.getAction().equals(ACTION_ResetPassword)) {
            handler = new ResetPasswordHandler(mHttpFetcher);
        } else if(intent.getAction().equals(ACTION_GET_ALERTING_ENGINE)) {
	        handler = new GetAlertingEngineHandler(mHttpFetcher);
        } else if(intent.getAction().equals(ACTION_GET_CHECK_DETAILS)) {
	        handler = new GetCheckDetailsHandler(mHttpFetcher);
		} else {		
			throw new InvalidCyleniaServiceActionException(intent.getAction());
		}

		return handler;
	}

    /**
     * Its message is the unrecognised action string.
     */
    private class InvalidCyleniaServiceActionException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public InvalidCyleniaServiceActionException(String action) {
			super(action);
		}
	}

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only driven through
        // startService.
        return null;
    }

    private void broadcastResponse(CyleniaResponse response)
    {
        Intent intent = createIntent(response);
        // LocalBroadcastManager delivers the intent only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private Intent createIntent(CyleniaResponse response) {
        // The response's own getAction becomes the intent action, so receivers register for that
        // action.
        Intent intent = new Intent(response.getAction());
        String json = new Gson().toJson(response);
        intent.putExtra(CyleniaService.EXTRA_RESPONSE_DATA, json.getBytes());
        return intent;
    }

    private boolean isCancelIntent(Intent intent) {
        return intent.getAction().equals(ACTION_Cancel);
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The whole request runs synchronously here, so the next queued message waits until
            // this one finishes.
            onHandleIntent((Intent) msg.obj);

            // Stop the service using the startId, so that we don't stop
            // the service in the middle of handling another job
            stopSelf(msg.arg1);
        }
    }
}
