/*
 * Checks that a provider from GifProviderFactory pages through search results. Each call with the
 * same query moves on by the page size, a new query starts over at the first result, and the
 * provider gives null when no server answers.
 */
package dont.do_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drabeto.stylist.keyboard.font.pro.AppTest;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GifProviderTest extends AppTest {
    private static String names(List<GifItem> gifs) {
        StringBuilder names = new StringBuilder();
        for (GifItem gif : gifs) {
            names.append(gif.getUrl().substring(gif.getUrl().lastIndexOf('/') + 1)).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void pagesThroughAQueryAndStartsOverForANewOne() {
        GifProvider gifs = GifProviderFactory.create(RuntimeEnvironment.getApplication(), "key");
        assertEquals("cat.gif dance.gif", names(gifs.fetchGifs(2, "")));
        assertEquals("dog.gif happy.gif", names(gifs.fetchGifs(2, "")));
        assertEquals("party.gif", names(gifs.fetchGifs(2, "")));
        // "a" matches cat, dance, happy and party. Limit 5 returns those four, and the sublist
        // drops cat; the next call, past the end, is empty.
        assertEquals("dance.gif happy.gif party.gif", names(gifs.fetchGifs(5, "a").subList(1, 4)));
        assertEquals("", names(gifs.fetchGifs(5, "a")));

        pointAt("http://127.0.0.1:9/Keyboard/");
        assertNull(gifs.fetchGifs(5, "b"));
    }
}
