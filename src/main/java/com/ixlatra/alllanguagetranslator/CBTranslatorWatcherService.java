package com.ixlatra.alllanguagetranslator;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.app.NotificationCompat;

/**
 * Translate on copy: while it runs (in the foreground, with an ongoing notification), text copied
 * in another app shows a small floating button over that app; a tap opens MainActivity with the
 * copied text and the stored language pair. A copy made while a screen of the app is in front
 * (preference_active true) shows nothing.
 */
public class CBTranslatorWatcherService extends Service {

    /** Id of the ongoing notification, which SettingsAdapter and MainActivity cancel below Android O. */
    public static final int NOTIFICATION_ID = 1;

    private static final String CHANNEL_ID = "translator_watcher";

    private SharedPreferences preferences;
    private ClipboardManager clipboardManager;
    private WindowManager windowManager;

    /** The floating button while it is shown over other apps, else null. */
    Button floatingButton;

    private final ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            ClipData clip = clipboardManager.getPrimaryClip();
            if (preferences.getBoolean("preference_active", false) || clip == null || clip.getItemCount() == 0)
                return;
            CharSequence text = clip.getItemAt(0).getText();
            if (text != null) showFloatingButton(text.toString());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(clipListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service started with startForegroundService must call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.watcher_channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        PendingIntent openApp = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon_transparent)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.watcher_notification_text))
                .setContentIntent(openApp)
                .setOngoing(true)
                .build());
        return START_STICKY;
    }

    /**
     * Shows the button for the given text in an overlay window (the overlay permission allows it),
     * replacing a button still shown for an earlier copy.
     */
    private void showFloatingButton(final String text) {
        removeFloatingButton();
        floatingButton = new Button(this);
        floatingButton.setText(R.string.watcher_floating_button);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP makes a MainActivity already in the task start again with these extras.
                Intent intent = new Intent(CBTranslatorWatcherService.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("INPUT_TEXT", text);
                intent.putExtra("FROM_LANGUAGE", preferences.getString("FROM_LANGUAGE", null));
                intent.putExtra("TO_LANGUAGE", preferences.getString("TO_LANGUAGE", null));
                startActivity(intent);
                removeFloatingButton();
            }
        });
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        windowManager.addView(floatingButton, params);
    }

    private void removeFloatingButton() {
        if (floatingButton != null) {
            windowManager.removeView(floatingButton);
            floatingButton = null;
        }
    }

    @Override
    public void onDestroy() {
        clipboardManager.removePrimaryClipChangedListener(clipListener);
        removeFloatingButton();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
