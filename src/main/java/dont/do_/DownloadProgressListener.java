package dont.do_;

import java.util.ArrayList;

/** What a ThemeDownloadTask reports while it downloads and unzips a pack. */
public interface DownloadProgressListener {
    /**
     * max is -1 when the server sends no length.
     */
    void onProgress(long progress, long max);

    void onRecordCreated(ThemeRecord record);

    void onFilesLoaded(ArrayList<Sticker> stickers);

    void onError(String error);
}
