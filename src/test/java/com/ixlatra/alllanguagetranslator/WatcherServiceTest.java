/*
 * Checks how MainActivity starts and stops CBTranslatorWatcherService, and what the running
 * service does with copies made outside the app. Starts and stops are read from Robolectric's
 * record of service intents. After each one, the test sets ActivityManager's running-service list
 * to match, so a later query sees the watcher as up or down. The overlay permission is switched
 * through ShadowSettings. The floating button is looked up both among the window manager's views
 * and in the service's floatingButton field.
 */
package com.ixlatra.alllanguagetranslator;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatcherServiceTest {
    /**
     * This preference holds whether the watcher should run, and both the drawer toggle and the
     * main screen follow it.
     */
    private static final String KEY = "preference_service_on_air_key";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    /** Lists the given started service as running, as ActivityManager reports it, or none for null. */
    private void listRunning(Intent started) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        // A null intent gives an empty list, not an entry without a component.
        info.service = started == null ? null : started.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(started == null ? Collections.emptyList() : Collections.singletonList(info));
    }

    /** The service intent the app started last (asserted to be the watcher), now listed as running. */
    private Intent startedWatcher() {
        // getNextStartedService consumes the recorded start, so each call checks the next start in
        // order.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CBTranslatorWatcherService.class.getName(), started.getComponent().getClassName());
        listRunning(started);
        return started;
    }

    private void assertStoppedWatcher() {
        // The recorded stop is consumed the same way, and the running list is emptied to match.
        assertEquals(CBTranslatorWatcherService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        listRunning(null);
    }

    private Switch drawerToggle(MainActivity activity) {
        // Opening the menu and idling lays out the drawer list, so the holder at position 1, the
        // row with the watcher toggle, exists.
        activity.findViewById(R.id.menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        return list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.toggle_switch);
    }

    private List<View> windows() {
        // These are the views added through the window manager, where the overlay button appears
        // while shown.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void drawerToggleStartsStopsAndAsksForOverlayPermission() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertStoppedWatcher(); // the key is off at start
        ShadowSettings.setCanDrawOverlays(true);
        Switch toggle = drawerToggle(activity);
        toggle.performClick();
        startedWatcher();
        // The tap turns the switch on and writes true to the key.
        assertTrue(toggle.isChecked() && preferences.getBoolean(KEY, false));
        toggle.performClick();
        assertStoppedWatcher();
        assertFalse(toggle.isChecked() || preferences.getBoolean(KEY, true));
        // Without the permission the toggle goes back off and the permission screen opens.
        ShadowSettings.setCanDrawOverlays(false);
        toggle.performClick();
        assertFalse(toggle.isChecked() || preferences.getBoolean(KEY, true));
        // The permission screen is opened for a result, scoped to this package, with request code
        // 2084.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals("package:" + app.getPackageName(), ask.intent.getDataString());
        assertEquals(2084, ask.requestCode);
        assertNull(shadowOf(app).getNextStartedService());
        // The user grants it there and comes back: the service starts and the toggle shows on.
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is 0 and there is no data, so the start follows from the permission now
        // being granted, not from what the screen returns.
        shadowOf(activity).receiveResult(ask.intent, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        startedWatcher();
        assertTrue(toggle.isChecked() && preferences.getBoolean(KEY, false));
    }

    @Test
    public void mainScreenStartFollowsTheKey() {
        ShadowSettings.setCanDrawOverlays(true);
        // With the key on and permission granted, building the main screen starts the watcher and
        // stops nothing. With the key off, it stops the watcher and starts nothing.
        preferences.edit().putBoolean(KEY, true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        startedWatcher();
        assertNull(shadowOf(app).getNextStoppedService());
        preferences.edit().putBoolean(KEY, false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertStoppedWatcher();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void copyElsewhereShowsButtonThatOpensTextCopyInAppShowsNone() {
        ShadowSettings.setCanDrawOverlays(true);
        preferences.edit().putBoolean(KEY, true).putString("FROM_LANGUAGE", "en").putString("TO_LANGUAGE", "es").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<CBTranslatorWatcherService> controller =
                Robolectric.buildService(CBTranslatorWatcherService.class, startedWatcher()).create().startCommand(0, 1);
        CBTranslatorWatcherService service = controller.get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(CBTranslatorWatcherService.NOTIFICATION_ID);
        // The service posts an ongoing notification whose tap opens MainActivity.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        main.pause().stop(); // the user goes to another app and copies there
        clipboard.setPrimaryClip(ClipData.newPlainText("other", "Good morning"));
        // A copy made while the app is stopped makes the service add a Translate button as an
        // application overlay window.
        Button button = service.floatingButton;
        assertEquals("Translate", button.getText().toString());
        assertTrue(windows().contains(button));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) button.getLayoutParams()).type);
        // Tapping removes the window, clears the field and opens MainActivity with TO_LANGUAGE es
        // and the copied text.
        button.performClick();
        assertFalse(windows().contains(button));
        assertNull(service.floatingButton);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("es", open.getStringExtra("TO_LANGUAGE"));
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, open).setup();
        assertEquals("Good morning", ((TextView) opened.get().findViewById(R.id.original_text)).getText().toString());

        // The app's own copy button, with a result shown, copies and shows no button.
        ((TextView) opened.get().findViewById(R.id.translated_text)).setText("Buenos días");
        // The button is forced visible because this activity shows a result it did not translate.
        opened.get().findViewById(R.id.copy_button).setVisibility(View.VISIBLE);
        opened.get().findViewById(R.id.copy_button).performClick();
        assertEquals("Buenos días", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The app's own copy, made while it is in front, adds no button.
        assertNull(service.floatingButton);

        // Stopping the service removes the button shown for a later copy and the notification.
        opened.pause().stop();
        clipboard.setPrimaryClip(ClipData.newPlainText("other", "See you"));
        button = service.floatingButton;
        assertTrue(windows().contains(button));
        // Destroying the service takes the button off screen and cancels the notification, and
        // later copies add no new button.
        controller.destroy();
        assertFalse(windows().contains(button));
        assertNull(shadowOf(notifications).getNotification(CBTranslatorWatcherService.NOTIFICATION_ID));
        clipboard.setPrimaryClip(ClipData.newPlainText("other", "Good night"));
        assertNull(service.floatingButton);
    }
}
