/*
 * Runs the translator's main screen. Text that is typed, pasted, dictated or read from a cropped
 * photo goes into the source box, and TranslateTask sends it with the current language pair to the
 * web translation service and fills the result box. The pair is held in fromLanguageCode and
 * toLanguageCode, saved in SharedPreferences as FROM_LANGUAGE and TO_LANGUAGE, and read back in
 * onCreate and onResume. Photos pass from the camera or gallery to the cropper and then to
 * OcrImageTask, which uses either the Play services recognizer or OcrManager with data fetched by
 * downloadOcrData. A point balance, fed by a daily grant and by rewarded ads that load only once
 * consent allows them, controls access to OCR.
 */
package com.ixlatra.alllanguagetranslator;

import app.resources.SettingsAdapter;
import app.history.Dialect;
import app.history.TranslatorDatabase;
import app.consent.ConsentManager;
import app.ocr.OcrManager;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Callbacks share state through fields rather than parameters. The language pair, imageUri and the
 * OCR download counters are written by one callback and read by another, so the order of those
 * writes matters.
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Request code for the speech recognizer. onActivityResult compares against it and copies the
     * top recognized phrase into the source box.
     */
    private final int speechRequestCode = 100;
    //store page of the voice search app, used when speech recognition is missing
    private static String voiceSearchUrl = "https://market.android.com/details?id=com.google.android.voicesearch";
    //the translation service URL; the system property "translator.url" points it elsewhere
    private static String translateUrlTemplate = System.getProperty("translator.url", "https://translate.google.com/translate_a/single?") +
            "client=gtx&sl={1}&tl={2}&dt=t&ie=UTF-8&oe=UTF-8&q=";
    //the object of all the components
    private DrawerLayout drawerLayout;
    private ImageView menuButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SettingsAdapter navigationAdapter;
    private EditText sourceText;
    private EditText translatedText;
    private ProgressBar progressBar;

    /**
     * Buttons around the two text boxes. The text watcher, the clear and paste handlers and
     * TranslateTask switch their visibility. Copy, share, favorite and speakTarget are also saved
     * and restored when the activity is recreated.
     */
    private ImageView ocrButton;
    private ImageView voiceButton;
    private ImageView speakSourceButton;
    private ImageView pasteButton;
    private ImageView copyButton;
    private ImageView shareButton;
    private ImageView favoriteButton;
    private ImageView favoriteIcon;
    private ImageView speakTargetButton;
    private ImageView translateButton;
    private ImageView clearButton;
    private ImageView swapButton;
    /**
     * Labels that show language names. The name is found by looking up a code's position in
     * languageCodes and reading the same position in languageNames.
     */
    private TextView fromLanguageLabel;
    private TextView toLanguageLabel;

    //database object
    private TranslatorDatabase historyDatabase;
    /**
     * A new engine is created in every onResume and shut down in every onPause, so a reference
     * kept across a pause points to a stopped engine.
     */
    TextToSpeech textToSpeech;
    /**
     * Set from the engine's init callback and cleared in onPause. Both speaker buttons do nothing
     * while it is false. The field is volatile so that a write from the callback is seen by the
     * click handlers.
     */
    private volatile boolean ttsReady;
    //clipboard manager for retrieving text from users
    ClipboardManager clipboardManager;
    //OCR manager
    private OcrManager ocrManager;
    //storing the language codes
    private String fromLanguageCode = "";
    private String toLanguageCode = "";
    //instance variables for OCR
    private Uri imageUri;
    /**
     * The single store named preference_translator_key, opened in onCreate before anything reads
     * it. It holds the language pair, the point balance, the text size, the speech rate, the
     * service switch and the active flag.
     */
    SharedPreferences preferences;
    private AdView adView;
    /**
     * null means no ad is held. loadRewardedAd requests a new one only while this is null.
     */
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;
    /**
     * True from the moment loadRewardedAd sends a request until its load callback runs, whether
     * the load succeeds or fails.
     */
    boolean adLoading;
    //Text recognizer for OCR
    com.google.android.gms.vision.text.TextRecognizer textRecognizer;
    /**
     * True once a rewarded ad has loaded, and cleared when that ad is shown. With a zero balance,
     * the OCR button asks the user to watch an ad only while this is true.
     */
    private boolean rewardAdPending = false;
    /**
     * Assigned near the end of onCreate, before gatherConsent runs. onConsentUpdated and the
     * ad-dismissal callback both read it.
     */
    private ConsentManager consentInfo;
    /**
     * ocrLanguages, ocrDownloadUrls and ocrDataFileNames are parallel resource arrays. Position i
     * of the second and third arrays holds comma-separated URLs and matching file names for the
     * code at position i of the first.
     */
    private String[] ocrLanguages;
    private String[] ocrDownloadUrls;
    private String[] ocrDataFileNames;
    /**
     * Both arrays are split from the languages resource in onCreate. A code's position in
     * languageCodes is the position of its display name in languageNames.
     */
    private String[] languageNames;
    private String[] languageCodes;
    /**
     * Source codes that the Play services recognizer handles. For these codes the OCR button needs
     * no downloaded data.
     */
    private String[] textRecognizerLanguages;
    /**
     * Created while the activity is constructed on the main thread, so runnables that the download
     * thread posts here run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Replaced by a new dialog for each file of a multi-file download. The cancel listener and the
     * progress updates act on whichever dialog is current.
     */
    private ProgressDialog downloadDialog;
    private DownloadManager downloadManager;
    /**
     * Holds one DownloadManager id per file of the current download, filled in order as each file
     * is enqueued.
     */
    private long[] downloadIds;
    /**
     * Makes initAdsOnce do its work only once, whether onCreate or the consent callback calls it
     * first.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    /**
     * Position of the file now downloading, advanced by the polling thread. It is also read on the
     * UI thread by the dialog title and the cancel listener.
     */
    private int downloadIndex = 0;
    /**
     * Number of URLs in the current language's download entry. The polling thread stops once
     * downloadIndex reaches this count.
     */
    private int downloadCount = 0;

    /**
     * Shows the current Play services problem in a dialog. The continue button opens the Play
     * services store page for the missing and update-required states, and does nothing for the
     * other states.
     */
    private void showPlayServicesErrorDialog() {
        int status = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.getApplicationContext());

        String error;
        // Google Play services status codes
        switch (status) {
            case 1: // service missing
                error = getResources().getString(R.string.msg_service_missing);
                break;
            case 2: // version update required
                error = getResources().getString(R.string.msg_version_update_required);
                break;
            case 3: // service disabled
                error = getResources().getString(R.string.msg_service_disabled);
                break;
            case 9: // service invalid
                error = getResources().getString(R.string.msg_service_invalid);
                break;
            case 18: // service updating
                error = getResources().getString(R.string.msg_service_updating);
                break;
            // Any status not listed here leaves both the title and the message empty.
            default:
                error = "";
                break;
        }

        // Copied into a final local because the anonymous listener reads it later, when the button
        // is pressed.
        final int errorCode = status;

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(error).setIcon(R.drawable.on_main_2);
        builder.setPositiveButton(getResources().getString(R.string.button_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = null;
                switch (errorCode) {
                    case 1:
                        // The market scheme needs a store app to handle it. Without one,
                        // ActivityNotFoundException is thrown and the same page opens through the
                        // web URL instead.
                        try {
                            Uri marketUri = Uri.parse("market://details?id=" + "com.google.android.gms");
                            intent = new Intent(Intent.ACTION_VIEW, marketUri);
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + "com.google.android.gms")));
                        }
                        break;
                    // An update is handled the same way as a missing service, by sending the user
                    // to the same store page.
                    case 2:
                        try {
                            Uri marketUri = Uri.parse("market://details?id=" + "com.google.android.gms");
                            intent = new Intent(Intent.ACTION_VIEW, marketUri);
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + "com.google.android.gms")));
                        }
                        break;
                }
            }
        });
        // The negative button has an empty handler, so pressing it only closes the dialog.
        builder.setNegativeButton(getResources().getString(R.string.button_disconnect), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The same text appears both as the title and in the custom message view.
        builder.setView(createMessageView(error));
        Dialog messageDialog = builder.create();
        messageDialog.show();
    }

    /**
     * Does nothing when no ad is held. Because rewardAdPending is cleared before showing, an OCR
     * tap with zero points goes straight to the image-source dialog until loadRewardedAd delivers
     * another ad.
     */
    private void showRewardedAd() {
        if (rewardedAd == null) return;
        rewardAdPending = false;
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // The reference is cleared first because loadRewardedAd only sends a request while
                // rewardedAd is null. Clearing it lets the next ad load.
                rewardedAd = null;
                if (consentInfo.canRequestAds()) {
                    loadRewardedAd();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                // If the ad fails to show, it is dropped, and this callback makes no new load
                // request.
                rewardedAd = null;
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });
        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                // showRewardPoints writes the granted amount over the stored balance.
                int rewardAmount = rewardItem.getAmount();

                // Call show reward point
                showRewardPoints(rewardAmount);
            }
        });
    }

    /**
     * Does nothing if the watcher service is already running. On Android M and later it needs
     * overlay permission first; without it, the overlay settings screen opens with request code
     * 2084, and onActivityResult calls this method again when the user returns.
     */
    private void startWatcherService() {
        if (!isWatcherServiceRunning()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 2084);
                    return;
                }
            }
            Intent intent = new Intent(this, CBTranslatorWatcherService.class);
            // Before Android O the service is started as a plain service. From O onward it is
            // started as a foreground service, which must post its notification promptly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(intent);
            } else {
                startForegroundService(intent);
            }
        }
    }

    /**
     * Starts the camera with request code 1888 and tells it where to save the picture.
     * onActivityResult then passes imageUri to the cropper.
     */
    private void takePhoto() {
        // From Android N onward, a file in the app cache is shared through FileProvider, because
        // file URIs given to other apps are refused on those versions. Older versions pass a plain
        // file URI in the external cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File photoFile = createTempImageFile(this);
            // A null file means createTempImageFile failed, and no camera is started.
            if (photoFile != null) {
                Intent pictureIntent = createImageCaptureIntent(this, photoFile);
                startActivityForResult(pictureIntent, 1888);
            }
        } else {
            try {
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                File photo = createExternalTempFile();
                if (photo != null) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "Cache OCR snapshot");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "Language translator OCR recognizer");
                    // imageUri first holds the MediaStore row inserted here. The assignment inside
                    // putExtra then replaces it with the file's URI, which is where the camera
                    // writes the picture and where the cropper later reads it.
                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri = Uri.fromFile(photo));
                    startActivityForResult(cameraIntent, 1888);
                }
            } catch (ActivityNotFoundException ex) {
                // With no camera app installed, the exception is logged and no activity starts.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the gallery picker with request code 1889, and ignores a missing picker app. The
     * chosen URI comes back in onActivityResult and goes to the cropper.
     */
    private void pickImage() {
        try {
            Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, externalUri);
            startActivityForResult(photoPickerIntent, 1889);
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * The service is stopped on every version, but its notification is cancelled by id here only
     * before Android O.
     */
    private void stopWatcherService() {
        Intent intent = new Intent(this, CBTranslatorWatcherService.class);
        stopService(intent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            cancelNotification(this, CBTranslatorWatcherService.NOTIFICATION_ID);
        }
    }

    /**
     * Moves the current translation into the source box and translates it
     * with the current pair. It does nothing when no translation is shown.
     */
    private void translateOutputAsInput() {
        // Example with codes en and fr: while en→fr shows bonjour, a swap makes the pair fr→en, so
        // bonjour moves into the source box and is sent with sl=fr and tl=en.
        if (this.translatedText != null && !"".equals(this.translatedText.getText().toString())) {
            //the original text
            this.sourceText.setText(translatedText.getText());
            // When offline, no request is sent, but the source box still keeps the copied text.
            if (!this.isNetworkAvailable(this)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_interner_not_found),
                        Toast.LENGTH_LONG).show();
            } else if (!"".equals(this.sourceText.getText().toString())) {
                //the translation task
                this.new TranslateTask()
                        .execute(new String[]{
                                this.sourceText.getText().toString(),
                                this.fromLanguageCode,
                                this.toLanguageCode});
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_please_input_text),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Exchanges the pair, updates the labels and OCR availability, saves the pair, and then
     * retranslates the current output in the new direction.
     */
    private void swapLanguages() {
        // Spins the swap button once around its center over 700 ms.
        Animation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(700);
        this.swapButton.startAnimation(rotateAnim);
        //slide the language labels out and in while the languages are swapped
        Animation slideUpIn = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_up_in);
        Animation slideUpOut = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_up_out);
        Animation slideDownIn = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_down_in);
        Animation slideDownOut = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_down_out);
        this.fromLanguageLabel.startAnimation(slideUpOut);
        this.fromLanguageLabel.startAnimation(slideUpIn);
        this.toLanguageLabel.startAnimation(slideDownOut);
        this.toLanguageLabel.startAnimation(slideDownIn);
        //change the source and target language codes
        String tempLanguage = this.toLanguageCode;
        this.toLanguageCode = this.fromLanguageCode;
        this.fromLanguageCode = tempLanguage;
        //updating the language labels
        int fromIndex = Arrays.asList(this.languageCodes).indexOf(this.fromLanguageCode);
        int toIndex = Arrays.asList(this.languageCodes).indexOf(this.toLanguageCode);
        if (fromIndex >= 0 && fromIndex < this.languageNames.length)
            this.fromLanguageLabel.setText(this.languageNames[fromIndex]);
        if (toIndex >= 0 && toIndex < this.languageNames.length)
            this.toLanguageLabel.setText(this.languageNames[toIndex]);
        // Check if language support recognize
        if (!isTextRecognizerLanguage()) {
            if (this.ocrManager.hasLanguageData(this.fromLanguageCode)) {
                this.ocrButton.setVisibility(View.VISIBLE);
                // Data already on the device is loaded into the OCR engine in the background, so
                // the engine is ready when a photo arrives.
                this.new OcrLoadTask().execute(new String[]{this.fromLanguageCode});
            } else if (isOcrLanguage(this.fromLanguageCode))
                this.ocrButton.setVisibility(View.VISIBLE);
            else {
                this.ocrButton.setVisibility(View.GONE);
            }
        } else {
            this.ocrButton.setVisibility(View.VISIBLE);
        }
        //auto re-run if new languages
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("FROM_LANGUAGE", this.fromLanguageCode);
        editor.putString("TO_LANGUAGE", this.toLanguageCode);
        editor.apply();
        // Runs last so that the request uses the codes after the swap.
        this.translateOutputAsInput();
    }

    /**
     * Writes rewardAmount as the new balance rather than adding it, so earning 10 while holding 3
     * leaves 10, and then reports it in a dialog. OcrImageTask later takes one point per run.
     */
    private void showRewardPoints(int rewardAmount) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt("preference_rewarded_point_key", rewardAmount);
        editor.apply();
        //show a dialog to notify users the point added
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm");
        builder.setMessage("You have earned " + rewardAmount + " points! It cost 1 point per usage. Thank you for your support!!!");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog rewardDialog = builder.create();
        rewardDialog.show();
    }

    /**
     * Removes the posted notification with the given id through NotificationManager.
     */
    private void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Creates the tessdata folder under OcrManager.dataPath, along with any missing parent
     * folders, before OCR data is downloaded or loaded. An existing folder is left as it is.
     */
    private void createOcrDataDirectory() {
        File desFile = new File(OcrManager.dataPath + "/tessdata");
        if (!desFile.exists()) {
            desFile.mkdirs();
        }
    }

    /**
     * Checks the current source code, not a parameter. True means OCR uses the Play services
     * recognizer rather than OcrManager.
     */
    private boolean isTextRecognizerLanguage() {
        return Arrays.asList(this.textRecognizerLanguages).indexOf(fromLanguageCode) != -1;
    }

    /**
     * Grants a fixed 5-point balance at most once per 24-hour window, measured from the last
     * grant, and shows a dialog when it does.
     */
    private void grantDailyReward(SharedPreferences preferences) {
        // A missing timestamp reads as 0, so the first launch qualifies.
        long prevTime = preferences.getLong("preference_last_update_rewarded_per_day_key", 0);
        long nowTime = System.currentTimeMillis();
        long ONE_DAY = 24 * 60 * 60 * 1000; // 24h
        // Strictly more than 86,400,000 ms must have passed. A grant at 09:00 allows the next one
        // only after 09:00 the following day.
        if (nowTime - prevTime > ONE_DAY) {
            SharedPreferences.Editor editor = preferences.edit();
            // Sets the balance to 5 rather than adding 5, and starts the next window from now.
            editor.putInt("preference_rewarded_point_key", 5);
            editor.putLong("preference_last_update_rewarded_per_day_key", nowTime);
            editor.apply();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirm");
            builder.setMessage("You have earned 5 points for first opening in day!");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog rewardDialog = builder.create();
            rewardDialog.show();
        }
    }

    /**
     * Both vibrate and silent count as silent, so the speaker buttons show a toast instead of
     * speaking. Normal mode and any mode not listed return false.
     */
    private boolean isSilentMode() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                return false;
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                return true;
        }
        return false;
    }

    /**
     * Inflates the custom_message layout and fills its alertMessage view. The result is used as
     * the body of the Play services dialog.
     */
    private View createMessageView(String message) {

        View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.custom_message, null);
        TextView alertMessage = view.findViewById(R.id.alertMessage);
        alertMessage.setText(message);
        return view;
    }

    /**
     * Downloads the OCR files for position index of ocrLanguages, one file at a time. Each URL in
     * the comma-separated entry is enqueued with DownloadManager, and a background thread polls
     * its status every 200 ms. On success, the thread copies the file into tessdata under the name
     * at the same position of ocrDataFileNames, then enqueues the next URL.
     */
    private void downloadOcrData(int index) {
        this.downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Position in languageCodes, used only to put the language's display name in the request
        // and dialog titles.
        int languageIndex = Arrays.asList(languageCodes).indexOf(fromLanguageCode);
        // An entry of u1,u2 gives downloadCount 2, downloadIndex 0 and a two-slot downloadIds
        // array. Only u1 is enqueued here.
        String[] urls = ocrDownloadUrls[index].split(",");
        downloadCount = urls.length;
        downloadIndex = 0;
        downloadIds = new long[downloadCount];
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urls[downloadIndex]));
        request.setTitle("OCR data for " + languageNames[languageIndex]);
        downloadIds[downloadIndex] = downloadManager.enqueue(request);

        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMax(100);
        downloadDialog.setMessage("Downloading....");
        downloadDialog.setTitle("Download OCR data for " + languageNames[languageIndex] + " " + (downloadIndex + 1) + "/" + downloadCount);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // cancel progress dialog on back key press
        downloadDialog.setCancelable(true);
        // Make sure the progress dialog is not indeterminate (the default)
        downloadDialog.setIndeterminate(false);
        // closing the dialog will cancel the download in progress
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Cancelling removes the current file, read through downloadIndex at the moment of
            // cancel. Files already copied stay in tessdata.
            public void onCancel(DialogInterface dialog) {
                downloadManager.remove(downloadIds[downloadIndex]);
            }
        });
        downloadDialog.show();

        // From here on the polling thread advances downloadIndex. It reaches the UI through
        // runOnUiThread to build new dialogs and through handler to post progress.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Polling stops with the return after the last file succeeds or any file fails;
                    // an exception thrown inside the loop also ends it.
                    while (true) {
                        Thread.sleep(200);
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadIds[downloadIndex]);
                        Cursor cursor = downloadManager.query(query);
                        cursor.moveToFirst();
                        int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int dlStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // A failed download never succeeds, so polling ends with the dialog.
                        if (dlStatus == DownloadManager.STATUS_FAILED) {
                            cursor.close();
                            downloadDialog.dismiss();
                            return;
                        }
                        // On success the current dialog is closed, the row is queried again to
                        // read its local URI, and the file is copied out of the download location.
                        if (dlStatus == DownloadManager.STATUS_SUCCESSFUL) {
                            downloadDialog.dismiss();
                            DownloadManager.Query query_done = new DownloadManager.Query();
                            query_done.setFilterById(downloadIds[downloadIndex]);
                            Cursor downloaded = downloadManager.query(query_done);
                            if (downloaded.moveToFirst() && (DownloadManager.STATUS_SUCCESSFUL == downloaded.getInt(downloaded.getColumnIndex(DownloadManager.COLUMN_STATUS)))) {
                                //copy the downloaded file into the tessdata folder
                                String filepath = downloaded.getString(downloaded.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                String desPath = OcrManager.dataPath;
                                File desFile = new File(desPath + "/tessdata/");
                                if (!desFile.exists()) {
                                    desFile.mkdirs();
                                }
                                try {
                                    //search index again
                                    int ocrLanguageIndex = Arrays.asList(ocrLanguages).indexOf(fromLanguageCode);
                                    String[] fileNames = ocrDataFileNames[ocrLanguageIndex].split(",");
                                    InputStream streamIn = getContentResolver().openInputStream(Uri.parse(filepath));
                                    OutputStream streamOut = new FileOutputStream((desPath + "/tessdata/" + fileNames[downloadIndex]));
                                    // Copies in 1 KB chunks until read returns -1. A copy failure
                                    // is logged, and the thread still moves on to the next file.
                                    byte[] buffer = new byte[1024];
                                    int byteCount;
                                    while ((byteCount = streamIn.read(buffer)) != -1) {
                                        streamOut.write(buffer, 0, byteCount);
                                    }
                                    streamIn.close();
                                    streamOut.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // launch OCR
                                if (ocrManager.hasLanguageData(fromLanguageCode))
                                    new OcrLoadTask().execute(new String[]{fromLanguageCode});
                            }
                            // OcrLoadTask has already been started at this point if
                            // hasLanguageData reported true after the copy. That can happen after
                            // any file, not only the last.
                            downloaded.close();
                            // The service is fetched again, and the URL list is split again from
                            // the same index, before the next file is enqueued.
                            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            final int nextLanguageIndex = Arrays.asList(languageCodes).indexOf(fromLanguageCode);
                            String[] nextUrls = ocrDownloadUrls[index].split(",");
                            // With two URLs, the first success moves downloadIndex to 1 and
                            // enqueues u2. The second success moves it to 2, which equals
                            // downloadCount, so the thread closes the cursor and returns.
                            downloadIndex++;
                            if (downloadIndex >= downloadCount) {
                                cursor.close();
                                return;
                            }
                            DownloadManager.Request nextRequest = new DownloadManager.Request(Uri.parse(nextUrls[downloadIndex]));
                            nextRequest.setTitle("OCR data for " + languageNames[nextLanguageIndex]);
                            downloadIds[downloadIndex] = downloadManager.enqueue(nextRequest);
                            // The next file's dialog is built on the UI thread, because views may
                            // only be created and shown there.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    downloadDialog = new ProgressDialog(MainActivity.this);
                                    downloadDialog.setMax(100);
                                    downloadDialog.setMessage("Downloading....");
                                    // The title shows the 1-based file position, for example 2/2
                                    // while the second of two files downloads.
                                    downloadDialog.setTitle("Download OCR data for " + languageNames[nextLanguageIndex] + " " + (downloadIndex + 1) + "/" + downloadCount);
                                    downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    // cancel progress dialog on back key press
                                    downloadDialog.setCancelable(true);
                                    downloadDialog.setOnCancelListener(dialog -> downloadManager.remove(downloadIds[downloadIndex]));
                                    // Make sure the progress dialog is not indeterminate (the default)
                                    downloadDialog.setIndeterminate(false);
                                    downloadDialog.show();
                                }
                            });
                        }
                        // Percent done in long arithmetic so the multiplication cannot overflow.
                        // For example, 512,000 of 2,048,000 bytes gives 25.
                        final int progress = (int) ((bytesDownloaded * 100L) / bytesTotal);
                        // Posted through the main-thread handler because the dialog may only be
                        // updated on the UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadDialog.setProgress(progress);
                            }
                        });
                        cursor.close();
                    }
                } catch (Exception e) {
                    // Any exception inside the loop, such as an interrupted sleep, is logged and
                    // ends polling.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Loads the banner into adView_1 with a default request. If the load fails, the banner is
     * hidden.
     */
    private void loadBannerAd() {
        /* Content Banner */

        Boolean.getBoolean(getString(R.string.ad_test_mode));

        // Called only from initAdsOnce, which has already initialized the SDK.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        this.adView = findViewById(R.id.adView_1);
        this.adView.loadAd(adRequest);
        this.adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // GONE removes the banner from the layout, so the other views take its space.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Builds the Play services text recognizer that OcrImageTask uses, so OCR depends on this call
     * in onCreate. When the recognizer is not operational, it checks for low storage. Registering
     * a null receiver for the sticky ACTION_DEVICE_STORAGE_LOW broadcast only returns the last
     * such intent, so a non-null result means storage is low.
     */
    private void checkStorageLow() {
        Context context = getApplicationContext();
        //first we create the text recognizer (must be created before running OCR code)
        this.textRecognizer = new com.google.android.gms.vision.text.TextRecognizer.Builder(context).build();
        //warn when the recognizer is not ready and the device storage is low
        if (!this.textRecognizer.isOperational() && registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)) != null)
            Toast.makeText(this, R.string.msg_storage_low, Toast.LENGTH_LONG).show();
    }

    /**
     * Creates the speech engine asynchronously. Only a successful init callback sets ttsReady, so
     * the speaker buttons stay inactive until then.
     */
    private void initTextToSpeech() {
        this.textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int initStatus) {
                // A failed init leaves ttsReady false until the next onResume creates another
                // engine.
                if (initStatus == TextToSpeech.SUCCESS) {
                    ttsReady = true;
                }
            }
        });
    }

    /**
     * Initializes the Mobile Ads SDK and starts loading the rewarded and banner ads. The
     * completion callback is empty, so both loads are issued right after initialize returns.
     */
    private void initAdsOnce() {
        if (adsInitialized.getAndSet(true)) return; // đã init rồi thì thôi
        // The SDK is initialized with this activity as its context, before the first ad request
        // below.
        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
            }
        });
        loadRewardedAd();
        loadBannerAd();
    }

    /**
     * True when downloadable OCR data is listed for the code, whether or not that data is already
     * on the device.
     */
    private boolean isOcrLanguage(String languageCode) {
        return Arrays.asList(this.ocrLanguages).indexOf(languageCode) != -1;
    }

    /**
     * Callback passed to gatherConsent. The form error argument is not examined; only the
     * resulting consent state is used.
     */
    private void onConsentUpdated(com.google.android.ump.FormError update) {
        // Bật quảng cáo khi người dùng cho phép
        if (consentInfo.canRequestAds()) {
            initAdsOnce();
        }

        // Rebuild menu để cập nhật trạng thái “Manage Privacy Options”.
        if (consentInfo.isPrivacyOptionsRequired()) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Loads the rewarded ad into rewardedAd. No request is made while one
     * is held, and adLoading is true while a request is outstanding.
     */
    private void loadRewardedAd() {
        if (rewardedAd == null) {
            adLoading = true;
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

            // The ad unit id comes from the ad_rewarded string resource. The result arrives in one
            // of the two callbacks below.
            com.google.android.gms.ads.rewarded.RewardedAd.load(this, getString(R.string.ad_rewarded), adRequest, new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Handle the error.
                    rewardedAd = null;
                    adLoading = false;
                }

                @Override
                public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd ad) {
                    onRewardedAdLoaded(ad);
                }

                public void onRewardedAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd ad) {
                    rewardedAd = ad;
                    // Setting rewardAdPending makes the OCR button's zero-point path show the
                    // watch-ad prompt.
                    rewardAdPending = true;
                    adLoading = false;
                }

            });
        }
    }

    /**
     * Asks whether to use the camera or the gallery. Each choice checks storage permission and
     * Play services before opening its source.
     */
    private void showImageSourceDialog() {
        final CharSequence[] options = {
                getResources().getString(R.string.choice_from_camera),
                getResources().getString(R.string.choice_from_gallery)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setIcon(R.drawable.on_main_2);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen row is identified by comparing its label with the string resources,
                // so the two labels must differ.
                if (options[which].equals(getResources().getString(R.string.choice_from_camera))) {
                    // Both paths require WRITE_EXTERNAL_STORAGE. Without it, the permission is
                    // requested with code 8 for the camera or 9 for the gallery, and
                    // onRequestPermissionsResult continues with takePhoto or pickImage once it is
                    // granted.
                    if (hasPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        int status = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
                        // Status 0 is the Play services success value. Any other status shows
                        // showPlayServicesErrorDialog instead of opening the image source.
                        if (status == 0)
                            takePhoto();
                        else
                            showPlayServicesErrorDialog();
                    } else {
                        requestStoragePermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 8);
                    }
                } else if (options[which].equals(getResources().getString(R.string.choice_from_gallery))) {
                    if (hasPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        int status = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
                        if (status == 0)
                            pickImage();
                        else
                            showPlayServicesErrorDialog();
                    } else {
                        requestStoragePermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 9);
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * Launches speech recognition in the current source language with a free-form model. The
     * result comes back under speechRequestCode.
     */
    private void startVoiceRecognition() {
        int index = 0;
        Intent speechRecognitionIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        speechRecognitionIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        index = Arrays.asList(this.languageCodes).indexOf(this.fromLanguageCode);
        // Only the part before the first hyphen is sent, so the code zh-CN requests zh.
        speechRecognitionIntent.putExtra("android.speech.extra.LANGUAGE", this.languageCodes[index].split("-")[0]);
        speechRecognitionIntent.putExtra("android.speech.extra.PROMPT", this.getString(R.string.voice_start));
        try {
            startActivityForResult(speechRecognitionIntent, speechRequestCode);
        } catch (ActivityNotFoundException ex) {
            // Check to see if the Market is available and load the vs page in the market
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.msg_getting_speech_recognition_library),
                    Toast.LENGTH_SHORT).show();
            // With no recognizer installed, the store page of the voice search app opens. If that
            // also fails, nothing more happens.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(voiceSearchUrl));
            try {
                startActivity(marketIntent);
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    /**
     * Writes the current pair under the same keys that onCreate and onResume read.
     */
    private void saveLanguagePreferences() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("FROM_LANGUAGE", this.fromLanguageCode);
        editor.putString("TO_LANGUAGE", this.toLanguageCode);
        editor.apply();
    }

    /**
     * The result arrives in onRequestPermissionsResult under the given request code.
     */
    public void requestStoragePermission(Activity activity, String permission, int requestCode) {
        androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Scans the running services for a class name matching CBTranslatorWatcherService.
     * startWatcherService uses this to avoid starting the service twice.
     */
    public boolean isWatcherServiceRunning() {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CBTranslatorWatcherService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * A network that is still connecting counts as available. No active network returns false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Compares the ContextCompat check result with PERMISSION_GRANTED.
     */
    public boolean hasPermission(Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Also stores the content URI in imageUri, which onActivityResult passes to the cropper. The
     * authority must match the FileProvider declared for the app, and the key output is the value
     * of MediaStore.EXTRA_OUTPUT.
     */
    public Intent createImageCaptureIntent(Context context, File photoFile) {
        Uri photoURI = FileProvider.getUriForFile(context, "com.ixlatra.alllanguagetranslator.fileprovider", photoFile);
        imageUri = photoURI;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra("output", imageUri);
        return takePictureIntent;
    }

    /**
     * Creates a uniquely named temp_*.jpg in cache/images, creating that folder first if needed.
     * Returns null when creation throws IOException.
     */
    public File createTempImageFile(Context context) {
        File photoFile = null;
        try {
            File storageDir = new File(context.getCacheDir(), "images/");
            if (!storageDir.exists())
                storageDir.mkdir();
            photoFile = File.createTempFile("temp_", ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photoFile;
    }

    /**
     * Reuses one fixed file, temp_.jpg, in the external cache, so each capture on older devices
     * overwrites the previous one. Returns null when the path is a directory or cannot be created.
     * An IOException is logged and the file is still returned.
     */
    public File createExternalTempFile() {
        File file = new File(getExternalCacheDir(), "temp_.jpg");
        if (file.exists()) {
            if (file.isDirectory())
                return null;
        } else
            try {
                if (!file.createNewFile())
                    return null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        return file;
    }

    /**
     * Dispatches on request code: 100 for speech, 1888 for camera, the cropper's own code, 1892
     * and 1893 for the two language pickers, 1889 for gallery, and 2084 for overlay permission.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == speechRequestCode) {
            //handle the speech recognition
            if (resultCode == RESULT_OK && data != null) {
                //the recognized text is in the first position :
                ArrayList<String> result = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                // Clearing first and then appending replaces any earlier text with only the top
                // recognition result.
                this.sourceText.setText("");
                this.sourceText.append(result.get(0));
            }
        } else if (requestCode == 1888) {
            // The captured photo goes to the cropper, whose result is handled below.
            if (resultCode == RESULT_OK)
                try {
                    // Camera and gallery images both go to the cropper with guidelines shown. Its
                    // result returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    com.theartofdev.edmodo.cropper.CropImage.activity(imageUri).setGuidelines(com.theartofdev.edmodo.cropper.CropImageView.Guidelines.ON).start(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } else if (requestCode == com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            //crop result
            CropImageView.CropResult result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The cropped image's URI is recognized in the background by OcrImageTask.
                new OcrImageTask().execute(resultUri);
            } else if (resultCode == com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // The crop error is only logged.
                result.getError().printStackTrace();
            }
        } else if (requestCode == 1892) {
            // The source picker returns the chosen code in EXTRA_SELECTED_LANGUAGE_CODE. The code
            // is saved and shown, and its OCR data is loaded when present.
            if (resultCode == RESULT_OK) {
                //storing the selected language code
                SharedPreferences.Editor editor = this.preferences.edit();
                this.fromLanguageCode = data.getStringExtra("EXTRA_SELECTED_LANGUAGE_CODE");
                editor.putString("FROM_LANGUAGE", this.fromLanguageCode);
                editor.apply();
                int fromIndex = Arrays.asList(this.languageCodes).indexOf(this.fromLanguageCode);
                this.fromLanguageLabel.setText(this.languageNames[fromIndex]);
                if (this.ocrManager.hasLanguageData(this.fromLanguageCode))
                    this.new OcrLoadTask().execute(new String[]{this.fromLanguageCode});
            }
        } else if (requestCode == 1893) {
            // The target picker result is saved and shown. The target language plays no part in
            // OCR, so nothing is loaded for it.
            if (resultCode == RESULT_OK) {
                SharedPreferences.Editor editor = this.preferences.edit();
                toLanguageCode = data.getStringExtra("EXTRA_SELECTED_LANGUAGE_CODE");
                editor.putString("TO_LANGUAGE", toLanguageCode);
                editor.apply();
                int toIndex = Arrays.asList(this.languageCodes).indexOf(this.toLanguageCode);
                this.toLanguageLabel.setText(this.languageNames[toIndex]);
            }
        } else if (requestCode == 1889) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                com.theartofdev.edmodo.cropper.CropImage.activity(uri).setGuidelines(com.theartofdev.edmodo.cropper.CropImageView.Guidelines.ON).start(this);
            }
        } else if (requestCode == 2084) {
            // On Android M and later, the service starts and the switch is saved only if overlay
            // permission was granted. Older versions need no such permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "Draw over other app permission not available. You can not use this translation service outside our application!!!!", Toast.LENGTH_SHORT).show();
                } else {
                    startWatcherService();
                    SharedPreferences.Editor editor = this.preferences.edit();
                    editor.putBoolean("preference_service_on_air_key", true);
                    editor.apply();
                }
            } else {
                startWatcherService();
                SharedPreferences.Editor editor = this.preferences.edit();
                editor.putBoolean("preference_service_on_air_key", true);
                editor.apply();
            }
            // Refreshes the drawer list after the service switch may have changed.
            navigationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Order matters here. Resources and preferences load first and views are bound. The pair is
     * then resolved from saved state, then from intent extras, then from stored preferences.
     * Listeners are wired after that, and consent and ads come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.createOcrDataDirectory();
        //retrieving languages and language codes
        ocrLanguages = getResources().getStringArray(R.array.ocr_languages);
        //download urls for OCR data
        ocrDownloadUrls = getResources().getStringArray(R.array.ocr_language_data);
        ocrDataFileNames = getResources().getStringArray(R.array.ocr_language_data_filename);
        // Each entry has the form name,code, so English,en gives the name English and the code en.
        String[] languageEntries = getResources().getStringArray(R.array.languages);
        this.languageNames = new String[languageEntries.length];
        this.languageCodes = new String[languageEntries.length];
        this.preferences = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        for (int i = 0; i < languageEntries.length; i++) {
            languageNames[i] = languageEntries[i].split(",")[0];
            languageCodes[i] = languageEntries[i].split(",")[1];
        }
        // Both codes start as the first listed code. Saved state, intent extras and stored
        // preferences may each replace them below.
        this.fromLanguageCode = this.languageCodes[0];
        this.toLanguageCode = this.fromLanguageCode;
        //the OCR manager
        this.ocrManager = new OcrManager(this);
        //accessing the views
        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.menuButton = findViewById(R.id.menu_button);
        //creating the recycler view
        this.recyclerView = findViewById(R.id.list);
        //two edit texts and the buttons
        this.sourceText = findViewById(R.id.original_text);
        this.translatedText = findViewById(R.id.translated_text);
        this.pasteButton = findViewById(R.id.paste_button);
        this.voiceButton = findViewById(R.id.voice_button);
        this.ocrButton = findViewById(R.id.photo_button);
        this.speakSourceButton = findViewById(R.id.speak_original);
        //the text clear buttons
        this.clearButton = findViewById(R.id.clear_button);
        this.copyButton = findViewById(R.id.copy_button);
        this.shareButton = findViewById(R.id.share_button);
        this.speakTargetButton = findViewById(R.id.speak_translated);
        this.translateButton = findViewById(R.id.translate_button);
        this.favoriteButton = findViewById(R.id.favorite_button);
        this.favoriteIcon = findViewById(R.id.favorite_icon);
        this.swapButton = findViewById(R.id.swap_languages_button);
        this.fromLanguageLabel = findViewById(R.id.original_language_label);
        this.toLanguageLabel = findViewById(R.id.translated_language_label);
        //change the font of the edit texts
        this.sourceText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.ttf"));
        this.translatedText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.ttf"));
        //array of recognized languages
        this.textRecognizerLanguages = getResources().getStringArray(R.array.text_recognizer_languages);
        //icon for more languages
        ImageView languageButton = findViewById(R.id.from_more_languages_button);
        // The button and the label on each side open the same picker with the current code.
        // Request 1892 is for the source side and 1893 for the target side.
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SelectLanguageActivity.class);
                intent.putExtra("EXTRA_SELECTED_LANGUAGE_CODE", MainActivity.this.fromLanguageCode);
                MainActivity.this.startActivityForResult(intent, 1892);
            }
        });
        this.fromLanguageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("TTMA_LOG", "First click");
                Intent intent = new Intent(MainActivity.this, SelectLanguageActivity.class);
                intent.putExtra("EXTRA_SELECTED_LANGUAGE_CODE", MainActivity.this.fromLanguageCode);
                MainActivity.this.startActivityForResult(intent, 1892);
            }
        });
        languageButton = findViewById(R.id.to_more_languages_button);
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SelectLanguageActivity.class);
                intent.putExtra("EXTRA_SELECTED_LANGUAGE_CODE", MainActivity.this.toLanguageCode);
                MainActivity.this.startActivityForResult(intent, 1893);
            }
        });
        this.toLanguageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SelectLanguageActivity.class);
                intent.putExtra("EXTRA_SELECTED_LANGUAGE_CODE", MainActivity.this.toLanguageCode);
                MainActivity.this.startActivityForResult(intent, 1893);
            }
        });
        //the history database creator
        this.historyDatabase = new TranslatorDatabase(this);
        // On recreation, the saved pair, the result-button visibility, the photo URI and both
        // texts come back. Intent extras or non-empty stored preferences may still replace the
        // pair below.
        if (savedInstanceState != null) {
            //extract the values
            this.fromLanguageCode = savedInstanceState.getString("FROM_LANGUAGE");
            this.toLanguageCode = savedInstanceState.getString("TO_LANGUAGE");
            int fromIndex = Arrays.asList(this.languageCodes).indexOf(this.fromLanguageCode);
            int toIndex = Arrays.asList(this.languageCodes).indexOf(this.toLanguageCode);
            this.fromLanguageLabel.setText(this.languageNames[fromIndex]);
            this.toLanguageLabel.setText(this.languageNames[toIndex]);
            //restore the visibility of the result buttons
            if (savedInstanceState.getInt("IMG_COPY") == View.GONE)
                this.copyButton.setVisibility(View.GONE);
            else
                this.copyButton.setVisibility(View.VISIBLE);
            // For each of the four result buttons, any saved visibility other than GONE, including
            // INVISIBLE, comes back as VISIBLE.
            if (savedInstanceState.getInt("IMG_SHARE") == View.GONE)
                this.shareButton.setVisibility(View.GONE);
            else
                this.shareButton.setVisibility(View.VISIBLE);
            if (savedInstanceState.getInt("IMG_FAVORITE") == View.GONE)
                this.favoriteButton.setVisibility(View.GONE);
            else
                this.favoriteButton.setVisibility(View.VISIBLE);
            if (savedInstanceState.getInt("IMG_SPEAK_RESULT") == View.GONE)
                this.speakTargetButton.setVisibility(View.GONE);
            else
                this.speakTargetButton.setVisibility(View.VISIBLE);
            //retrieve the original text and the translated text
            this.imageUri = savedInstanceState.getParcelable("URI_STATE");
            // The photo URI was restored just above so that a camera result reaching a recreated
            // activity still finds its file. The source text is rebuilt by clearing and appending.
            this.sourceText.setText("");
            this.sourceText.append(savedInstanceState.getString("FROM_TEXT"));
            this.translatedText.setText(savedInstanceState.getString("TO_TEXT"));
        }
        //if the activity started from another
        Bundle bundle = getIntent().getExtras();
        // When the activity is started with extras, they can set the pair and prefill either box.
        if (bundle != null) {
            //saving the language selections before drawing the screen
            SharedPreferences.Editor editor = this.preferences.edit();
            // Each language extra that is present is also written to preferences, so the
            // stored-preference step below keeps it instead of overriding it.
            if (bundle.getString("FROM_LANGUAGE") != null) {
                this.fromLanguageCode = bundle.getString("FROM_LANGUAGE");
                editor.putString("FROM_LANGUAGE", this.fromLanguageCode);
                editor.apply();
            }
            if (bundle.getString("TO_LANGUAGE") != null) {
                this.toLanguageCode = bundle.getString("TO_LANGUAGE");
                editor.putString("TO_LANGUAGE", this.toLanguageCode);
                editor.apply();
            }
            // An INPUT_TEXT extra shows the source-side buttons and hides paste. A TRANSLATE_TEXT
            // extra shows the four result buttons.
            if (bundle.getString("INPUT_TEXT") != null) {
                this.sourceText.setText(bundle.getString("INPUT_TEXT"));
                this.clearButton.setVisibility(View.VISIBLE);
                this.voiceButton.setVisibility(View.VISIBLE);
                this.speakSourceButton.setVisibility(View.VISIBLE);
                this.pasteButton.setVisibility(View.GONE);
            }
            if (bundle.getString("TRANSLATE_TEXT") != null) {
                this.translatedText.setText(bundle.getString("TRANSLATE_TEXT"));
                this.copyButton.setVisibility(View.VISIBLE);
                this.shareButton.setVisibility(View.VISIBLE);
                this.favoriteButton.setVisibility(View.VISIBLE);
                this.speakTargetButton.setVisibility(View.VISIBLE);
            }
            int fromIndex = Arrays.asList(this.languageCodes).indexOf(this.fromLanguageCode);
            int toIndex = Arrays.asList(this.languageCodes).indexOf(this.toLanguageCode);
            if (fromIndex >= 0 && fromIndex < this.languageNames.length)
                this.fromLanguageLabel.setText(this.languageNames[fromIndex]);
            if (toIndex >= 0 && toIndex < this.languageNames.length)
                this.toLanguageLabel.setText(this.languageNames[toIndex]);
        }
        //audit daily rewarded points 5 points
        grantDailyReward(this.preferences);
        // reading service on air from settings -- turning the watcher service on air
        if (this.preferences.getBoolean("preference_service_on_air_key", false)) {
            // The stored switch decides on every launch whether the watcher service is started or
            // stopped.
            startWatcherService();
        } else {
            stopWatcherService();
        }

        //getting the last language preferences
        if (this.preferences.getString("FROM_LANGUAGE", null) != null &&
                !"".equals(this.preferences.getString("FROM_LANGUAGE", "").trim())) {
            // A non-blank stored code wins over the defaults and over saved state. For example,
            // saved state fr with a stored FROM_LANGUAGE of en leaves en.
            this.fromLanguageCode = this.preferences.getString("FROM_LANGUAGE", this.fromLanguageCode);
        }
        if (this.preferences.getString("TO_LANGUAGE", null) != null &&
                !"".equals(this.preferences.getString("TO_LANGUAGE", "").trim())) {
            this.toLanguageCode = this.preferences.getString("TO_LANGUAGE", this.toLanguageCode);
        }
        int fromIndex = Arrays.asList(this.languageCodes).indexOf(this.fromLanguageCode);
        int toIndex = Arrays.asList(this.languageCodes).indexOf(this.toLanguageCode);
        if (fromIndex >= 0 && fromIndex < this.languageNames.length)
            this.fromLanguageLabel.setText(this.languageNames[fromIndex]);
        if (toIndex >= 0 && toIndex < this.languageNames.length)
            this.toLanguageLabel.setText(this.languageNames[toIndex]);
        //last, but not least: begin the OCR task
        if (this.ocrManager.hasLanguageData(this.fromLanguageCode))
            this.new OcrLoadTask().execute(new String[]{this.fromLanguageCode});
        //see if the recent languages store is initialized properly
        if ("".equals(preferences.getString("preference_recent_languages_key", ""))) {
            // Seeded only when the recent list is empty: one code when both sides match, otherwise
            // from,to, for example en,fr.
            String recentLanguagesKey = "";
            if (this.fromLanguageCode.equals(this.toLanguageCode)) {
                recentLanguagesKey = this.fromLanguageCode;
            } else {
                recentLanguagesKey = this.fromLanguageCode + "," + this.toLanguageCode;
            }
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString("preference_recent_languages_key", recentLanguagesKey);
            editor.apply();
        }
        //creating the progress bar where it is
        this.progressBar = findViewById(R.id.progress_circular);

        //retrieving the saved text size ; if the user has not set such a value, use the default
        float height = getResources().getDimension(R.dimen.text_size) / getResources().getDisplayMetrics().scaledDensity;

        // Dimension px divided by scaledDensity gives sp, for example 48 px at 3.0 gives 16.
        int textSize = this.preferences.getInt("preference_textsize_key", (int) height);
        // onResume applies the same size again, so a value changed in settings takes effect on
        // return.
        this.sourceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        this.translatedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        //creating the layout manager
        this.layoutManager = new LinearLayoutManager(this);
        //the array of titles and icon resources
        String[] TITLES = new String[]{
                getResources().getString(R.string.title_settings),
                "Divider", //divider
                getResources().getString(R.string.menu_item_history_button_title),
                getResources().getString(R.string.menu_item_favorite_button_title),
                getResources().getString(R.string.menu_item_recent_button_title),
                "Divider", //divider
                getResources().getString(R.string.title_privacy_label),
                getResources().getString(R.string.title_rate_button),
                "Divider", //divider
                getResources().getString(R.string.title_exit_button)
        };
        // TITLES and ICONS both have ten entries. Divider strings and zero icons mark rows that
        // are not items, and the header's title, subtitle and icon are passed separately.
        int[] ICONS = {
                0, //header
                0, //divider
                R.drawable.h_to_favorites_button,
                R.drawable.h_to_recents_button,
                R.drawable.h_privacy_button,
                0, //divider
                R.drawable.h_rate_button,
                R.drawable.h_exit_button,
                0, //divider
                0
        };
        String headerTitle = getResources().getString(R.string.app_name);
        String headerSubtitle = getResources().getString(R.string.app_version);
        int headerIcon = R.drawable.app_icon_transparent;
        //the adapter connecting the data to the recyclerview
        this.navigationAdapter = new SettingsAdapter(this, TITLES, ICONS, headerTitle, headerSubtitle, headerIcon);
        //setting it up
        this.recyclerView.setAdapter(this.navigationAdapter);
        this.recyclerView.setLayoutManager(this.layoutManager);
        //tapping the swap button
        this.swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.swapLanguages();
            }
        });
        //tapping the menu button
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        //toggling the buttons when the source text changes
        this.sourceText.addTextChangedListener(new TextWatcher() {
            // An empty box hides clear and speak, and offers paste when the clipboard has content.
            // Any text shows clear and speak and hides paste.
            public void afterTextChanged(Editable editable) {
                if ("".equals(editable.toString())) {
                    //empty source text
                    MainActivity.this.clearButton.setVisibility(View.GONE);
                    MainActivity.this.speakSourceButton.setVisibility(View.GONE);
                    // Paste is offered only when the clipboard currently holds at least one item.
                    if (MainActivity.this.clipboardManager != null
                            && MainActivity.this.clipboardManager.getPrimaryClip() != null
                            && MainActivity.this.clipboardManager.getPrimaryClip().getItemCount() != 0)
                        MainActivity.this.pasteButton.setVisibility(View.VISIBLE);
                } else {
                    //the source text is not empty
                    MainActivity.this.clearButton.setVisibility(View.VISIBLE);
                    MainActivity.this.speakSourceButton.setVisibility(View.VISIBLE);
                    MainActivity.this.pasteButton.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Empties both boxes and returns every button to its empty-text state. Voice stays
        // visible, and paste reappears if the clipboard has items.
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clear_button) {
                Animation scaleAnim = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scaleAnim.setDuration(200L);
                MainActivity.this.clearButton.startAnimation(scaleAnim);
                MainActivity.this.sourceText.setText("");
                MainActivity.this.translatedText.setText("");
                MainActivity.this.clearButton.setVisibility(View.GONE);
                MainActivity.this.voiceButton.setVisibility(View.VISIBLE);
                MainActivity.this.speakSourceButton.setVisibility(View.GONE);
                MainActivity.this.copyButton.setVisibility(View.GONE);
                MainActivity.this.shareButton.setVisibility(View.GONE);
                MainActivity.this.favoriteButton.setVisibility(View.GONE);
                MainActivity.this.speakTargetButton.setVisibility(View.GONE);
                if (MainActivity.this.clipboardManager != null
                        && MainActivity.this.clipboardManager.getPrimaryClip() != null
                        && MainActivity.this.clipboardManager.getPrimaryClip().getItemCount() != 0)
                    MainActivity.this.pasteButton.setVisibility(View.VISIBLE);
            }
        });

        //the clipboard manager
        this.clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        //initial display paste button if the text source box is empty and the clipboard has items
        if (this.sourceText != null && this.sourceText.getText() != null && "".equals(this.sourceText.getText().toString())) {
            // The watcher only reacts to later changes, so the paste button's first state is set
            // here. Text restored earlier in onCreate did not pass through the watcher.
            if (this.clipboardManager != null
                    && this.clipboardManager.getPrimaryClip() != null
                    && this.clipboardManager.getPrimaryClip().getItemCount() != 0)
                this.pasteButton.setVisibility(View.VISIBLE);
        }
        //on pressed Paste button
        this.pasteButton.setOnClickListener(new View.OnClickListener() {
            // Reads every item of the primary clip, replaces the source text with them, switches
            // the source-side buttons, and translates at once when online.
            @Override
            public void onClick(View view) {
                Animation scaleAnim = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scaleAnim.setDuration(200L);
                MainActivity.this.pasteButton.startAnimation(scaleAnim);
                StringBuilder str = new StringBuilder();
                // All clip items are concatenated with no separator.
                // Items without text, such as a URI or an intent, add nothing.
                for (int i = 0; i < MainActivity.this.clipboardManager.getPrimaryClip().getItemCount(); i++) {
                    CharSequence itemText = MainActivity.this.clipboardManager.getPrimaryClip().getItemAt(i).getText();
                    if (itemText != null) str.append(itemText);
                }
                //set the clipboard text to the source text
                MainActivity.this.sourceText.setText("");
                MainActivity.this.sourceText.append(str.toString());
                MainActivity.this.pasteButton.setVisibility(View.GONE);
                MainActivity.this.voiceButton.setVisibility(View.VISIBLE);
                MainActivity.this.clearButton.setVisibility(View.VISIBLE);
                MainActivity.this.speakSourceButton.setVisibility(View.VISIBLE);
                //auto run
                if (!isNetworkAvailable(MainActivity.this)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_interner_not_found),
                            Toast.LENGTH_LONG).show();
                    // When offline, the pasted text stays in the box but no request is sent.
                    return;
                }
                MainActivity.this.new TranslateTask()
                        .execute(new String[]{
                                MainActivity.this.sourceText.getText().toString(),
                                MainActivity.this.fromLanguageCode,
                                MainActivity.this.toLanguageCode});
            }
        });
        //on pressing the translate button
        this.translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A request is sent only when online and when the source box is non-empty. Each
                // failed condition shows its own toast.
                Animation fadeIn = AnimationUtils.loadAnimation(MainActivity.this.getApplicationContext(), android.R.anim.fade_in);
                MainActivity.this.translateButton.startAnimation(fadeIn);
                if (!isNetworkAvailable(MainActivity.this)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_interner_not_found),
                            Toast.LENGTH_LONG).show();
                } else if (!"".equals(MainActivity.this.sourceText.getText().toString())) {
                    //the translate task
                    MainActivity.this.new TranslateTask()
                            .execute(new String[]{
                                    MainActivity.this.sourceText.getText().toString(),
                                    MainActivity.this.fromLanguageCode,
                                    MainActivity.this.toLanguageCode});
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_please_input_text),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        //on tapping voice button
        this.voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View voice_button) {
                Animation scaleAnim = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scaleAnim.setDuration(200L);
                MainActivity.this.voiceButton.startAnimation(scaleAnim);
                MainActivity.this.startVoiceRecognition();
            }
        });
        //on pressing ocr photobutton
        this.ocrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View photo_button) {
                Animation scaleAnim = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scaleAnim.setDuration(200L);
                MainActivity.this.ocrButton.startAnimation(scaleAnim);
                AlertDialog.Builder builder = null;
                // OCR is usable when the recognizer handles the source language or its downloaded
                // data is present.
                if (isTextRecognizerLanguage() || MainActivity.this.ocrManager.hasLanguageData(MainActivity.this.fromLanguageCode)) {
                    boolean hasReward = MainActivity.this.preferences.getInt("preference_rewarded_point_key", 0) > 0;
                    // Balance 2 opens the dialog. Balance 0 with no ad loaded also opens it.
                    // Balance 0 with an ad loaded offers the ad, and showRewardedAd then sets the
                    // balance.
                    if (hasReward || !rewardAdPending) MainActivity.this.showImageSourceDialog();
                    else {
                        builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("Confirm");
                        builder.setMessage("You don't have enough points to use this feature. Please see our ads to earn points. Wanna see it?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showRewardedAd();
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                                dialog.dismiss();
                            }
                        });
                        Dialog optionDialog = builder.create();
                        optionDialog.show();
                    }
                } else {
                    // Without usable data, a code that is not in ocrLanguages gets a toast, and a
                    // listed code is offered a download.
                    int index = Arrays.asList(ocrLanguages).indexOf(MainActivity.this.fromLanguageCode);
                    if (index == -1) {
                        Toast.makeText(MainActivity.this, "This language is not supported OCR yet. We will support it for the future. Sorry for your inconvenience.!!!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        builder = new AlertDialog.Builder(MainActivity.this);
                        final int ocrIndex = index;
                        builder.setTitle("Confirm");
                        builder.setMessage("Wanna download optical character recognition data for this language?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // On Android M and later without storage permission, the request
                                // goes out with code 6869, and onRequestPermissionsResult
                                // recomputes the same index and downloads. Otherwise the download
                                // starts now.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6869);
                                } else {
                                    downloadOcrData(ocrIndex);
                                }
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                                dialog.dismiss();
                            }
                        });
                        Dialog ocrDialog = builder.create();
                        ocrDialog.show();
                    }
                }
            }
        });
        //on pressing the source speaker
        this.speakSourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View speak_original) {
                Animation scaleAnim = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scaleAnim.setDuration(200L);
                MainActivity.this.speakSourceButton.startAnimation(scaleAnim);
                // Nothing is spoken when the box is empty or before the engine has initialized.
                if (!"".equals(MainActivity.this.sourceText.getText().toString()) && ttsReady) {
                    int langResult = TextToSpeech.LANG_AVAILABLE;
                    Locale fromLocale = null;
                    // A dialect row from the history database takes priority and is split on
                    // underscore, so en_US gives Locale en, US. Otherwise the app code is split on
                    // hyphen, so zh-CN gives zh, CN, and a code without a hyphen becomes a
                    // language-only locale.
                    Dialect fromDialect = historyDatabase.findDialect(fromLanguageCode);
                    if (fromDialect == null) {
                        if (fromLanguageCode.contains("-"))
                            fromLocale = new Locale(fromLanguageCode.split("-")[0], fromLanguageCode.split("-")[1]);
                        else
                            fromLocale = new Locale(fromLanguageCode);
                    } else {
                        if (fromDialect.getLanguageCode().split("_").length == 1) {
                            fromLocale = new Locale(fromDialect.getLanguageCode().split("_")[0]);
                        } else {
                            fromLocale = new Locale(fromDialect.getLanguageCode().split("_")[0], fromDialect.getLanguageCode().split("_")[1]);
                        }
                    }
                    // Missing data or an unsupported language shows a toast and opens the engine's
                    // data installer. A missing installer is ignored.
                    if ((langResult = textToSpeech.isLanguageAvailable(fromLocale)) == TextToSpeech.LANG_MISSING_DATA
                            || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_tts_language_not_available), Toast.LENGTH_LONG).show();
                        Intent installIntent = new Intent();
                        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        try {
                            startActivity(installIntent);
                        } catch (Exception e) {
                        }
                    } else {
                        // The speech rate defaults to 1.0, normal speed, when it has not been set.
                        float savedSpeechRate = MainActivity.this.preferences.getFloat("preference_speech_rate", 1.0F);
                        MainActivity.this.textToSpeech.setLanguage(fromLocale);
                        textToSpeech.setSpeechRate(savedSpeechRate);
                        if (isSilentMode()) {
                            Toast.makeText(MainActivity.this, getString(R.string.msg_sound_off_released), Toast.LENGTH_SHORT).show();
                        } else {
                            // QUEUE_FLUSH drops anything still being spoken. Lollipop and later
                            // use the four-argument speak; older versions use the three-argument
                            // form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                MainActivity.this.textToSpeech.speak(MainActivity.this.sourceText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null, null);
                            } else {
                                MainActivity.this.textToSpeech.speak(MainActivity.this.sourceText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                    }
                }
            }
        });
        //on pressing the translation speaker
        this.speakTargetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View speak_translated) {
                Animation scaleAnim = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scaleAnim.setDuration(200L);
                MainActivity.this.speakTargetButton.startAnimation(scaleAnim);
                // Mirrors the source speaker, but reads the result box and resolves the locale
                // from toLanguageCode.
                if (!"".equals(MainActivity.this.translatedText.getText().toString()) && ttsReady) {
                    int langResult = TextToSpeech.LANG_AVAILABLE;
                    Locale toLang = null;
                    // The target dialect lookup and code splitting follow the same rules as the
                    // source side above.
                    Dialect toDialect = historyDatabase.findDialect(toLanguageCode);
                    if (toDialect == null) {
                        if (toLanguageCode.contains("-"))
                            toLang = new Locale(toLanguageCode.split("-")[0], toLanguageCode.split("-")[1]);
                        else
                            toLang = new Locale(toLanguageCode);
                    } else {
                        if (toDialect.getLanguageCode().split("_").length == 1) {
                            toLang = new Locale(toDialect.getLanguageCode().split("_")[0]);
                        } else {
                            toLang = new Locale(toDialect.getLanguageCode().split("_")[0], toDialect.getLanguageCode().split("_")[1]);
                        }
                    }
                    if ((langResult = textToSpeech.isLanguageAvailable(toLang)) == TextToSpeech.LANG_MISSING_DATA
                            || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_tts_language_not_available), Toast.LENGTH_LONG).show();
                        Intent installIntent = new Intent();
                        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        try {
                            startActivity(installIntent);
                        } catch (Exception e) {
                        }
                    } else {
                        float savedSpeechRate = MainActivity.this.preferences.getFloat("preference_speech_rate", 1.0F);
                        MainActivity.this.textToSpeech.setLanguage(toLang);
                        textToSpeech.setSpeechRate(savedSpeechRate);
                        if (isSilentMode()) {
                            Toast.makeText(MainActivity.this, getString(R.string.msg_sound_off_released), Toast.LENGTH_SHORT).show();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                MainActivity.this.textToSpeech.speak(MainActivity.this.translatedText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null, null);
                            } else {
                                MainActivity.this.textToSpeech.speak(MainActivity.this.translatedText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                    }
                }
            }
        });
        //on clicking copy icon
        this.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation scaleAnim = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scaleAnim.setDuration(200L);
                MainActivity.this.copyButton.startAnimation(scaleAnim);
                // The active flag is written with commit, synchronously, before the translation
                // goes to the clipboard. An empty result box copies nothing.
                if (!"".equals(MainActivity.this.translatedText.getText().toString())) {
                    //mark the activity as active
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("preference_active", true);
                    editor.commit();
                    //set text to clipboard Manager to save data
                    ClipData clip = ClipData.newPlainText("TRANSLATE_RESULT", MainActivity.this.translatedText.getText().toString());
                    MainActivity.this.clipboardManager.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_copy_compelete), Toast.LENGTH_LONG).show();
                }
            }
        });
        //on tapping the share button
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation scaleAnim = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scaleAnim.setDuration(200L);
                MainActivity.this.shareButton.startAnimation(scaleAnim);
                // Shares the result box as plain text through a chooser. A failure to start the
                // chooser is ignored.
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", MainActivity.this.translatedText.getText().toString());
                try {
                    MainActivity.this.startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.title_share_by)));
                } catch (Exception e) {
                }
            }
        });
        //on clicking favorite button
        this.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation scaleAnim = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scaleAnim.setDuration(200L);
                MainActivity.this.favoriteButton.startAnimation(scaleAnim);
                Animation fadeIn = AnimationUtils.loadAnimation(MainActivity.this.getApplicationContext(), R.anim.fade_in);
                Animation fadeOut = AnimationUtils.loadAnimation(MainActivity.this.getApplicationContext(), R.anim.fade_out);
                // Shows the selected icon with a fade-in. 300 ms later it starts the fade-out and
                // hides the icon, while the pair and both texts are stored as a type 2 entry.
                MainActivity.this.favoriteIcon.setImageResource(R.drawable.favoriteselected);
                MainActivity.this.favoriteIcon.setVisibility(View.VISIBLE);
                MainActivity.this.favoriteIcon.startAnimation(fadeIn);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.favoriteIcon.startAnimation(fadeOut);
                        MainActivity.this.favoriteIcon.setVisibility(View.INVISIBLE);
                    }
                }, 300L);
                // entry type 2: favorite
                MainActivity.this.historyDatabase.addHistoryEntry(
                        MainActivity.this.sourceText.getText().toString(),
                        MainActivity.this.translatedText.getText().toString(),
                        MainActivity.this.fromLanguageCode,
                        MainActivity.this.toLanguageCode,
                        System.currentTimeMillis(), 2);


            }
        });
        //hide the soft keyboard when enter is pressed
        this.sourceText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int code, KeyEvent event) {
                // Only the key code is checked, so both the down and up events of Enter hide the
                // keyboard. Returning false lets the EditText still handle the key.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    ((InputMethodManager) MainActivity.this.getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(MainActivity.this.sourceText.getApplicationWindowToken(), 0);
                }
                return false;
            }
        });
        //save the changes of languages
        this.saveLanguagePreferences();
        //checking for the low storage left
        this.checkStorageLow();

        // Persist the pair resolved above, then check storage and set up consent; ads and the
        // banner wait for it.
        consentInfo = ConsentManager.getInstance(getApplicationContext());
        // The callback runs once the consent flow finishes and may start ads and refresh the menu.
        consentInfo.gatherConsent(this, update -> onConsentUpdated(update));

        // When consent from an earlier session already allows ads, they start without waiting for
        // the callback. initAdsOnce stops a later callback from repeating the work.
        if (consentInfo.canRequestAds()) {
            initAdsOnce();
        }

    }

    //release the banner ad
    @Override
    public void onDestroy() {
        // Releases the banner before the activity is torn down. No banner is held if ads never
        // initialized.
        if (this.adView != null)
            this.adView.destroy();
        super.onDestroy();
    }


    //pause the banner ad and shut down TTS
    @Override
    public void onPause() {
        // The banner pauses, and the speech engine is stopped and shut down on every pause.
        // onResume builds a new engine, and ttsReady stays false until that engine's init
        // succeeds.
        if (this.adView != null)
            this.adView.pause();
        if (this.textToSpeech != null) {
            this.textToSpeech.stop();
            this.textToSpeech.shutdown();
            this.ttsReady = false;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, and a denial does nothing. Code 6869 resumes the
        // OCR download, 8 the camera and 9 the gallery.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 6869: {
                    // The index is recomputed from the current source code, which matches the
                    // index the OCR button would have passed.
                    int index = Arrays.asList(ocrLanguages).indexOf(MainActivity.this.fromLanguageCode);
                    downloadOcrData(index);
                    break;
                }
                case 8: {
                    takePhoto();
                    break;
                }
                case 9: {
                    pickImage();
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //get initial settings for text size
        float height = getResources().getDimension(R.dimen.text_size) / getResources().getDisplayMetrics().scaledDensity;
        //retrieving from preference settings
        String initFromText = this.preferences.getString("preference_original_text_key", "");
        String initToText = this.preferences.getString("preference_translate_text_key", "");
        int textSize = this.preferences.getInt("preference_textsize_key", (int) height);
        this.sourceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        this.translatedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);


        // onActivityResult runs before onResume and writes a picked code to preferences, so
        // reading the pair back here keeps that choice. Missing keys fall back to the current
        // codes.
        this.fromLanguageCode = this.preferences.getString("FROM_LANGUAGE", this.fromLanguageCode);
        this.toLanguageCode = this.preferences.getString("TO_LANGUAGE", this.toLanguageCode);
        int fromIndex = Arrays.asList(this.languageCodes).indexOf(this.fromLanguageCode);

        if (fromIndex >= 0 && fromIndex < this.languageNames.length)
            this.fromLanguageLabel.setText(this.languageNames[fromIndex]);
        int toIndex = Arrays.asList(this.languageCodes).indexOf(this.toLanguageCode);
        if (toIndex >= 0 && toIndex < this.languageNames.length)
            this.toLanguageLabel.setText(this.languageNames[toIndex]);

        // When a non-empty source text is stored under preference_original_text_key, both boxes
        // are replaced by the stored texts on every resume.
        if (!initFromText.equals("")) {
            this.sourceText.setText("");
            this.sourceText.append(initFromText);
            this.translatedText.setText("");
            this.translatedText.append(initToText);
        }

        // resume the banner ad
        if (adView != null) adView.resume();

        //init text to speech
        initTextToSpeech();

        //mark the activity as active
        SharedPreferences.Editor editor = preferences.edit();
        // Written with commit, so the flag is stored before onResume returns.
        editor.putBoolean("preference_active", true);
        editor.commit();
    }

    //save the list of variables so that they can be retrieved later
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the pair, four button visibilities, both texts and the photo URI under the keys
        // that onCreate reads back.
        super.onSaveInstanceState(savedInstanceState);
        //save the image views along uri link
        savedInstanceState.putString("FROM_LANGUAGE", this.fromLanguageCode);
        savedInstanceState.putString("TO_LANGUAGE", this.toLanguageCode);
        savedInstanceState.putInt("IMG_COPY", this.copyButton.getVisibility());
        savedInstanceState.putInt("IMG_SHARE", this.shareButton.getVisibility());
        savedInstanceState.putInt("IMG_FAVORITE", this.favoriteButton.getVisibility());
        savedInstanceState.putInt("IMG_SPEAK_RESULT", this.speakTargetButton.getVisibility());
        //save the original text and the translated text
        savedInstanceState.putString("FROM_TEXT", this.sourceText.getText().toString());
        savedInstanceState.putString("TO_TEXT", this.translatedText.getText().toString());
        //holding OCR photo uri
        savedInstanceState.putParcelable("URI_STATE", this.imageUri);
    }

    //mark the activity as active
    @Override
    protected void onStart() {
        // preference_active is true from onStart to onStop. commit stores it before the method
        // returns.
        super.onStart();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("preference_active", true);
        editor.commit();
    }

    //mark the activity as inactive
    @Override
    protected void onStop() {
        // Marks the screen inactive once it is no longer visible. The value is written
        // synchronously.
        super.onStop();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("preference_active", false);
        editor.commit();
    }

    /**
     * Fetches a translation from the web service and shows it.
     */
    class TranslateTask extends AsyncTask<String, Void, Void> {
        //the response stream and its text
        InputStream inputStream = null;
        /**
         * Starts empty. If the request fails it stays empty, and parsing it in showTranslation
         * throws JSONException, which shows the no-translation message.
         */
        String responseBody = "";
        /**
         * The request's text and codes are kept here for the history entry written in
         * showTranslation.
         */
        String sourceTextToTranslate;
        String sourceLanguage;
        String targetLanguage;

        //the method to do in the background
        protected Void fetchTranslation(String... calls) {
            //the arguments hold the source text, the source language and the target language
            this.sourceTextToTranslate = calls[0];
            this.sourceLanguage = calls[1];
            this.targetLanguage = calls[2];
            // The source code replaces {1} and the target code replaces {2}, and the text is
            // appended URL-encoded as UTF-8, so good night becomes good+night. The method returns
            // null; the response is passed on through responseBody.
            HttpURLConnection httpConnection = null;
            try {
                //fill in the language codes
                String translateUrl = translateUrlTemplate
                        .replace("{1}", calls[1])
                        .replace("{2}", calls[2]);
                //append the encoded text to translate
                URL url = new URL(translateUrl + URLEncoder.encode(calls[0], "UTF-8"));
                //the output from google translator is in JSON format
                httpConnection = (HttpURLConnection) url.openConnection();
                //need to add User-Agent to stop from being blocked by google
                httpConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpConnection.setRequestMethod("GET");
                httpConnection.setDoInput(true);
                httpConnection.connect();
                // If connecting throws, inputStream stays null, the reader construction below then
                // throws and is logged, and responseBody stays empty.
                inputStream = httpConnection.getInputStream();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                //Convert the inputStream to reader
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
                //now we need to store the reader
                final StringBuilder stringBuilder = new StringBuilder();

                String line = null;
                // Each line is kept with a trailing newline, so a multi-line JSON body is rejoined
                // intact.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }

                //converting the string builder into a string
                responseBody = stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // The stream and the connection are released whether the read completed or not.
                try {
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (httpConnection != null) httpConnection.disconnect();
            }
            return null;
        }

        //show the result when the operation is complete
        protected void showTranslation(Void arg) {
            //hide the progress bar after the http operation
            progressBar.setVisibility(View.GONE);
            //enable the buttons again after the http operation
            //(1) the translate button
            translateButton.setEnabled(true);
            //(2) the swap button
            swapButton.setEnabled(true);
            // go through the layers of the translation array
            // and parse the responseBody string
            try {
                // The body must be an array whose first element is a list of segments, and whose
                // segments each start with a translated piece. For example, [[["Bonjour ","Hello
                // "],["le monde","world"]]] yields Bonjour le monde.
                JSONArray jsonArray = new JSONArray(this.responseBody);
                //get the translated text by looping through the first array
                JSONArray segments = jsonArray.getJSONArray(0);
                final StringBuilder translatedTextBuilder = new StringBuilder();
                // The loop stops at the end of the list or at the first element that is the empty
                // string. Pieces are joined with no separator.
                for (int i = 0; i < segments.length() && !"".equals(segments.get(i)); i++) {
                    JSONArray segment = segments.getJSONArray(i);
                    translatedTextBuilder.append(segment.getString(0));
                }

                // The result buttons appear only for a non-empty translation. An empty one leaves
                // them as they were, but it is still recorded below.
                if (!"".equals(translatedTextBuilder.toString())) {
                    copyButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    favoriteButton.setVisibility(View.VISIBLE);
                    speakTargetButton.setVisibility(View.VISIBLE);
                }
                //add to history regardless if the translation resulted or not (entry type 1: history)
                historyDatabase.addHistoryEntry(
                        this.sourceTextToTranslate,
                        translatedTextBuilder.toString(),
                        this.sourceLanguage,
                        this.targetLanguage,
                        System.currentTimeMillis(), 1);
                // onPostExecute already runs on the UI thread, so this runnable executes
                // immediately.
                runOnUiThread(new Runnable() {
                    public void run() {
                        translatedText.setText(translatedTextBuilder.toString());
                    }
                });

            } catch (JSONException e) {
                // A body that is not the expected array, including the empty body left by a failed
                // request, shows the no-translation message and adds no history entry.
                runOnUiThread(new Runnable() {
                    public void run() {
                        translatedText.setText(getResources().getString(R.string.msg_no_need_to_translation));
                    }
                });
            }
        }

        /**
         * Runs on a worker thread, so the network call stays off the UI thread.
         */
        @Override
        protected Void doInBackground(String... calls) {
            //call the actual translation method
            return fetchTranslation(calls);
        }

        @Override
        protected void onPostExecute(Void result) {
            //the UI code where changes to the translation happen - execute after the above method
            showTranslation(result);
        }

        /**
         * Runs on the UI thread before the request. Translate and swap stay disabled until
         * showTranslation enables them again, so neither button can start another request in the
         * meantime.
         */
        @Override
        protected void onPreExecute() {
            //the UI code that happens before the operation begins: showing the progress bar
            progressBar.setVisibility(View.VISIBLE);
            //disabling the translate button
            translateButton.setEnabled(false);
            //disabling more buttons
            swapButton.setEnabled(false);
        }
    }
    //class for OCR outsource execution

    class OcrImageTask extends AsyncTask<Uri, Void, String> {
        /**
         * Spinner shown for the whole recognition. Cancelling it stops the OCR engine for
         * OcrManager languages and cancels the task.
         */
        ProgressDialog progressDialog;

        /**
         * Loads the cropped image as a bitmap and recognizes it with the engine that fits the
         * current source language. Returns the empty string when nothing can be read.
         */
        protected String recognizeImage(Uri... imageUri) {
            String ocrText = "";
            Uri picUri = imageUri[0];
            try {
                Bitmap bitmapPicture = MediaStore.Images.Media.getBitmap(getContentResolver(), picUri);
                if (isTextRecognizerLanguage() && bitmapPicture != null) {
                    com.google.android.gms.vision.Frame frame = new com.google.android.gms.vision.Frame.Builder().
                            setBitmap(bitmapPicture).
                            build();
                    // Detected blocks are read in key order and joined without separators.
                    SparseArray<com.google.android.gms.vision.text.TextBlock> textBlocks = textRecognizer.detect(frame);
                    StringBuilder recognizedTextBuilder = new StringBuilder();
                    for (int index = 0; index < textBlocks.size(); index++) {
                        com.google.android.gms.vision.text.TextBlock textBlock = textBlocks.get(textBlocks.keyAt(index));
                        recognizedTextBuilder.append(textBlock.getValue());
                    }
                    return recognizedTextBuilder.toString();
                } else if (bitmapPicture != null && ocrManager != null) {
                    return ocrManager.recognize(bitmapPicture);
                }
            } catch (IOException e) {
                // An unreadable image gives an empty result, which showRecognizedText reports with
                // a toast.
                e.printStackTrace();
                return "";
            }
            return ocrText;
        }

        /**
         * Runs after a completed recognition. It takes one point and then fills the source box or
         * reports that nothing was found.
         */
        protected void showRecognizedText(String recognizedText) {
            // Notify users to decrease reward point
            progressDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    int currentPoint = preferences.getInt("preference_rewarded_point_key", 0);
                    // One point is taken per completed run, with a floor of 0, even when no text
                    // was found. For example, 3 becomes 2 and 0 stays 0.
                    if (currentPoint > 0) currentPoint--;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("preference_rewarded_point_key", currentPoint); //decrease the number of points
                    editor.apply();
                    // Recognized text replaces the source box by clearing and appending. An empty
                    // result only shows a toast.
                    if (!"".equals(recognizedText)) {
                        sourceText.setText("");
                        sourceText.append(recognizedText);
                    } else {
                        Toast.makeText(MainActivity.this, "Does not recognize text in image!!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        protected String doInBackground(Uri... imageUri) {
            return recognizeImage(imageUri);
        }

        /**
         * Not called after cancel, because a cancelled AsyncTask delivers to onCancelled instead.
         * A cancelled run therefore costs no point.
         */
        @Override
        protected void onPostExecute(String recognizedText) {
            showRecognizedText(recognizedText);
        }

        @Override
        protected void onPreExecute() {
            // Built on the UI thread before recognition begins, so the user can cancel while the
            // worker thread runs.
            this.progressDialog = new ProgressDialog(MainActivity.this);
            this.progressDialog.setMessage("Please wait...");
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setMax(100);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // stop the OCR engine and cancel the task
                    if (!isTextRecognizerLanguage() && ocrManager != null)
                        ocrManager.stop();
                    // cancel(true) interrupts the worker. For recognizer languages no engine stop
                    // is called; only the task is cancelled.
                    cancel(true);
                }

            });
            this.progressDialog.show();
        }
    }

    //class for loading languages to OCR
    class OcrLoadTask extends AsyncTask<String, Void, Void> {
        //method for doing the work in the background
        protected Void prepareOcrData(String... languages) {

            // Only the first argument is used as the language to load.
            String language = languages[0];
            try {
                // Loading errors are logged and swallowed, so a failed load shows no message to
                // the user.
                ocrManager.loadLanguage(language);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        //called when the OCR language is loaded
        protected void onOcrReady(Void arg) {
        }

        /**
         * Runs loadLanguage on a worker thread, which keeps the UI responsive while data loads.
         */
        @Override
        protected Void doInBackground(String... languages) {
            //load the OCR language data
            return prepareOcrData(languages);
        }

        /**
         * Forwards to onOcrReady, which does nothing once loading finishes.
         */
        @Override
        protected void onPostExecute(Void result) {
            onOcrReady(result);
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
