/*
 * Calls onSaveStart on the main thread, copies the folder in the background, then reports onSaved
 * with the target path, or onFailed.
 */
package dont.do_;

import android.content.Context;
import android.os.AsyncTask;

import com.drabeto.stylist.keyboard.font.pro.Uitls.FileUtils;

import java.io.File;

/** Copies an unzipped pack folder into getFilesDir()/Stickers/<folder name> and reports the new path. */
public class ThemeSaveTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final ThemeDownloadResult listener;
    private final String sourcePath;

    public ThemeSaveTask(Context context, ThemeDownloadResult listener, String sourcePath) {
        this.context = context;
        this.listener = listener;
        this.sourcePath = sourcePath;
    }

    @Override
    protected void onPreExecute() {
        listener.onSaveStart();
    }

    @Override
    protected String doInBackground(Void... voids) {
        File source = new File(sourcePath);
        // The target keeps the source folder's own name, so a source folder called cats is copied
        // to files/Stickers/cats.
        File target = new File(new File(context.getFilesDir(), "Stickers"), source.getName());
        // A missing source, or one that is a plain file, fails without copying; a null result here
        // makes onPostExecute call onFailed.
        return source.isDirectory() && FileUtils.copy(source, target) ? target.getPath() : null;
    }

    @Override
    protected void onPostExecute(String path) {
        if (path == null) {
            listener.onFailed();
        } else {
            listener.onSaved(path);
        }
    }
}
