/*
 * Runs MainActivity's photo-to-text flow end to end under Robolectric with native graphics, so
 * PNGs drawn by png() hold real text for the recognizer. start() shapes the device (Play services
 * package present or disabled, storage permission) and builds a fresh activity. Tests then drive
 * the OCR button, the image-source dialog, the crop screen and the result back into MainActivity.
 * The stored point count is shared state: each recognition spends one point, and crop() waits for
 * that drop. Further tests cover the permission request, the service error dialog, daily and
 * rewarded points, and Tesseract data downloads.
 */
package com.ixlatra.alllanguagetranslator;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import app.ocr.OcrManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = OcrJobsTest.RealImageBitmaps.class)
public class OcrJobsTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Preference key for the points that recognitions spend and that daily or offered rewards add.
     */
    private static final String POINTS = "preference_rewarded_point_key";
    private Application app;
    private SharedPreferences preferences;
    private MainActivity activity;

    /**
     * The host's MediaStore.Images.Media.getBitmap gives a blank 100x100 bitmap; this one decodes the stream.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class RealImageBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            try (InputStream in = cr.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Before
    public void englishSource() {
        app = RuntimeEnvironment.getApplication();
        preferences = app.getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        // Every test starts with English as source and Spanish as target; tests that need another
        // source overwrite FROM_LANGUAGE before start().
        preferences.edit().putString("FROM_LANGUAGE", "en").putString("TO_LANGUAGE", "es").commit();
    }

    private void start(boolean playServices, boolean enabled, boolean storage) {
        // Installs a package record for Play services with the given enabled flag, so the app
        // finds it present but possibly disabled; skipping this leaves it missing.
        if (playServices) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.google.android.gms";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.enabled = enabled;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Granting storage here lets the camera and gallery choices skip the permission request.
        if (storage) shadowOf(app).grantPermissions(STORAGE);
        // FileProvider keeps the roots of the first test's cache folder in a static map.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Each call builds a new MainActivity, so a test can call start() again after changing
        // preferences.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog clickOcr() {
        activity.findViewById(R.id.photo_button).performClick();
        // Which dialog comes back depends on state: the image-source list, the not-enough-points
        // offer or the download offer.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** OCR button, then item 0 (camera) or 1 (gallery) of the image-source dialog. */
    private void chooseSource(int item) {
        // performItemClick fires the list's item listener with the position, so no row view is
        // needed.
        clickOcr().getListView().performItemClick(null, item, item);
    }

    /** Button clicks reach their listeners through the main looper. */
    private static void yes(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Writes a white PNG with the lines printed in black. */
    private static File png(File file, String... lines) throws IOException {
        // Height is a 60 px margin plus 90 px per line, and baselines sit at 90 + 90i. Two lines
        // give a 900x240 image with baselines at 90 and 180; no lines give a blank 900x60 image.
        Bitmap bitmap = Bitmap.createBitmap(900, 60 + 90 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(60);
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], 40, 90 + 90 * i, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Goes through the crop screen MainActivity started and waits for the recognition to be shown. */
    private void crop() throws InterruptedException {
        ShadowActivity main = shadowOf(activity);
        // MainActivity started the crop screen for a result, so the crop screen is launched from
        // that same intent.
        Intent cropIntent = main.getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the second child of the crop screen's root layout, which sets the result code and
        // intent read below.
        layout.getChildAt(1).performClick();
        // Points are read before the result is delivered. A finished recognition spends one point,
        // so waitFor polls until the count is one lower.
        int points = preferences.getInt(POINTS, 0);
        main.receiveResult(cropIntent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        TestSupport.waitFor(() -> preferences.getInt(POINTS, 0) == points - 1);
    }

    private String galleryOcr(File image) throws InterruptedException {
        chooseSource(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered with a file: URI to the PNG, as the chosen image.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        crop();
        return ((TextView) activity.findViewById(R.id.original_text)).getText().toString();
    }

    @Test
    public void galleryImageTextLandsInSourceBoxAndSpendsAPoint() throws Exception {
        start(true, true, true);
        // The daily grant on first start gives 5 points, and each of the next three recognitions
        // spends one.
        assertEquals(5, preferences.getInt(POINTS, 0));
        File dir = app.getFilesDir();
        assertEquals("The quick brown fox\njumps over the lazy dog",
                galleryOcr(png(new File(dir, "fox.png"), "The quick brown fox", "jumps over the lazy dog")));
        assertEquals("Hello world", galleryOcr(png(new File(dir, "hello.png"), "Hello world")));
        assertEquals(3, preferences.getInt(POINTS, 0));
        // A blank image yields no text: the box keeps the previous "Hello world", a toast reports
        // it, and a point is still spent.
        assertEquals("Hello world", galleryOcr(png(new File(dir, "blank.png"))));
        assertEquals("Does not recognize text in image!!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, preferences.getInt(POINTS, 0));
    }

    @Test
    public void cameraPhotoGoesThroughCropToSourceBox() throws Exception {
        start(true, true, true);
        chooseSource(0);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture intent carries a FileProvider URI under images/. The PNG is written to
        // cacheDir/images under the same last segment, where the URI points.
        assertEquals("content://com.ixlatra.alllanguagetranslator.fileprovider/images/", output.toString().replace(output.getLastPathSegment(), ""));
        png(new File(new File(activity.getCacheDir(), "images"), output.getLastPathSegment()), "Good morning");
        // The data intent is null because the photo comes through the output URI.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        crop();
        assertEquals("Good morning", ((TextView) activity.findViewById(R.id.original_text)).getText().toString());
    }

    @Test
    public void storagePermissionIsAskedAndTheGrantResumesThePick() {
        // Request code and started action for item 0 (camera) and item 1 (gallery).
        String[][] actions = {{"8", MediaStore.ACTION_IMAGE_CAPTURE}, {"9", Intent.ACTION_PICK}};
        for (int item = 0; item < 2; item++) {
            // Permission state lives on the application and outlives the activity, so it is denied
            // again on each pass.
            shadowOf(app).denyPermissions(STORAGE);
            start(true, true, false);
            chooseSource(item);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Integer.parseInt(actions[item][0]), request.requestCode);
            assertEquals(STORAGE, request.requestedPermissions[0]);
            // The request shows up as a started activity carrying the platform's
            // REQUEST_PERMISSIONS action.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
            shadowOf(app).grantPermissions(STORAGE);
            // The grant is delivered by hand; MainActivity must then resume the choice and start
            // the capture or the pick.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(actions[item][1], shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void missingOrDisabledPlayServicesShowTheErrorDialog() {
        // Without the package, choosing a source shows the missing-service message in the dialog's
        // alertMessage view.
        start(false, true, true);
        chooseSource(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_service_missing), ((TextView) dialog.findViewById(R.id.alertMessage)).getText().toString());
        // Yes opens the store listing for the Play services package through ACTION_VIEW.
        yes(dialog);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.google.android.gms", store.getDataString());
        // With the package installed but disabled, the dialog shows a different message string.
        start(true, false, true);
        chooseSource(0);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(2131820660), ((TextView) dialog.findViewById(R.id.alertMessage)).getText().toString());
    }

    @Test
    public void dailyPointsAndRewardedAdOffer() {
        // A last-grant time 25 hours back makes this start a new day, so 5 points are granted and
        // announced.
        preferences.edit().putInt(POINTS, 0).putLong("preference_last_update_rewarded_per_day_key", System.currentTimeMillis() - 25 * 3600_000L).commit();
        start(true, true, true);
        assertEquals(5, preferences.getInt(POINTS, 0));
        assertEquals("You have earned 5 points for first opening in day!", message((AlertDialog) ShadowDialog.getLatestDialog()));
        preferences.edit().putInt(POINTS, 0).commit();
        // This restart follows the fresh grant, so the OCR click finds 0 points and offers a
        // reward.
        start(true, true, true);
        AlertDialog offer = clickOcr();
        assertTrue(message(offer).startsWith("You don't have enough points"));
        yes(offer);
        // Accepting the offer raises the count from 0 to 10 and shows a confirming dialog.
        assertEquals(10, preferences.getInt(POINTS, 0));
        assertTrue(message((AlertDialog) ShadowDialog.getLatestDialog()).startsWith("You have earned 10 points!"));
    }

    /**
     * Runs the enqueuing task and gives the request of download n. The poller looks 200 ms after
     * the enqueue and the host's cursor has no sizes (the progress division fails), so the caller
     * sets the request's status right away.
     */
    private DownloadManager.Request enqueued(int n) {
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor;
        // Runs main-looper tasks one at a time and stops as soon as the nth download exists.
        while ((cursor = downloads.query(new DownloadManager.Query())).getCount() < n)
            shadowOf(Looper.getMainLooper()).runOneTask();
        cursor.moveToFirst();
        // Steps to row n, so a second download in the same test reads the second row.
        for (int i = 1; i < n; i++) cursor.moveToNext();
        return shadowOf(downloads).getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
    }

    @Test
    public void tesseractLanguageDataIsDownloadedIntoTessdata() throws Exception {
        // vi has no recognition data yet, so the OCR click offers a download instead of the
        // image-source list.
        preferences.edit().putString("FROM_LANGUAGE", "vi").commit();
        start(true, true, true);
        OcrManager ocrManager = new OcrManager(activity);
        assertFalse(ocrManager.hasLanguageData("vi"));
        AlertDialog offer = clickOcr();
        assertEquals("Wanna download optical character recognition data for this language?", message(offer));
        // Clicked without idling the looper; enqueued() runs the pending tasks itself.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DownloadManager.Request request = enqueued(1);
        // The two-letter code vi maps to the three-letter file name vie.traineddata.
        assertEquals("https://example.com/tessdata/vie.traineddata", shadowOf(request).getUri().toString());
        File data = new File(app.getCacheDir(), "vie.download");
        Files.write(data.toPath(), new byte[]{1, 2, 3});
        // A three-byte file becomes the download's destination and is marked successful. The app
        // must place it at tessdata/vie.traineddata, which waitFor detects by its length of 3.
        request.setDestinationUri(Uri.fromFile(data));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        TestSupport.waitFor(() -> new File(OcrManager.dataPath + "/tessdata/vie.traineddata").length() == 3);
        assertTrue(ocrManager.hasLanguageData("vi"));
        preferences.edit().putString("FROM_LANGUAGE", "ru").commit();
        // ru is set up the same way, and its download is the second one in the manager's table,
        // hence enqueued(2).
        start(true, true, true);
        yes(clickOcr());
        Dialog progress = ShadowDialog.getLatestDialog();
        shadowOf(enqueued(2)).setStatus(DownloadManager.STATUS_FAILED);
        // A failed download must close the progress dialog opened when the offer was accepted.
        TestSupport.waitFor(() -> !progress.isShowing());
        preferences.edit().putString("FROM_LANGUAGE", "iw").commit();
        // For iw no data is offered, so the OCR button only shows a toast that the language is
        // unsupported.
        start(true, true, true);
        activity.findViewById(R.id.photo_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This language is not supported OCR yet."));
    }
}
