/*
 * Runs as a single Robolectric JUnit test in native graphics mode, so the drawn bitmap holds real
 * pixels and every result goes to standard out or a PNG file.
 */
package com.ixlatra.alllanguagetranslator;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the host's part only. It starts the translation stand-in, launches
 * MainActivity (with the pair -Dfrom/-Dto stored, when given), types each "|"-separated sentence of
 * -Dinput and taps Translate, then saves a screenshot to target/screens/main.png and prints the
 * texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The server is started on port 18765 before the activity is built, so it is up by the
        // first Translate tap.
        translate.TranslateServer.start(18765);
        // Without -Dfrom, the pair already stored is kept. With -Dfrom but no -Dto, putString with
        // null removes TO_LANGUAGE. Mode 0 is Context.MODE_PRIVATE.
        if (System.getProperty("from") != null)
            org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("preference_translator_key", 0).edit()
                    .putString("FROM_LANGUAGE", System.getProperty("from")).putString("TO_LANGUAGE", System.getProperty("to")).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // split takes a regex, hence the escaped bar. For example, Hi||Bye yields Hi, an empty
        // string and Bye, and the empty one is skipped. An absent -Dinput gives a single empty
        // string, which is skipped too.
        for (String sentence : System.getProperty("input", "").split("\\|")) {
            if (sentence.isEmpty()) continue;
            ((TextView) activity.findViewById(R.id.original_text)).setText(sentence);
            activity.findViewById(R.id.translate_button).performClick();
            // A translation counts as done once the progress circle is gone, and waitFor fails
            // after 20 seconds.
            TestSupport.waitFor(() -> activity.findViewById(R.id.progress_circular).getVisibility() == View.GONE);
            System.out.println("translated: " + sentence + " -> " + ((TextView) activity.findViewById(R.id.translated_text)).getText());
        }
        // Idling runs pending layout and UI updates before the tree is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
    }

    /**
     * Walks the tree depth first, parents before children. It prints a TextView only when the view
     * and all its ancestors are visible.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown())
            System.out.println("shown: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
