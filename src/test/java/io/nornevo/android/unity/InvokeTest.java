/*
 * Checks that the init provider has recorded the launch activity before any call, and that invoke
 * then attaches the button and web view to the content view and reports success with the game and
 * active tournament ids.
 */
package io.nornevo.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import io.nornevo.android.R;
import io.nornevo.android.testing.PluginTestBase;

import org.junit.Test;

public class InvokeTest extends PluginTestBase {
    @Test
    public void invokeAttachesButtonAndWebViewAndReportsTheGame() {
        assertNotNull(InitProvider.launchActivity);
        invoke();

        ViewGroup content = host.get().findViewById(android.R.id.content);
        assertNotNull(content.findViewById(R.id.escs_button));
        assertNotNull(content.findViewById(R.id.escs_webview));
        assertEquals("SUCCESS game-1 tournament-active", invokeResults.get(0));
    }
}
