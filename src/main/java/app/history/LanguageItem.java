package app.history;

/**
 * A language in the picker: its code, its display name and whether it is the current choice.
 */
public class LanguageItem {

    private String code;

    private String name;

    /**
     * Set for the current language; the list shows its flag mark.
     */
    private boolean selected;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the value given to setSelected
     */
    public boolean hasFlag() {
        return selected;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
