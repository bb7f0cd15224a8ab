/*
 * Stores keyboard themes in one SQLite table, THEMES, with one row per theme and every style value
 * held as text, reached through a single process-wide helper. insertTheme and updateTheme flatten
 * a Theme's top-level fields and its four nested colour groups (normal, special and enter key, and
 * preview) into columns. getTheme and getThemesByType rebuild Theme objects from rows by looking
 * columns up by name. Name plus author is the identity used for duplicate checks and deletion,
 * while the numeric id selects the row for updateTheme and setFavorite. The favorite flag is
 * stored as "y" or "n", and each insert and update stamps theme_update with the local time so that
 * the "userTheme" listing can sort the newest first.
 */
package com.drabeto.stylist.keyboard.font.pro.theme;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import dont.do_.Theme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ThemeDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared helper, created on the first getInstance call and reused after that.
     */
    private static ThemeDatabaseHelper instance;

    /**
     * Tag for the error messages logged when an insert, query or update fails.
     */
    String logTag = "ThemeDB";


    /**
     * Private, so getInstance is the only way in. The "themeDB" file at schema version 1 is opened
     * lazily on the first getReadableDatabase or getWritableDatabase call, which runs onConfigure
     * and then onCreate or onUpgrade as needed.
     */
    private ThemeDatabaseHelper(Context context) {
        super(context, "themeDB", null, 1);
    }

    /**
     * Synchronized so that two threads cannot each build a helper. The application context is kept
     * because the instance lives as long as the process and would otherwise keep the caller's
     * Activity reachable.
     */
    public static synchronized ThemeDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * Returns without writing when a row with the same name and author already exists, so saving
     * the same theme twice leaves one row. The given type goes into THEMETYPE, and the new row
     * always starts as not favourite, whatever theme.favorite holds. Any exception in the try
     * block is logged and swallowed, the transaction ends uncommitted, and the caller gets no
     * signal.
     */
    public void insertTheme(Theme theme, String type) {
        if (isThemeSaved(theme)){
            return;
        }
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_THEME_NAME, theme.name);
            values.put(KEY_THEME_AUTHOR, theme.author);
            values.put(KEY_BOARD_BACKGROUND_COLOR, theme.backgroundColor);
            values.put(KEY_BOARD_BACKGROUND_IMG, theme.backgroundImage);
            values.put(THEME_PREVIEW, theme.preview);
            values.put(KEY_SHADOW, theme.shadow);
            values.put(KEY_ALPHA, theme.alpha);

            values.put(NORMAL_KEY_BORDER_NORMAL, theme.normalKey.borderColor);
            values.put(NORMAL_KEY_COLOR_NORMAL, theme.normalKey.normalColor);
            values.put(NORMAL_KEY_COLOR_PRESS, theme.normalKey.pressedColor);
            values.put(NORMAL_KEY_SUB_TEXT_COLOR, theme.normalKey.subTextColor);
            values.put(NORMAL_KEY_TEXT_COLOR, theme.normalKey.textColor);


            values.put(SPECIAL_KEY_BORDER_NORMAL, theme.specialKey.borderColor);
            values.put(SPECIAL_KEY_COLOR_NORMAL, theme.specialKey.normalColor);
            values.put(SPECIAL_KEY_COLOR_PRESS, theme.specialKey.pressedColor);
            values.put(SPECIAL_KEY_TEXT_COLOR, theme.specialKey.textColor);

            values.put(ENTER_KEY_BORDER_NORMAL, theme.enterKey.borderColor);
            values.put(ENTER_KEY_COLOR_NORMAL, theme.enterKey.normalColor);
            values.put(ENTER_KEY_COLOR_PRESS, theme.enterKey.pressedColor);
            values.put(ENTER_KEY_TEXT_COLOR, theme.enterKey.textColor);

            values.put(PREVIEW_BG, theme.previewColors.backgroundColor);
            values.put(PREVIEW_BORDER_COLOR, theme.previewColors.borderColor);
            values.put(PREVIEW_TEXT_COLOR, theme.previewColors.textColor);

            values.put(THEMETYPE, type);
            // Readers treat exactly "n" as not favourite and any other text as favourite.
            values.put(theme_favorite, "n");
            // Local time as a zero-padded year-month-day hour:minute:second string, so comparing
            // two such strings orders them by time; the ORDER BY theme_update DESC query in
            // getThemesByType depends on this.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formattedDate = df.format(new Date());
            values.put(theme_update, formattedDate);

            // insertOrThrow throws on a failed insert instead of returning -1, so the failure
            // reaches the catch block rather than being committed as success.
            db.insertOrThrow(TABLE_THEMES, null, values);
            // Marks the transaction to commit at endTransaction; without this call, endTransaction
            // rolls the insert back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(logTag, "Error while trying to add post to database");
        } finally {
            db.endTransaction();
        }

    }


    /**
     * These constants are shared by the CREATE TABLE statement, the writes and the reads. onCreate
     * runs only for a new database file, so renaming a column here also needs a version change, or
     * an existing database keeps the old name.
     */
    static private final String TABLE_THEMES = "THEMES";

    /**
     * Assigned by SQLite and read back into Theme.id as text; updateTheme and setFavorite select
     * rows by it.
     */
    static private final String ID = "id";
    static private final String KEY_THEME_NAME = "KEY_THEME_NAME";
    static private final String KEY_THEME_AUTHOR = "KEY_THEME_AUTHOR";
    static private final String KEY_BOARD_BACKGROUND_COLOR = "KEY_BOARD_BACKGROUND_COLOR";
    static private final String KEY_BOARD_BACKGROUND_IMG = "KEY_BOARD_BACKGROUND_IMG";
    static private final String KEY_SHADOW = "KEY_SHADOW";
    static private final String KEY_ALPHA = "KEY_ALPHA";


    static private final String NORMAL_KEY_BORDER_NORMAL = "NORMAL_KEY_BORDER_NORMAL";
    static private final String NORMAL_KEY_COLOR_NORMAL = "NORMAL_KEY_COLOR_NORMAL";
    static private final String NORMAL_KEY_COLOR_PRESS = "NORMAL_KEY_COLOR_PRESS";
    static private final String NORMAL_KEY_SUB_TEXT_COLOR = "NORMAL_KEY_SUB_TEXT_COLOR";
    static private final String NORMAL_KEY_TEXT_COLOR = "NORMAL_KEY_TEXT_COLOR";

    static private final String SPECIAL_KEY_BORDER_NORMAL = "SPECIAL_KEY_BORDER_NORMAL";
    static private final String SPECIAL_KEY_COLOR_NORMAL = "SPECIAL_KEY_COLOR_NORMAL";
    static private final String SPECIAL_KEY_COLOR_PRESS = "SPECIAL_KEY_COLOR_PRESS";
    static private final String SPECIAL_KEY_TEXT_COLOR = "SPECIAL_KEY_TEXT_COLOR";

    static private final String ENTER_KEY_BORDER_NORMAL = "ENTER_KEY_BORDER_NORMAL";
    static private final String ENTER_KEY_COLOR_NORMAL = "ENTER_KEY_COLOR_NORMAL";
    static private final String ENTER_KEY_COLOR_PRESS = "ENTER_KEY_COLOR_PRESS";
    static private final String ENTER_KEY_TEXT_COLOR = "ENTER_KEY_TEXT_COLOR";

    static private final String PREVIEW_BG = "PREVIEW_BG";
    static private final String PREVIEW_BORDER_COLOR = "PREVIEW_BORDER_COLOR";
    static private final String PREVIEW_TEXT_COLOR = "PREVIEW_TEXT_COLOR";
    static private final String THEMETYPE = "THEMETYPE";

    static private final String THEME_PREVIEW = "THEME_PREVIEW";

    /**
     * Holds "y" or "n"; written by insertTheme, setFavorite and updateTheme.
     */
    static private final String theme_favorite = "theme_favorite";
    /**
     * Text timestamp of the last insert or update of the row.
     */
    static private final String theme_update = "theme_update";


    // Called when the database connection is being configured.
    // Configure database settings for things like foreign key support, write-ahead logging, etc.
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Foreign key enforcement is per connection in SQLite, so it has to be set here each time
        // a connection is configured.
        db.setForeignKeyConstraintsEnabled(true);
    }

    // Called when the database is created for the FIRST time.
    // If a database already exists on disk with the same DATABASE_NAME, this method will NOT be called.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here need not match the order of the puts, because the reads use
        // getColumnIndex. The CURRENT_TIMESTAMP default, which is UTC, applies only if a write
        // leaves theme_update out; every write in this class supplies local time instead.
        String THEMES_TABLE = "CREATE TABLE " + TABLE_THEMES +
                "(" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT," // Define a primary key
                + KEY_THEME_NAME + " TEXT,"
                + KEY_THEME_AUTHOR + " TEXT,"
                + THEME_PREVIEW + " TEXT,"
                + KEY_BOARD_BACKGROUND_COLOR + " TEXT,"
                + KEY_BOARD_BACKGROUND_IMG + " TEXT,"
                + KEY_SHADOW + " TEXT,"
                + KEY_ALPHA + " TEXT, "
                + NORMAL_KEY_COLOR_NORMAL + " TEXT,"
                + NORMAL_KEY_COLOR_PRESS + " TEXT,"
                + NORMAL_KEY_BORDER_NORMAL + " TEXT,"
                + NORMAL_KEY_TEXT_COLOR + " TEXT,"
                + NORMAL_KEY_SUB_TEXT_COLOR + " TEXT,"
                + SPECIAL_KEY_COLOR_NORMAL + " TEXT,"
                + SPECIAL_KEY_COLOR_PRESS + " TEXT,"
                + SPECIAL_KEY_BORDER_NORMAL + " TEXT,"
                + SPECIAL_KEY_TEXT_COLOR + " TEXT,"
                + ENTER_KEY_COLOR_NORMAL + " TEXT,"
                + ENTER_KEY_COLOR_PRESS + " TEXT,"
                + ENTER_KEY_BORDER_NORMAL + " TEXT,"
                + ENTER_KEY_TEXT_COLOR + " TEXT,"
                + PREVIEW_BG + " TEXT,"
                + PREVIEW_BORDER_COLOR + " TEXT,"
                + PREVIEW_TEXT_COLOR + " TEXT,"
                + THEMETYPE + " TEXT,"
                + theme_favorite + " TEXT,"
                + theme_update + " DATETIME DEFAULT CURRENT_TIMESTAMP"
                + ")";

        db.execSQL(THEMES_TABLE);
    }

    // Called when the database needs to be upgraded.
    // This method will only be called if a database already exists on disk with the same DATABASE_NAME,
    // but the DATABASE_VERSION is different than the version of the database that exists on disk.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this only when the stored version is lower than the requested
        // one, so the table is dropped and rebuilt, and every saved theme and favourite flag is
        // lost.
        if (oldVersion != newVersion) {
            // Simplest implementation is to drop all old tables and recreate them
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_THEMES);
            onCreate(db);
        }
    }

    /**
     * The id is joined straight into the SQL text. If no row matches, the newly constructed Theme
     * is returned without any field set from the database, so callers cannot tell a missing id
     * from the result alone.
     */
    public Theme getTheme(int themeId) {
        Theme theme = new Theme();

        String THEME_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE id = " + themeId,
                        TABLE_THEMES);
        // "getReadableDatabase()" and "getWriteableDatabase()" return the same object (except under low
        // disk space scenarios)
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(THEME_SELECT_QUERY, null);
        // On an empty result moveToFirst returns false and the count check skips every column
        // read.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            theme.id = cursor.getString(cursor.getColumnIndex(ID));
            theme.name = cursor.getString(cursor.getColumnIndex(KEY_THEME_NAME));
            theme.author = cursor.getString(cursor.getColumnIndex(KEY_THEME_AUTHOR));
            theme.backgroundColor = cursor.getString(cursor.getColumnIndex(KEY_BOARD_BACKGROUND_COLOR));
            theme.backgroundImage = cursor.getString(cursor.getColumnIndex(KEY_BOARD_BACKGROUND_IMG));

            // A stored text value of "null" becomes a Java null, so callers only have to test for
            // null to know there is no background image.
            if (theme.backgroundImage != null) {
                Log.d("Theme IMG", theme.backgroundImage);
                if (theme.backgroundImage.equals("null")) {
                    theme.backgroundImage = null;
                }
            }
            theme.shadow = cursor.getString(cursor.getColumnIndex(KEY_SHADOW));
            theme.alpha = cursor.getString(cursor.getColumnIndex(KEY_ALPHA));
            theme.preview = cursor.getString(cursor.getColumnIndex(THEME_PREVIEW));

            theme.normalKey.normalColor = cursor.getString(cursor.getColumnIndex(NORMAL_KEY_COLOR_NORMAL));
            theme.normalKey.pressedColor = cursor.getString(cursor.getColumnIndex(NORMAL_KEY_COLOR_PRESS));
            theme.normalKey.borderColor = cursor.getString(cursor.getColumnIndex(NORMAL_KEY_BORDER_NORMAL));
            theme.normalKey.textColor = cursor.getString(cursor.getColumnIndex(NORMAL_KEY_TEXT_COLOR));
            theme.normalKey.subTextColor = cursor.getString(cursor.getColumnIndex(NORMAL_KEY_SUB_TEXT_COLOR));


            theme.specialKey.normalColor = cursor.getString(cursor.getColumnIndex(SPECIAL_KEY_COLOR_NORMAL));
            theme.specialKey.pressedColor = cursor.getString(cursor.getColumnIndex(SPECIAL_KEY_COLOR_PRESS));
            theme.specialKey.borderColor = cursor.getString(cursor.getColumnIndex(SPECIAL_KEY_BORDER_NORMAL));
            theme.specialKey.textColor = cursor.getString(cursor.getColumnIndex(SPECIAL_KEY_TEXT_COLOR));

            theme.enterKey.normalColor = cursor.getString(cursor.getColumnIndex(ENTER_KEY_COLOR_NORMAL));
            theme.enterKey.pressedColor = cursor.getString(cursor.getColumnIndex(ENTER_KEY_COLOR_PRESS));
            theme.enterKey.borderColor = cursor.getString(cursor.getColumnIndex(ENTER_KEY_BORDER_NORMAL));
            theme.enterKey.textColor = cursor.getString(cursor.getColumnIndex(ENTER_KEY_TEXT_COLOR));

            theme.previewColors.backgroundColor = cursor.getString(cursor.getColumnIndex(PREVIEW_BG));
            theme.previewColors.borderColor = cursor.getString(cursor.getColumnIndex(PREVIEW_BORDER_COLOR));
            theme.previewColors.textColor = cursor.getString(cursor.getColumnIndex(PREVIEW_TEXT_COLOR));
            theme.type = cursor.getString(cursor.getColumnIndex(THEMETYPE));

            // Exactly "n" means not favourite; "y" and any other text mean favourite.
            if (cursor.getString(cursor.getColumnIndex(theme_favorite)).equals("n")) {
                theme.favorite = false;
            } else {
                theme.favorite = true;
            }

            cursor.getString(cursor.getColumnIndex(theme_update));

        }
        cursor.close();
        return theme;
    }

    /**
     * type must be non-null, since equals is called on it. "ALL" returns every row. "userTheme"
     * returns rows of that type plus favourites of any type, newest update first. Any other value
     * returns the rows whose THEMETYPE equals it exactly.
     */
    public ArrayList<Theme> getThemesByType(String type) {
        ArrayList<Theme> themes = new ArrayList<>();

        String THEME_SELECT_QUERY =
                String.format("SELECT * FROM %s where THEMETYPE = ?",
                        TABLE_THEMES);
        String[] queryArgs = new String[]{type};


        if (type.equals("ALL")) {
            THEME_SELECT_QUERY =
                    String.format("SELECT * FROM %s",
                            TABLE_THEMES);
            // The unfiltered query has no placeholder, so the argument array has to be dropped;
            // passing one bind value with no ? makes rawQuery fail.
            queryArgs = null;
        }

        // queryArgs still holds {type} here, which binds the single ? in this query, so the value
        // "userTheme" selects its own rows.
        if (type.equals("userTheme")) {
            THEME_SELECT_QUERY =
                    String.format("SELECT * FROM %s where THEMETYPE = ? OR theme_favorite = 'y' ORDER BY theme_update DESC;",
                            TABLE_THEMES);
        }


        // "getReadableDatabase()" and "getWriteableDatabase()" return the same object (except under low
        // disk space scenarios)
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(THEME_SELECT_QUERY, queryArgs);
        try {
            Log.d("Themes Found",cursor.getCount()+"");
            // An empty result skips the loop and returns an empty list rather than null.
            if (cursor.moveToFirst()) {
                do {

                    Theme theme = new Theme();
                    theme.id = cursor.getString(cursor.getColumnIndex(ID));
                    theme.name = cursor.getString(cursor.getColumnIndex(KEY_THEME_NAME));
                    theme.author = cursor.getString(cursor.getColumnIndex(KEY_THEME_AUTHOR));
                    theme.backgroundColor = cursor.getString(cursor.getColumnIndex(KEY_BOARD_BACKGROUND_COLOR));
                    theme.backgroundImage = cursor.getString(cursor.getColumnIndex(KEY_BOARD_BACKGROUND_IMG));
                    theme.preview = cursor.getString(cursor.getColumnIndex(THEME_PREVIEW));
                    theme.shadow = cursor.getString(cursor.getColumnIndex(KEY_SHADOW));
                    theme.alpha = cursor.getString(cursor.getColumnIndex(KEY_ALPHA));

                    theme.normalKey.normalColor = cursor.getString(cursor.getColumnIndex(NORMAL_KEY_COLOR_NORMAL));
                    theme.normalKey.pressedColor = cursor.getString(cursor.getColumnIndex(NORMAL_KEY_COLOR_PRESS));
                    theme.normalKey.borderColor = cursor.getString(cursor.getColumnIndex(NORMAL_KEY_BORDER_NORMAL));
                    theme.normalKey.textColor = cursor.getString(cursor.getColumnIndex(NORMAL_KEY_TEXT_COLOR));
                    theme.normalKey.subTextColor = cursor.getString(cursor.getColumnIndex(NORMAL_KEY_SUB_TEXT_COLOR));


                    theme.specialKey.normalColor = cursor.getString(cursor.getColumnIndex(SPECIAL_KEY_COLOR_NORMAL));
                    theme.specialKey.pressedColor = cursor.getString(cursor.getColumnIndex(SPECIAL_KEY_COLOR_PRESS));
                    theme.specialKey.borderColor = cursor.getString(cursor.getColumnIndex(SPECIAL_KEY_BORDER_NORMAL));
                    theme.specialKey.textColor = cursor.getString(cursor.getColumnIndex(SPECIAL_KEY_TEXT_COLOR));

                    theme.enterKey.normalColor = cursor.getString(cursor.getColumnIndex(ENTER_KEY_COLOR_NORMAL));
                    theme.enterKey.pressedColor = cursor.getString(cursor.getColumnIndex(ENTER_KEY_COLOR_PRESS));
                    theme.enterKey.borderColor = cursor.getString(cursor.getColumnIndex(ENTER_KEY_BORDER_NORMAL));
                    theme.enterKey.textColor = cursor.getString(cursor.getColumnIndex(ENTER_KEY_TEXT_COLOR));

                    theme.previewColors.backgroundColor = cursor.getString(cursor.getColumnIndex(PREVIEW_BG));
                    theme.previewColors.borderColor = cursor.getString(cursor.getColumnIndex(PREVIEW_BORDER_COLOR));
                    theme.previewColors.textColor = cursor.getString(cursor.getColumnIndex(PREVIEW_TEXT_COLOR));
                    theme.type = cursor.getString(cursor.getColumnIndex(THEMETYPE));

                    if (cursor.getString(cursor.getColumnIndex(theme_favorite)).equals("n")) {
                        theme.favorite = false;
                    } else {
                        theme.favorite = true;
                    }
                    cursor.getString(cursor.getColumnIndex(theme_update));

                    themes.add(theme);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception mid-loop stops reading, but the themes already added stay in the
            // returned list. For example, a failure on the fourth row returns the first three.
            e.printStackTrace();
            Log.d(logTag, "Error while trying to get posts from database");
        } finally {
            // Runs on both the normal and the exception path, so the cursor is always released
            // before returning.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return themes;
    }

    /**
     * Matches name and author exactly. String.valueOf turns a null field into the text "null", so
     * it matches only rows holding that text and never rows where the column is SQL NULL, because
     * = never matches NULL.
     */
    public boolean isThemeSaved(Theme theme) {
        boolean isSaved = false;

        String THEME_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE KEY_THEME_NAME = ? " +
                                "AND KEY_THEME_AUTHOR = ?",
                        TABLE_THEMES);
        // "getReadableDatabase()" and "getWriteableDatabase()" return the same object (except under low
        // disk space scenarios)
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(THEME_SELECT_QUERY,
                new String[]{String.valueOf(theme.name), String.valueOf(theme.author)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            isSaved = true;
        }
        cursor.close();
        return isSaved;
    }

    /**
     * Same check as isThemeSaved but with plain strings; ThemeLoadTask uses it to skip downloaded
     * themes that are already stored.
     */
    public boolean isThemeSavedByNameAndAuthor(String name, String author) {
        boolean isSaved = false;

        String THEME_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE KEY_THEME_NAME = ? " +
                                "AND KEY_THEME_AUTHOR = ?",
                        TABLE_THEMES);
        // "getReadableDatabase()" and "getWriteableDatabase()" return the same object (except under low
        // disk space scenarios)
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(THEME_SELECT_QUERY,
                new String[]{String.valueOf(name), String.valueOf(author)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            isSaved = true;
        }
        cursor.close();
        return isSaved;
    }

    /**
     * Deletes the stored theme with this name and author, the pair that isThemeSaved matches on.
     */
    public boolean deleteTheme(Theme theme) {
        // Returns true when at least one row was removed. Every row with that name and author is
        // deleted, though insertTheme normally keeps only one.
        return deleteThemeByNameAndAuthor(theme.name, theme.author);
    }

    /**
     * The id is joined into the WHERE clause; an id that matches no row updates nothing and
     * reports nothing. Stamping theme_update puts a newly changed favourite at the top of the
     * "userTheme" listing.
     */
    public void setFavorite(String id, boolean isFavorite) {
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        Log.d("SSSS", id + "   .  " + isFavorite);
        try {
            ContentValues values = new ContentValues();
            values.put(theme_favorite, isFavorite ? ("y") : ("n"));
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formattedDate = df.format(new Date());
            values.put(theme_update, formattedDate);
            // The count of updated rows is not checked, so a missing id still commits an empty
            // transaction.
            db.update(TABLE_THEMES, values, ID + "=" + id, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(logTag, "Error while trying to add post to database");
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Name and author are bound as arguments rather than joined into the SQL text.
     */
    private Boolean deleteThemeByNameAndAuthor(String themeName, String themeAuthor) {
        SQLiteDatabase db = getWritableDatabase();
        int deletedRows = db.delete(TABLE_THEMES, KEY_THEME_NAME + "=? AND " + KEY_THEME_AUTHOR + "=?",
                new String[]{themeName, themeAuthor});
        if (deletedRows > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rewrites every column of the row whose id equals theme.id from the Theme's current fields,
     * including type and favourite. A null id produces "id=null", which SQL evaluates to NULL, so
     * no row is changed.
     */
    public void updateTheme(Theme theme){
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_THEME_NAME, theme.name);
            values.put(KEY_THEME_AUTHOR, theme.author);
            values.put(KEY_BOARD_BACKGROUND_COLOR, theme.backgroundColor);
            values.put(KEY_BOARD_BACKGROUND_IMG, theme.backgroundImage);
            values.put(THEME_PREVIEW, theme.preview);
            values.put(KEY_SHADOW, theme.shadow);
            values.put(KEY_ALPHA, theme.alpha);

            values.put(NORMAL_KEY_BORDER_NORMAL, theme.normalKey.borderColor);
            values.put(NORMAL_KEY_COLOR_NORMAL, theme.normalKey.normalColor);
            values.put(NORMAL_KEY_COLOR_PRESS, theme.normalKey.pressedColor);
            values.put(NORMAL_KEY_SUB_TEXT_COLOR, theme.normalKey.subTextColor);
            values.put(NORMAL_KEY_TEXT_COLOR, theme.normalKey.textColor);


            values.put(SPECIAL_KEY_BORDER_NORMAL, theme.specialKey.borderColor);
            values.put(SPECIAL_KEY_COLOR_NORMAL, theme.specialKey.normalColor);
            values.put(SPECIAL_KEY_COLOR_PRESS, theme.specialKey.pressedColor);
            values.put(SPECIAL_KEY_TEXT_COLOR, theme.specialKey.textColor);

            values.put(ENTER_KEY_BORDER_NORMAL, theme.enterKey.borderColor);
            values.put(ENTER_KEY_COLOR_NORMAL, theme.enterKey.normalColor);
            values.put(ENTER_KEY_COLOR_PRESS, theme.enterKey.pressedColor);
            values.put(ENTER_KEY_TEXT_COLOR, theme.enterKey.textColor);

            values.put(PREVIEW_BG, theme.previewColors.backgroundColor);
            values.put(PREVIEW_BORDER_COLOR, theme.previewColors.borderColor);
            values.put(PREVIEW_TEXT_COLOR, theme.previewColors.textColor);

            values.put(THEMETYPE, theme.type);
            // Converts the boolean back to the "y"/"n" text that the readers expect.
            values.put(theme_favorite,theme.favorite ? ("y") : ("n"));
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formattedDate = df.format(new Date());
            values.put(theme_update, formattedDate);

            String query = ID+"="+theme.id;
            Log.d("Update Query",query);
            db.update(TABLE_THEMES, values, query, null);
            // Reached only if update did not throw; otherwise the exception is logged and
            // endTransaction rolls back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(logTag, "Error while trying to add post to database");
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }
}
