/*
 * Holds a java.util.Locale together with a display name for a language; both fields start null and
 * change only through their setters.
 */
package app.history;

import java.util.Locale;

public class LanguageLocale {

    private Locale locale;

    private String languageName;

    public Locale getLocale() {
        return locale;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

}
