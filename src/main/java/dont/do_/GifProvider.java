package dont.do_;

import com.drabeto.stylist.keyboard.font.pro.Uitls.FileUtils;
import com.drabeto.stylist.keyboard.font.pro.theme.ApiUrls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A client of the GIF service's search endpoint (ApiUrls.gifSearchUrl). Each call fetches the next
 * page of the same query; a new query starts again from the first page.
 */
public class GifProvider {
    private final String apiKey;
    private String query;
    private int offset;

    GifProvider(String apiKey) {
        this.apiKey = apiKey;
    }

    /** The next page of at most limit GIFs for the query, or null when the service fails. */
    public synchronized List<GifItem> fetchGifs(int limit, String query) {
        // synchronized keeps query and offset consistent from this check to the fetch. query must
        // not be null, and a new one restarts at offset 0.
        if (!query.equals(this.query)) {
            this.query = query;
            offset = 0;
        }
        try {
            String address = ApiUrls.gifSearchUrl + "?api_key=" + URLEncoder.encode(apiKey, "UTF-8")
                    + "&q=" + URLEncoder.encode(query, "UTF-8") + "&limit=" + limit + "&offset=" + offset;
            JSONArray results = new JSONObject(FileUtils.readText(new URL(address).openStream())).getJSONArray("results");
            List<GifItem> gifs = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                gifs.add(new GifItem(results.getJSONObject(i).getString("url")));
            }
            // The next call starts after what arrived. Limit 25 with 25 results moves offset from
            // 0 to 25; an empty page leaves it.
            offset += gifs.size();
            return gifs;
        } catch (Exception e) {
            e.printStackTrace();
            // offset is unchanged here, so a retry asks for the same page.
            return null;
        }
    }
}
