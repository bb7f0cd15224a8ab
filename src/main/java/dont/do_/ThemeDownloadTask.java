/*
 * Downloads a sticker pack zip from the pack's URL into a Stickers folder under the app's external
 * data directory, unpacks it into a subfolder named after the pack, and returns one Sticker per
 * extracted entry. onPreExecute may show a blocking dialog on the UI thread. doInBackground then
 * runs the download, the length check and the extraction. onPostExecute hands the list to the
 * listener and closes the dialog. The zipFile field is set by the download step and then read and
 * deleted by extractStickers. Progress, error and record callbacks fire on the background thread,
 * and of the listener calls only onFilesLoaded fires on the UI thread.
 */
package dont.do_;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ThemeDownloadTask extends AsyncTask<Void,Void,ArrayList<Sticker>> {

    DownloadProgressListener listener;
    String stickersPath="";
    File stickerDir;
    /**
     * Assigned in doInBackground before extractStickers opens and deletes it, and null until then.
     */
    File zipFile=null;
    ThemeItem pack;
    Context context;
    /**
     * Starts empty, so doInBackground returns an empty list when the download or the length check
     * fails.
     */
    ArrayList<Sticker> stickers;
    boolean showProgress=false;
    ProgressDialog progressDialog;

    public ThemeDownloadTask(Context context,DownloadProgressListener listener, ThemeItem pack, boolean showProgress) {
        stickers = new ArrayList<>();
        this.listener = listener;
        stickersPath = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName()+"/Stickers/";
        stickerDir=new File(stickersPath);
        stickerDir.mkdirs();
        this.pack=pack;
        ThemeStore.initialize(context);
        this.context = context;
        this.showProgress=showProgress;

    }

    private String lastPathSegment(String url) {
        String[] parts=url.split("/");
        return parts[parts.length-1];
    }

    /**
     * Resolves the entry against the folder and compares canonical paths, so a name like
     * "../x.png" that climbs out resolves outside and returns false. The appended separator stops
     * a sibling such as "Cats2" from matching the base "Cats/". An entry that resolves to the
     * folder itself also fails, and an IOException counts as outside.
     */
    private boolean isInsideFolder(File folder, String entryName) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            String target = new File(folder, entryName).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The listener takes progress first and the maximum second, the reverse of this method's
     * parameter order.
     */
    private void reportProgress(long max, long contentProgress) {
        listener.onProgress(contentProgress, max);
    }

    private ArrayList<Sticker> extractStickers() {
        ArrayList<Sticker> downloadedStickers=new ArrayList<>();
        File packFolder=new File(stickerDir,pack.name);
        packFolder.mkdirs();
        // Errors from reading headers or extracting entries surface as a ZipException below, which
        // discards any stickers collected before it.
        ZipFile zipArchive=new ZipFile(zipFile);
        try {
            List<FileHeader> zipEntries= zipArchive.getFileHeaders();
            for (FileHeader e:zipEntries) {
                if (!isInsideFolder(packFolder, e.getFileName())) {
                    Log.d("stickerzip", "skipped entry " + e.getFileName());
                    continue;
                }
                // Each accepted entry, whatever its kind, is extracted under packFolder with its
                // relative name kept, and becomes a Sticker at that path.
                zipArchive.extractFile(e.getFileName(),packFolder.getPath());
                Sticker themeFile=new Sticker();
                themeFile.setPath(packFolder.getPath()+"/"+e.getFileName());
                themeFile.setPackName(pack.name);
                downloadedStickers.add(themeFile);
                Log.d("stickerzip",""+downloadedStickers.size());
            }
            // The record is reported even when every entry was skipped. After a ZipException it is
            // never reported: the error is, and no sticker is returned.
            ThemeRecord record = new ThemeRecord();
            record.folderName = packFolder.getPath();
            record.name = pack.name;
            record.previewPath = pack.previewPath;
            record.imageUrl = pack.imageUrl;
            listener.onRecordCreated(record);
        } catch (ZipException e) {
            e.printStackTrace();
            downloadedStickers.clear();
            listener.onError(e.getMessage());
        }
        // Reached after success and after a ZipException alike, and removes the downloaded zip.
        zipFile.delete();
        return downloadedStickers;
    }

    @Override
    protected ArrayList<Sticker> doInBackground(Void... params) {
        String fileName=lastPathSegment(pack.url);
        try {
            URL recentPackUrl=new URL(pack.url);
            URLConnection connection = recentPackUrl.openConnection();
            // getContentLength gives -1 when the server sends no length, and total can then never
            // match, so the task reports an error such as "5000 : -1".
            int stickerPackLength = connection.getContentLength();
            long stickerLength=stickerPackLength;
            reportProgress(stickerLength,0);
            zipFile =new File(stickerDir,fileName);
            try (FileOutputStream stickerDownloadStream=new FileOutputStream(zipFile);
                 InputStream stickerStream = connection.getInputStream()) {
                byte data[] = new byte[4096];
                int total=0;
                int count;
                while ((count = stickerStream.read(data)) != -1) {
                    stickerDownloadStream.write(data, 0, count);
                    total+=count;
                    reportProgress(stickerLength,total);
                }

                // Extraction runs only when the byte count equals the advertised length, as with
                // 4096 of 4096. A short read of 3000 sends "3000 : 4096" to onError and returns
                // the empty starting list.
                if(total==stickerPackLength){
                    stickers=extractStickers();
                    Log.d("Sticker extract bg",""+stickers.size());
                }else{
                    Log.d("Error", "lengthnotmatc");
                    listener.onError(total+" : "+stickerPackLength);
                }

                stickerDownloadStream.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("Sticker back return",""+stickers.size());

        return stickers;
    }

    @Override
    protected void onPostExecute(ArrayList<Sticker> stickers) {
        listener.onFilesLoaded(stickers);
        if(showProgress)
            progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(showProgress)
            progressDialog=ProgressDialog.show(context,"Sticker Studio","Please Wait Sticker Pack is Loading.",true,false);
    }
}
