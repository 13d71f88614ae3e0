/*
 * Callback that receives the new Configuration after a configuration change.
 */
package io.nornevo.android.unity.listener;

import android.content.res.Configuration;

public interface ConfigurationChangedListener {
    void onConfigurationChanged(Configuration newConfig);
}
