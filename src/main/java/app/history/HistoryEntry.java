package app.history;

/**
 * HistoryEntry
 *
 * Item to save in history or favorites
 */
public class HistoryEntry {

    /**
     * Database row id: 0 until set, and -1 when insertHistoryEntry could not write the row.
     */
    private int id;

    /**
     * Stored as given by the caller. TranslatorDatabase writes it to the text column created_date
     * and reads it back with getLong.
     */
    private long createdDate;

    private String inputText;

    private String translateText;

    /**
     * 1 marks history and 2 marks a favorite. TranslatorDatabase lists, counts and clears by these
     * values.
     */
    private int historyType;

    private String fromLanguage;

    private String toLanguage;

    public long getCreatedDate(){
        return createdDate;
    }
    
    /**
     * 
     * @return the language what the translation was made from.
     */
    public String getFromLanguage(){
        return fromLanguage;
    }

    /**
     * 
     * @return an id
     */
    public int getId(){
        return id;
    }

    /**
     * 
     * @return the initial text, which should be translated or was used to translate
     */
    public String getInputText(){
        return inputText;
    }

    /**
     * 
     * @return the language what the translation was made to.
     */
    public String getToLanguage(){
        return toLanguage;
    }

    /**
     * 
     * @return the text that was translated from the initial one
     */
    public String getTranslateText(){
        return translateText;
    }

    /**
     * 
     * @return History entry type
     */
    public int getHistoryType(){
        return historyType;
    }

    /**
     * 
     * @param createdDate time of creation
     */
    public void setCreatedDate(final long createdDate){
        this.createdDate = createdDate;
    }

    /**
     * 
     * @param fromLanguage the language what the translation was made from.
     */
    public void setFromLanguage(final String fromLanguage){
        this.fromLanguage = fromLanguage;
    }
    
    /**
     * 
     * @param id the database id
     */
    public void setId(final int id){
        this.id = id;
    }

    /**
     * 
     * @param inputText initial text, that should be translated or was used for translation
     */
    public void setInputText(final String inputText){
        this.inputText = inputText;
    }

    /**
     * 
     * @param toLanguage the language what the translation was made to.
     */
    public void setToLanguage(final String toLanguage){
        this.toLanguage = toLanguage;
    }

    /**
     * 
     * @param translateText the translated text from initial one
     */
    public void setTranslateText(final String translateText){
        this.translateText = translateText;
    }
    
    /**
     * 
     * @param historyType History entry type
     */
    public void setHistoryType(final int historyType){
        this.historyType = historyType;
    }

}
