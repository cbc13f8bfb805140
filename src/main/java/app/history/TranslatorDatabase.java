/*
 * Stores translation history and favorites in one SQLite table and language dialects in a second,
 * through an Android SQLiteOpenHelper that creates the schema on first open. History rows are
 * split by history_type: 1 marks plain history and 2 marks favorites, and every list, count and
 * clear method fixes one of those values in its WHERE clause. The list and count methods take the
 * same search and ordering arguments, so a pager can pair a total with offset and limit pages.
 * Ordering words pass through orderColumn and sortDirection before they are pasted into raw SQL.
 */
package app.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TranslatorDatabase extends SQLiteOpenHelper{

	/**
	 * Opens the database named "translator" at schema version 1 with the default cursor factory;
	 * raising that number makes the helper call onUpgrade on the next open.
	 */
	public TranslatorDatabase(final Context context){
        super(context, "translator", null, 1);
    }

    @Override
	public void onCreate(final SQLiteDatabase db){
        // One table holds both history and favorites rows, told apart only by history_type.
        db.execSQL("CREATE TABLE history" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, input_text text, translate_text text, " +
                "history_type integer, from_language text, to_language text, created_date text)");
        // dialect pairs a language name with a language code; findDialect and loadDialects look
        // rows up by the language column.
        db.execSQL("CREATE TABLE dialect" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, language text, language_code text)");
    }

    @Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion){
        // Drops both tables and rebuilds them, so every stored history entry, favorite and dialect
        // is lost on any version change.
        db.execSQL("DROP TABLE IF EXISTS history");
        db.execSQL("DROP TABLE IF EXISTS dialect");
        onCreate(db);
    }

    /**
     * @return HistoryEntry of a record
     */
    public HistoryEntry insertHistoryEntry(
            final String inputText,
            final String textTranslated,
            final String fromLanguage,
            final String toLanguage,
            final long date,
            final int type
    ){
        // Performs the same insert as addHistoryEntry, but returns an entry built from the
        // arguments rather than read back from the table; only the id comes from the database.
        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("input_text", inputText);
        contentValues.put("translate_text", textTranslated);
        contentValues.put("from_language", fromLanguage);
        contentValues.put("to_language", toLanguage);
        contentValues.put("created_date", date);
        contentValues.put("history_type", type);
        // insert returns the new row id, or -1 when the insert fails, so the returned entry then
        // carries id -1; the cast keeps only the low 32 bits of the long row id.
        int id = (int) db.insert("history", null, contentValues);
        final HistoryEntry historyEntry = new HistoryEntry();
        historyEntry.setCreatedDate(date);
        historyEntry.setInputText(inputText);
        historyEntry.setTranslateText(textTranslated);
        historyEntry.setFromLanguage(fromLanguage);
        historyEntry.setToLanguage(toLanguage);
        historyEntry.setHistoryType(type);
        historyEntry.setId(id);
        return historyEntry;
    }

    /**
     * @return always true
     */
    public boolean addHistoryEntry(
            final String inputText,
            final String textTranslated,
            final String fromLanguage,
            final String toLanguage,
            final long date,
            final int type
    ){
        // Writes one history or favorites row; the row id from insert is not kept and the result
        // does not depend on it.
        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("input_text", inputText);
        contentValues.put("translate_text", textTranslated);
        contentValues.put("from_language", fromLanguage);
        contentValues.put("to_language", toLanguage);
        contentValues.put("created_date", date);
        contentValues.put("history_type", type);
        db.insert("history", null, contentValues);
        return true;
    }

    /**
     * @return Integer
     */
    public Integer deleteHistoryEntry(final Integer id) {
        // Deletes by primary key and returns the number of rows removed, 0 when no row has that
        // id; a null id throws NullPointerException when it is unboxed for Integer.toString.
        return this.getWritableDatabase().delete("history", "id = ? ", new String[]{Integer.toString(id)});
    }

    /**
     * @return Integer
     */
    public Integer clearHistory(){
        // Removes only type 1 rows, leaving favorites in place, and returns how many rows were
        // deleted.
        return this.getWritableDatabase().delete("history", "history_type = ? ", new String[]{"1"});
    }

    /**
     * @return Integer
     */
    public Integer clearFavorites(){
        // Mirrors clearHistory for type 2 rows, so favorites go and plain history stays.
        return this.getWritableDatabase().delete("history", "history_type = ? ", new String[]{"2"});
    }

    /**
     * @return ArrayList of matching history entries
     */
    public ArrayList listHistory(
            final String search,
            final String orderBy,
            final String orderDirection,
            final int offset,
            final int limit
    ){
        final ArrayList arrayList = new ArrayList();
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor rs;

        // orderBy is matched against a fixed column list and sortDirection yields only ASC or
        // DESC, with or without COLLATE NOCASE, so only those words reach the SQL.
        String order = orderColumn(orderBy);
        String orderBySQL = "ORDER BY " + order + " " + sortDirection(orderDirection);

        // search is wrapped in % on both sides and quoted by sqlEscapeString, so it matches
        // input_text containing it anywhere, and any % or _ inside search still act as LIKE
        // wildcards. LIMIT offset,limit skips offset rows and returns at most limit, e.g. offset
        // 20 and limit 10 give the 21st to 30th matches in the chosen order.
        rs = db.rawQuery("SELECT * FROM history WHERE input_text LIKE " + DatabaseUtils.sqlEscapeString("%" + search + "%") + " AND history_type = 1 " + orderBySQL + " LIMIT " + offset + "," + limit, null);
        if(rs != null){
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // never runs and an empty list is returned.
            rs.moveToFirst();
            while(rs.isAfterLast() == false){
                // Each row becomes a new HistoryEntry with every column looked up by name, so the
                // column order in the table does not matter.
                final HistoryEntry historyEntry = new HistoryEntry();
                historyEntry.setId(rs.getInt(rs.getColumnIndex("id")));
                historyEntry.setInputText(rs.getString(rs.getColumnIndex("input_text")));
                historyEntry.setTranslateText(rs.getString(rs.getColumnIndex("translate_text")));
                historyEntry.setFromLanguage(rs.getString(rs.getColumnIndex("from_language")));
                historyEntry.setToLanguage(rs.getString(rs.getColumnIndex("to_language")));
                historyEntry.setCreatedDate(rs.getLong(rs.getColumnIndex("created_date")));
                historyEntry.setHistoryType(rs.getInt(rs.getColumnIndex("history_type")));
                arrayList.add(historyEntry);
                rs.moveToNext();
            }
            // The cursor is closed once all rows are copied into entries, which no longer depend
            // on it.
            rs.close();
        }
        return arrayList;
    }

    /**
     * @return ArrayList of matching favorites
     */
    public ArrayList listFavorites(
            final String search,
            final String orderBy,
            final String orderDirection,
            final int offset,
            final int limit) {
        final ArrayList arrayList = new ArrayList();
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor rs;

        // Builds the same ORDER BY as listHistory, so favorites page in exactly the orders history
        // does.
        String order = orderColumn(orderBy);
        String orderBySQL = "ORDER BY " + order + " " + sortDirection(orderDirection);

        // Only the history_type = 2 filter differs from the listHistory query; search quoting and
        // LIMIT offset,limit paging work the same way.
        rs = db.rawQuery("SELECT * FROM history WHERE input_text LIKE " + DatabaseUtils.sqlEscapeString("%" + search + "%") + " AND history_type = 2 " + orderBySQL + " LIMIT " + offset + "," + limit, null);
        if (rs != null) {
            rs.moveToFirst();
            while (rs.isAfterLast() == false) {
                final HistoryEntry historyEntry = new HistoryEntry();
                historyEntry.setId(rs.getInt(rs.getColumnIndex("id")));
                historyEntry.setInputText(rs.getString(rs.getColumnIndex("input_text")));
                historyEntry.setTranslateText(rs.getString(rs.getColumnIndex("translate_text")));
                historyEntry.setFromLanguage(rs.getString(rs.getColumnIndex("from_language")));
                historyEntry.setToLanguage(rs.getString(rs.getColumnIndex("to_language")));
                historyEntry.setCreatedDate(rs.getLong(rs.getColumnIndex("created_date")));
                historyEntry.setHistoryType(rs.getInt(rs.getColumnIndex("history_type")));
                arrayList.add(historyEntry);
                rs.moveToNext();
            }
            rs.close();
        }

        return arrayList;
    }

    /**
     * count total history
     */
    public int countHistory(
            final String search,
            final String orderBy,
            final String orderDirection
    ) {
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor rs;
        String order = orderColumn(orderBy);
        // Uses the same search filter as listHistory with type 1, so the count equals the number
        // of rows listHistory can page through for that search.
        String countWhere = "SELECT COUNT(*) AS countResult FROM history WHERE input_text LIKE " + DatabaseUtils.sqlEscapeString("%" + search + "%") + " AND history_type = 1 ORDER BY " + order + " " + sortDirection(orderDirection);
        rs = db.rawQuery(countWhere, null);
        if(rs != null){
            // A COUNT(*) query always yields exactly one row, so moveToFirst succeeds even when
            // nothing matches and the count is then 0.
            rs.moveToFirst();
            int count = rs.getInt(rs.getColumnIndex("countResult"));
            rs.close();
            return count;
        }
        return 0;
    }

    /**
     * count total favorites
     */
    public int countFavorites(
            final String search,
            final String orderBy,
            final String orderDirection
    ) {
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor rs;
        String order = orderColumn(orderBy);
        // Favorites counterpart of countHistory: the same search filter, with history_type = 2.
        String countWhere = "SELECT COUNT(*) AS countResult FROM history WHERE input_text LIKE " + DatabaseUtils.sqlEscapeString("%" + search + "%") + " AND history_type = 2 ORDER BY " + order + " " + sortDirection(orderDirection);
        rs = db.rawQuery(countWhere, null);
        if(rs != null){
            rs.moveToFirst();
            int count = rs.getInt(rs.getColumnIndex("countResult"));
            rs.close();
            return count;
        }
        return 0;
    }

    public long insertDialect(
            final Dialect item
    ){
        // Returns the new row id, or -1 when the insert fails; the item's own id is not written,
        // the table assigns one.
        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("language", item.getLanguage());
        contentValues.put("language_code", item.getLanguageCode());
        return db.insert("dialect", null, contentValues);
    }

    public boolean updateDialect(
            final Dialect item
    ){
        // Rewrites language and language_code of the row whose id equals item.getId(); the result
        // is true whether or not such a row existed.
        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("language", item.getLanguage());
        contentValues.put("language_code", item.getLanguageCode());
        db.update("dialect", contentValues, "id = ?", new String[]{Integer.toString(item.getId())});
        return true;
    }

    public Dialect findDialect(
            final String language
    ){
        final SQLiteDatabase db = this.getReadableDatabase();
        // language is bound as a parameter rather than pasted into the SQL; String.valueOf turns a
        // null argument into the text "null", which is then searched for.
        final Cursor c = db.rawQuery("SELECT " + " * FROM dialect WHERE language" + " = ?", new String[]{String.valueOf(language)});
        // Only the first matching row is used when several share a language; with no match the
        // cursor is closed and null is returned, so callers must check for null.
        if(c != null && c.moveToFirst()){
            Dialect dialect = new Dialect();
            dialect.setId(c.getInt(c.getColumnIndex("id")));
            dialect.setLanguage(c.getString(c.getColumnIndex("language")));
            dialect.setLanguageCode(c.getString(c.getColumnIndex("language_code")));
            c.close();
            return dialect;
        }
        if (c != null) c.close();
        return null;
    }

    public Map loadDialects(){
        final SQLiteDatabase db = this.getReadableDatabase();
        final Map mapDialects = new HashMap();
        // Starting before the first row, moveToNext visits every row, giving an empty map for an
        // empty table; rows are keyed by language, so when two share a language the one read later
        // replaces the earlier.
        Cursor c = db.rawQuery("SELECT  * FROM dialect", null);
        while (c.moveToNext()) {
            Dialect dialect = new Dialect();
            dialect.setId(c.getInt(c.getColumnIndex("id")));
            dialect.setLanguage(c.getString(c.getColumnIndex("language")));
            dialect.setLanguageCode(c.getString(c.getColumnIndex("language_code")));
            mapDialects.put(dialect.getLanguage(), dialect);
        }
        c.close();
        return mapDialects;
    }

    /**
     * Only an exact, case-sensitive match with a history column is returned; null, unknown names
     * or "Input_Text" all fall back to created_date.
     */
    private static String orderColumn(final String orderBy){
        for(String column : new String[]{"id", "input_text", "translate_text", "history_type", "from_language", "to_language", "created_date"}){
            if(column.equals(orderBy)){
                return column;
            }
        }
        return "created_date";
    }

    private static String sortDirection(final String orderDirection){
        // One of the four fixed clauses in any case, after trimming, is passed on: " collate nocase
        // desc " gives COLLATE NOCASE DESC, while null or "down" gives ASC.
        for(String clause : new String[]{"ASC", "DESC", "COLLATE NOCASE ASC", "COLLATE NOCASE DESC"}){
            if(orderDirection != null && clause.equalsIgnoreCase(orderDirection.trim())){
                return clause;
            }
        }
        return "ASC";
    }

}
