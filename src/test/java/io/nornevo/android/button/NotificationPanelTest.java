/*
 * Robolectric tests of the notification panel, fed through the page's onNotification and
 * onNotificationOperation messages. attach records the panel's children once, before any
 * notification brings a view to the front, so slot(i) keeps naming the same view. Shown slots are
 * checked through visibility, alpha and text, and their stacking through each slot's
 * RelativeLayout BELOW rule.
 */
package io.nornevo.android.button;

import static io.nornevo.android.button.EscsButtonTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.nornevo.notification.NotificationPanel;
import io.nornevo.android.R;
import io.nornevo.android.service.entity.NotificationData;
import io.nornevo.android.testing.PluginTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The notifications under the button, as the web app posts them. */
public class NotificationPanelTest extends PluginTestBase {
    private final List<View> slots = new ArrayList<>();

    @Test
    public void fourStackUnderTheButtonAndAClosedOneGivesItsSlotToTheNextQueued() {
        attach();
        // Five notifications: n1 to n4 fill the four slots, and n5 waits in the queue.
        for (int i = 1; i <= 5; i++) {
            notify("n" + i, null, null, null, null);
        }
        settle();
        assertEquals(160 - 36, notifsRoot().getTranslationX(), 0);
        assertEquals(20 + 48, notifsRoot().getTranslationY(), 0);
        for (int i = 0; i < 4; i++) {
            assertShown(i, "n" + (i + 1));
        }
        // Slot 1 is anchored below slot 0, and slot 3 below slot 2.
        assertEquals(slot(0).getId(), below(1));
        assertEquals(slot(2).getId(), below(3));

        // Closing slot 1 frees it for the queued n5.
        slot(1).findViewById(R.id.escs_notification_close_btn).performClick();
        await(() -> {
            settle();
            return text(1).equals("n5");
        });
        settle();
        assertShown(1, "n5");
        assertEquals("the one below the closed one moves up", slot(0).getId(), below(2));
        // The reused slot 1 now hangs below slot 3, at the end of the chain.
        assertEquals(slot(3).getId(), below(1));
    }

    @Test
    public void aNotificationClosesAfterItsTimeoutAndAClickOpensItsUrlInTheModal() {
        attach();
        // Only the first has a timeout, and only the second has a URL.
        notify("timed", 1, null, null, null);
        notify("link", null, null, null, "https://example.test/news");
        settle();

        slot(1).performClick();
        settle();
        // Clicking the linked notification loads its URL in the web view and fades that slot out.
        assertEquals("https://example.test/news", shadowOf(webView()).getLastLoadedUrl());
        assertEquals(0f, slot(1).getAlpha(), 0);

        // The timed one ends GONE on its own.
        await(() -> {
            settle();
            return slot(0).getVisibility() == View.GONE;
        });
    }

    @Test
    public void notificationsCloseByChannelAndByTag() {
        attach();
        notify("a", null, "x", "c1", null);
        notify("b", null, "y", "c2", null);
        notify("c", null, "z", "c2", null);
        settle();

        // Channel c2 holds b and c, so slots 1 and 2 fade while slot 0 stays.
        page().postMessage("{\"onNotificationOperation\":{\"operationType\":\"closeChannelsNotifications\",\"notificationChannel\":\"c2\"}}");
        settle();
        assertEquals(1f, slot(0).getAlpha(), 0);
        assertEquals(0f, slot(1).getAlpha(), 0);
        assertEquals(0f, slot(2).getAlpha(), 0);

        // Tag x matches only a, in slot 0.
        page().postMessage("{\"onNotificationOperation\":{\"operationType\":\"closeTagsNotifications\",\"notificationTag\":\"x\"}}");
        settle();
        assertEquals(0f, slot(0).getAlpha(), 0);
    }

    @Test
    public void queueHoldsUpToTwentyBeyondTheFourShown() {
        // Built directly, without invoke or the page; initViews runs before any showNotification.
        NotificationPanel panel = new NotificationPanel(host.get().getLayoutInflater(), new RelativeLayout(host.get()), 20);
        panel.initViews();
        for (int i = 0; i < 30; i++) {
            panel.showNotification(new NotificationData("info", "n" + i, null, null, null, null));
        }
        // n0 to n3 take the four slots, n4 to n23 fill the queue of 20, and n24 to n29 are not
        // kept.
        assertEquals(20, panel.getPendingNotifications().size());
        assertEquals("n4", panel.getPendingNotifications().get(0).getMessage());
    }

    /** invoke(), then the notification views are noted in slot order before any is shown. */
    private void attach() {
        invoke();
        settle();
        ViewGroup list = host.get().findViewById(R.id.escs_notifications);
        for (int c = 0; c < list.getChildCount(); c++) {
            slots.add(list.getChildAt(c));
        }
    }

    /** The web app's onNotification message. */
    private void notify(String message, Integer timeout, String tag, String channel, String url) {
        // A null timeout, tag, channel or URL becomes JSON null: string concatenation writes null
        // for a null Integer, and json() does so for the strings.
        page().postMessage("{\"onNotification\":{\"type\":\"info\",\"message\":\"" + message + "\",\"timeout\":" + timeout
                + ",\"tag\":" + json(tag) + ",\"channel\":" + json(channel)
                + ",\"metadata\":{\"action\":{\"url\":" + json(url) + "}}}}");
    }

    private static String json(String s) {
        return s == null ? "null" : "\"" + s + "\"";
    }

    private View notifsRoot() {
        return host.get().findViewById(R.id.escs_notifications_root);
    }

    /** Slot i's view; showing a notification brings its view to the front, so child order varies. */
    private View slot(int i) {
        return slots.get(i);
    }

    private String text(int i) {
        return ((TextView) slot(i).findViewById(R.id.escs_notification_text)).getText().toString();
    }

    private int below(int i) {
        // The id that slot i is anchored BELOW, or 0 when it has no such rule.
        return ((RelativeLayout.LayoutParams) slot(i).getLayoutParams()).getRules()[RelativeLayout.BELOW];
    }

    private void assertShown(int i, String message) {
        assertEquals(View.VISIBLE, slot(i).getVisibility());
        assertEquals(1f, slot(i).getAlpha(), 0);
        assertEquals(message, text(i));
    }
}
