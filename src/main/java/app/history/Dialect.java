package app.history;

/**
 * A row of the dialect table: the app's language code and the locale chosen for speaking it
 * (for example "en" and "en_GB").
 */
public class Dialect {

    /**
     * Database row id, 0 until set.
     */
    private int id;

    /**
     * The app's language code, as in R.array.languages.
     */
    private String language;

    /**
     * The locale, language and optional country joined by "_".
     */
    private String languageCode;

    public int getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

}
