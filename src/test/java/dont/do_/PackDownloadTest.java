/*
 * Checks ThemeDownloadTask unpacking a sticker zip into the folder named by its ThemeRecord, and
 * ThemeFetchTask reporting a catalog it cannot fetch. Both report through listener callbacks after
 * they run, so each test collects the results in lists and idles until one arrives.
 */
package dont.do_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.drabeto.stylist.keyboard.font.pro.AppTest;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PackDownloadTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aZipEntryThatLeavesItsFolderIsSkipped() throws Exception {
        File zip = new File(app.getCacheDir(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // ok.png stays inside the target folder, while ../escaped.png would resolve to the
            // folder's parent.
            for (String name : new String[]{"ok.png", "../escaped.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(new byte[]{1, 2, 3});
                out.closeEntry();
            }
        }
        ThemeItem pack = new ThemeItem();
        pack.name = "Evil";
        // The pack's url is a file: URI of the zip just written.
        pack.url = zip.toURI().toString();
        List<ThemeRecord> records = new ArrayList<>();
        List<ArrayList<Sticker>> loaded = new ArrayList<>();
        new ThemeDownloadTask(app, new DownloadProgressListener() {
            public void onProgress(long progress, long max) { }
            public void onRecordCreated(ThemeRecord record) { records.add(record); }
            public void onFilesLoaded(ArrayList<Sticker> stickers) { loaded.add(stickers); }
            public void onError(String error) { }
        }, pack, false).execute();
        idleUntil(() -> !loaded.isEmpty());

        // Only ok.png becomes a sticker; the escaped entry is neither listed nor written beside
        // the folder.
        assertEquals(1, loaded.get(0).size());
        File folder = new File(records.get(0).folderName);
        assertTrue(new File(folder, "ok.png").exists());
        assertFalse(new File(folder.getParentFile(), "escaped.png").exists());
    }

    @Test
    public void aCatalogThatCannotBeFetchedGivesNull() throws Exception {
        pointAt("http://127.0.0.1:9/Keyboard/");
        List<ArrayList<ThemeItem>> result = new ArrayList<>();
        new ThemeFetchTask(new ThemeFetchListener() {
            public void onFetchStart() { }
            public void onFetchComplete(ArrayList<ThemeItem> themes) { result.add(themes); }
        }).execute();
        idleUntil(() -> !result.isEmpty());
        // The failed fetch gives exactly one callback, with null instead of an empty list.
        assertEquals(1, result.size());
        assertNull(result.get(0));
    }
}
