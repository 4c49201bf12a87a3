/*
 * Sets up process-wide services when the app process starts: it builds the Dagger component,
 * starts Crashlytics through Fabric, and creates the Google Analytics instance and tracker. Each
 * of these is kept in a static field that other classes read through static getters. Those getters
 * return null until onCreate has run, so code such as AuthController's constructor depends on the
 * application having been created first.
 */
package com.cylenia.android.pingdomapp;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylenia.android.pingdomapp.di.AppComponent;
import com.cylenia.android.pingdomapp.di.AppModule;
import com.cylenia.android.pingdomapp.di.DaggerAppComponent;
import com.cylenia.android.pingdomapp.utility.Constant;
import com.cylenia.android.pingdomapp.utility.LogUtils;
import com.cylenia.android.pingdomapp.utility.CyleniaKey;

import io.fabric.sdk.android.Fabric;

public class CyleniaApplication extends Application {
    private static CyleniaApplication sInstance;
    private static final String TAG = CyleniaApplication.class.getSimpleName();
    private static GoogleAnalytics analytics;
    private static AppComponent daggerComponent;
    private static Tracker tracker;

    public static AppComponent getDaggerComponent() {
        return daggerComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        daggerComponent = buildDaggerComponent();
        Fabric.with(this, new Crashlytics());
        LogUtils.log("CyleniaApplication.onCreate()");
        setupGoogleTracking();
        // sInstance is assigned last, so getInstance still returns null to anything that calls it
        // from the earlier setup steps on this thread.
        sInstance = this;
    }


    public AppComponent buildDaggerComponent() {
        return DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();
    }


    private void setupGoogleTracking() {
        analytics = GoogleAnalytics.getInstance(this);
        // Logger verbosity comes from Constant.TRACKING_LOG_LEVEL, so it is changed there rather
        // than here.
        analytics.getLogger().setLogLevel(Constant.TRACKING_LOG_LEVEL);
        tracker = analytics.newTracker(CyleniaKey.GOOGLE_ANALYTICS);
    }

    public static Tracker getTracker() {
        return tracker;
    }

    public static GoogleAnalytics getAnalytics() {
        return analytics;
    }

    public static synchronized CyleniaApplication getInstance() {
        return sInstance;
    }

    /**
     * Sends a screen-view hit that carries the plan name in custom dimension index 1; it uses the
     * static tracker, so it only works after onCreate has set up tracking.
     */
    public void setPricePlanCustomDimension(String planName) {
        getTracker().send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, planName).build());
    }
}
