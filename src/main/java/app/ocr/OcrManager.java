package app.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.ixlatra.alllanguagetranslator.R;

import java.io.File;
import java.util.Arrays;

/**
 * Tesseract OCR for the source languages the text recognizer does not read. Language data lives in
 * dataPath/tessdata under the file names that R.array.ocr_language_data_filename lists for each
 * code of R.array.ocr_languages.
 */
public class OcrManager {
    /**
     * Static so that MainActivity can create the tessdata folder before any manager exists.
     */
    public static String dataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AllLanguageTranslator";
    private final String[] ocrLanguages;
    private final String[] ocrDataFileNames;
    private TessBaseAPI tessBaseApi;

    public OcrManager(Context context) {
        this.ocrLanguages = context.getResources().getStringArray(R.array.ocr_languages);
        this.ocrDataFileNames = context.getResources().getStringArray(R.array.ocr_language_data_filename);
    }

    /**
     * True when every data file listed for the code is in tessdata. A code outside ocrLanguages
     * has no data.
     */
    public boolean hasLanguageData(String languageCode) {
        String[] fileNames = dataFileNames(languageCode);
        if (fileNames == null) return false;
        for (String fileName : fileNames) {
            if (!new File(dataPath + "/tessdata/" + fileName).isFile()) return false;
        }
        return true;
    }

    /**
     * Starts the engine on the language's data files, joined as Tesseract's "a+b" language name.
     */
    public void loadLanguage(String languageCode) {
        String[] fileNames = dataFileNames(languageCode);
        if (fileNames == null) return;
        StringBuilder languages = new StringBuilder();
        for (String fileName : fileNames) {
            if (languages.length() > 0) languages.append('+');
            languages.append(fileName.replace(".traineddata", ""));
        }
        try {
            if (tessBaseApi != null) tessBaseApi.end();
            tessBaseApi = new TessBaseAPI();
            tessBaseApi.init(dataPath, languages.toString());
        } catch (LinkageError e) {
            // tess-two ships native libraries for Android devices only.
            Log.e("OcrManager", "Tesseract engine not available", e);
            tessBaseApi = null;
        }
    }

    /**
     * Text of the bitmap in the loaded language, or "" when no language is loaded.
     */
    public String recognize(Bitmap bitmap) {
        if (tessBaseApi == null) return "";
        tessBaseApi.setImage(bitmap);
        String text = tessBaseApi.getUTF8Text();
        return text == null ? "" : text.trim();
    }

    public void stop() {
        if (tessBaseApi != null) tessBaseApi.stop();
    }

    private String[] dataFileNames(String languageCode) {
        int index = Arrays.asList(ocrLanguages).indexOf(languageCode);
        return index == -1 ? null : ocrDataFileNames[index].split(",");
    }
}
