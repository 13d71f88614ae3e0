/*
 * A ContentProvider whose onCreate registers activity lifecycle callbacks on the Application and
 * tracks the package's launch activity. It records that activity in launchActivity, relays its
 * configuration changes to a listener after a 50 ms timer, and runs a destroy hook before clearing
 * the reference. The plugin reads launchActivity and installs both hooks. The provider's data
 * methods are stubs.
 */
package io.nornevo.android.unity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import io.nornevo.android.unity.listener.ConfigurationChangedListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers {@link Application.ActivityLifecycleCallbacks} in
 * {@link ContentProvider#onCreate()} to keep track of the launch activity.
 */
public class InitProvider extends ContentProvider {
    /**
     * Read directly by the plugin. It is null until the launch activity is created and again after
     * that activity is destroyed.
     */
    public static Activity launchActivity;
    /**
     * Runs once when the launch activity is destroyed, while launchActivity still points to it.
     */
    private static Runnable onActivityDestroyed;
    private static ConfigurationChangedListener onDeviceConfigurationChanged;
    /**
     * The same instance is kept so that exactly it can be unregistered when the activity is
     * destroyed.
     */
    private static ComponentCallbacks launchActivityCallbacks;

    public static Runnable getOnActivityDestroyed() {
        return onActivityDestroyed;
    }

    public static void setOnActivityDestroyed(Runnable listener) {
        InitProvider.onActivityDestroyed = listener;
    }

    public static void setOnDeviceConfigurationChanged(ConfigurationChangedListener listener) {
        InitProvider.onDeviceConfigurationChanged = listener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Activity lifecycle callbacks can only be registered through an Application. With any
        // other context, nothing is tracked and launchActivity stays null.
        if (context == null || !(context instanceof Application)) {
            return false;
        }

        Application app = (Application) context;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Other activities in the app are ignored, so launchActivity only ever holds an
                // instance of the launcher class.
                if (!isLaunchActivity(activity)) {
                    return;
                }

                launchActivity = activity;
                // Registered for each new launch-activity instance, and unregistered when it is
                // destroyed.
                launchActivity.registerComponentCallbacks(launchActivityCallbacks = new ComponentCallbacks() {
                    @Override
                    public void onConfigurationChanged(Configuration newConfig) {
                        // Each change gets a new Timer and a 50 ms delay. The listener then runs
                        // on the Timer's thread, not the UI thread.
                        Timer timer = new Timer();

                        timer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Copying the field to a local means that clearing it
                                        // between the null check and the call cannot cause a
                                        // NullPointerException.
                                        ConfigurationChangedListener listener = onDeviceConfigurationChanged;
                                        if (listener != null) {
                                            listener.onConfigurationChanged(newConfig);
                                        }
                                    }
                                },
                                50
                        );
                    }

                    @Override
                    public void onLowMemory() {

                    }
                });
            }

            @Override public void onActivityStarted(Activity activity) {}

            @Override public void onActivityResumed(Activity activity) {}

            @Override public void onActivityPaused(Activity activity) {}

            @Override public void onActivityStopped(Activity activity) {}

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

            @Override
            public void onActivityDestroyed(Activity destroyedActivity) {
                // clear reference to destroyed activity
                if (destroyedActivity == launchActivity) {
                    if (getOnActivityDestroyed() != null) {
                        getOnActivityDestroyed().run();
                    }

                    destroyedActivity.unregisterComponentCallbacks(launchActivityCallbacks);
                    launchActivity = null;
                }
            }
        });

        return false;
    }

    /**
     * Compares the activity's class name with the component of the package's launch intent. It
     * returns false when the package has no launch intent or the intent has no component.
     */
    private boolean isLaunchActivity(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        Intent launcherIntent = pm.getLaunchIntentForPackage(activity.getPackageName());
        return (launcherIntent != null
                && launcherIntent.getComponent() != null
                && activity.getClass().getName().equals(launcherIntent.getComponent().getClassName())
        );
    }

    /**
     * Data access is not supported: query, getType and insert return null, and delete and update
     * report zero rows.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }

    @Override public String getType(Uri uri) { return null; }

    @Override public Uri insert(Uri uri, ContentValues contentValues) { return null; }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
