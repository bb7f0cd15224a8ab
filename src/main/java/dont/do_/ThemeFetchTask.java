/*
 * Runs in three steps. onPreExecute tells the listener that a fetch is starting, doInBackground
 * downloads and parses the catalog off the main thread, and onPostExecute hands the resulting list
 * to the listener on the main thread.
 */
package dont.do_;

import android.os.AsyncTask;

import com.drabeto.stylist.keyboard.font.pro.Uitls.FileUtils;
import com.drabeto.stylist.keyboard.font.pro.theme.ApiUrls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;

/** Fetches the sticker-pack catalog (a JSON array of packs) from ApiUrls.stickerPacksJsonUrl. */
public class ThemeFetchTask extends AsyncTask<Void, Void, ArrayList<ThemeItem>> {
    private final ThemeFetchListener listener;

    public ThemeFetchTask(ThemeFetchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onFetchStart();
    }

    @Override
    protected ArrayList<ThemeItem> doInBackground(Void... voids) {
        try {
            JSONArray array = new JSONArray(FileUtils.readText(new URL(ApiUrls.stickerPacksJsonUrl).openStream()));
            ArrayList<ThemeItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ThemeItem item = new ThemeItem();
                // name and url are required: a pack missing either one throws a JSONException,
                // which drops the whole catalog, not only that pack. The other fields use
                // optString and become an empty string when absent.
                item.name = o.getString("name");
                item.url = o.getString("url");
                item.author = o.optString("author");
                item.description = o.optString("description");
                item.category = o.optString("category");
                item.imageUrl = o.optString("imageUrl");
                items.add(item);
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<ThemeItem> items) {
        listener.onFetchComplete(items);
    }
}
