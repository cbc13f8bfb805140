/*
 * Plain holder for one translation: the source text and its language next to the translated text
 * and its language. Each of the four fields is read and written only through its own getter and
 * setter, with no checks or conversion, so any field left unset stays null.
 */
package app.history;

public class TranslationPair {

    /**
     * initial source text
     */
    private String sourceText;

    /**
     * translated text
     */
    private String targetText;

    /**
     * a language of translated text
     */
    private String targetLanguage;

    /**
     * a language of source text
     */
    private String sourceLanguage;

    public String getSourceText() {
        return sourceText;
    }

    public String getTargetText() {
        return targetText;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public void setTargetText(String targetText) {
        this.targetText = targetText;
    }

    public void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
    }

    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

}
