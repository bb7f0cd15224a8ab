/*
 * Keeps two JSON arrays as strings in the private "sticker_store" preferences: installed pack
 * records under "packs" and recently sent stickers under "recent". Every read parses the stored
 * string again, and every change rebuilds the whole array and writes it back, so nothing is cached
 * in memory between calls. One instance is shared through initialize or getInstance. The mutators
 * and most readers synchronize on it, so their read-modify-write steps do not interleave. Packs
 * are matched by name and recent stickers by path.
 */
package dont.do_;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The installed sticker packs, in the order they were added, and the recently sent stickers,
 * newest first. Both are kept in the app's preferences.
 */
public class ThemeStore {
    /**
     * Preference keys of the two arrays; the preferences file name itself is fixed in the
     * constructor.
     */
    private static final String PACKS = "packs";
    private static final String RECENT = "recent";
    /**
     * Created by the first initialize call and kept afterwards; the Context passed to any later
     * call is ignored.
     */
    private static ThemeStore instance;

    private final SharedPreferences prefs;

    private ThemeStore(Context context) {
        // Taking the application context keeps the long-lived singleton from holding on to
        // whatever Activity or Service was passed in.
        prefs = context.getApplicationContext().getSharedPreferences("sticker_store", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized on the class, so two racing first calls cannot create two instances.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new ThemeStore(context);
        }
    }

    public static ThemeStore getInstance(Context context) {
        initialize(context);
        return instance;
    }

    /**
     * A missing key reads as "[]", and a stored string that fails to parse becomes an empty array,
     * so callers see no entries instead of an exception.
     */
    private JSONArray read(String key) {
        try {
            return new JSONArray(prefs.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Builds new ThemeRecord objects on every call, so changing a returned record stores nothing
     * until it is passed to addRecord; absent fields come back as null through optString's
     * fallback.
     */
    public synchronized ArrayList<ThemeRecord> getRecords() {
        ArrayList<ThemeRecord> records = new ArrayList<>();
        JSONArray array = read(PACKS);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            ThemeRecord record = new ThemeRecord();
            record.name = o.optString("name", null);
            record.folderName = o.optString("folderName", null);
            record.author = o.optString("author", null);
            record.description = o.optString("description", null);
            record.category = o.optString("category", null);
            record.imageUrl = o.optString("imageUrl", null);
            record.previewPath = o.optString("previewPath", null);
            records.add(record);
        }
        return records;
    }

    /**
     * Replaces the whole stored list; putOpt leaves null fields out, and getRecords reads those
     * back as null.
     */
    private void saveRecords(ArrayList<ThemeRecord> records) {
        JSONArray array = new JSONArray();
        for (ThemeRecord record : records) {
            try {
                array.put(new JSONObject()
                        .putOpt("name", record.name)
                        .putOpt("folderName", record.folderName)
                        .putOpt("author", record.author)
                        .putOpt("description", record.description)
                        .putOpt("category", record.category)
                        .putOpt("imageUrl", record.imageUrl)
                        .putOpt("previewPath", record.previewPath));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // commit writes synchronously, so a read straight after this call already sees the new
        // list.
        prefs.edit().putString(PACKS, array.toString()).commit();
    }

    /** The installed pack with this name, or null. */
    public synchronized ThemeRecord getRecord(String name) {
        for (ThemeRecord record : getRecords()) {
            // A record without a name never matches, and getRecord(null) returns null.
            if (record.name != null && record.name.equals(name)) {
                return record;
            }
        }
        return null;
    }

    /** The installed packs without the one of this name. */
    private ArrayList<ThemeRecord> recordsWithout(String name) {
        // Only the first record with the name is dropped; addRecord removes an earlier record of a
        // name before adding, so a named pack is stored at most once.
        ArrayList<ThemeRecord> records = getRecords();
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).name != null && records.get(i).name.equals(name)) {
                records.remove(i);
                break;
            }
        }
        return records;
    }

    /** Adds the pack at the end; a pack of the same name is replaced. */
    public synchronized void addRecord(ThemeRecord record) {
        // The replaced pack moves to the end: with A, B, C stored, adding a new B gives A, C, B.
        ArrayList<ThemeRecord> records = recordsWithout(record.name);
        records.add(record);
        saveRecords(records);
    }

    public synchronized void removeRecord(ThemeRecord record) {
        // Removal goes by name, not by object identity; an unknown name rewrites the list
        // unchanged.
        saveRecords(recordsWithout(record.name));
    }

    public synchronized void clearRecords() {
        saveRecords(new ArrayList<ThemeRecord>());
    }

    /** True when the catalog's pack is installed. */
    public boolean isFavorite(ThemeItem item) {
        // Each check goes through getRecord and so parses the stored array again.
        return getRecord(item.name) != null;
    }

    /** Puts the sticker first among the recent ones. */
    public synchronized void addRecent(Sticker sticker) {
        // A resent sticker moves to the front instead of appearing twice: with b, a, c stored,
        // sending a gives a, b, c.
        JSONArray array = read(RECENT);
        JSONArray updated = new JSONArray();
        try {
            // The new entry goes in first; putOpt leaves "pack" out when the sticker has no pack
            // name, which getRecentStickers reads back as null.
            updated.put(new JSONObject().put("path", sticker.getPath()).putOpt("pack", sticker.getPackName()));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                // Drops every older entry with the same path.
                if (!o.optString("path").equals(sticker.getPath())) {
                    updated.put(o);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs.edit().putString(RECENT, updated.toString()).commit();
    }

    /**
     * Stickers come back in stored order, newest first.
     */
    public synchronized ArrayList<Sticker> getRecentStickers() {
        ArrayList<Sticker> stickers = new ArrayList<>();
        JSONArray array = read(RECENT);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            Sticker sticker = new Sticker();
            // optString without a fallback turns a missing path into the empty string rather than
            // null.
            sticker.setPath(o.optString("path"));
            sticker.setPackName(o.optString("pack", null));
            stickers.add(sticker);
        }
        return stickers;
    }
}
