/*
 * Downloads a JSON array of themes on a background thread. It builds a Theme for each entry whose
 * name and author are not already in ThemeDatabaseHelper, saves that entry's preview image under
 * the app's files directory, and gives the list to a ThemeLoadListener on the main thread. A
 * non-cancelable progress dialog is shown in the constructor and dismissed after the listener
 * returns, so the task has to be created on the UI thread with a context that can show dialogs.
 * The themes are not written to the database here, and their ids are positions in the JSON array,
 * not database ids.
 */
package com.drabeto.stylist.keyboard.font.pro.theme;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import dont.do_.EnterKeyStyle;
import dont.do_.KeyColors;
import dont.do_.CandidateColors;
import dont.do_.SpecialKeyStyle;
import dont.do_.Theme;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeLoadTask extends AsyncTask<Void, Void, ArrayList<Theme>> {

    /**
     * Called exactly once, from onPostExecute.
     */
    ThemeLoadListener listener;

    ProgressDialog progressDialog;
    Context context;

    public ThemeLoadTask(Context context, ThemeLoadListener listener) {
        this.listener = listener;
        this.context = context;
        // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(context, "Fancy Keyboard",
                "Please Wait Themes are Loading...", true,false);

    }


    /**
     * The array entry currently being parsed; only doInBackground uses it.
     */
    JSONObject currentJson;


    /**
     * Any exception, from the network, the JSON or a missing key, ends the whole loop. Themes
     * parsed before it are still returned, so a bad entry halfway through gives a partial list.
     */
    @Override
    protected ArrayList<Theme> doInBackground(Void... voids) {



        ArrayList<Theme> themes = new ArrayList<>();

        try {
            URL url = new URL(ApiUrls.themesJsonUrl);
            URLConnection connection = url.openConnection();
            // The response is read line by line and the line breaks are dropped, which JSON allows
            // between tokens.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer jsonBuffer = new StringBuffer();
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                jsonBuffer.append(inputLine);
            in.close();

            JSONArray responseJson = new JSONArray(jsonBuffer.toString());
            for (int i = 0; i < responseJson.length(); i++) {
                currentJson = new JSONObject();
                Theme theme = new Theme();
                currentJson = responseJson.getJSONObject(i);

                // The array index as text, so the third entry gets "2". This is not the id SQLite
                // assigns if the theme is later saved.
                theme.id = String.valueOf(i);
                theme.name = currentJson.getString("theme_name");
                theme.author = currentJson.getString("theme_author");
                theme.backgroundColor = currentJson.getString("keyboard_background_color");
                theme.backgroundImage = currentJson.getString("keyboard_background_img");
                // The JSON holds a name relative to the preview base URL; the full URL is built
                // here and later replaced by a local path.
                theme.preview = ApiUrls.themePreviewBaseUrl + currentJson.getString("theme_preview");

                // Already-stored themes are skipped completely, with no preview download and no
                // entry in the result. The database is opened on this background thread.
                if (!ThemeDatabaseHelper.getInstance(context).isThemeSavedByNameAndAuthor(theme.name, theme.author)) {

                    if (theme.preview != null) {
                        // Becomes the local file path, or null if the preview directory cannot be
                        // created.
                        theme.preview = downloadPreview(theme.preview);
                    }
                    theme.shadow = currentJson.getString("keyshadow");
                    theme.alpha = currentJson.getString("key_alpha");

                    JSONObject normalKey = currentJson.getJSONObject("key_normal");
                    // Each colour group is freshly built from its own sub-object. A missing
                    // sub-object or key makes getJSONObject or getString throw, which ends the
                    // whole load.
                    theme.normalKey = new KeyColors();
                    theme.normalKey.borderColor = normalKey.getString("border_normal");
                    theme.normalKey.normalColor = normalKey.getString("normal");
                    theme.normalKey.pressedColor = normalKey.getString("pressed");
                    theme.normalKey.subTextColor = normalKey.getString("key_sub_text_color");
                    theme.normalKey.textColor = normalKey.getString("text_color");

                    JSONObject specialKey = currentJson.getJSONObject("key_special");
                    theme.specialKey = new SpecialKeyStyle();
                    theme.specialKey.borderColor = specialKey.getString("border_normal");
                    theme.specialKey.normalColor = specialKey.getString("normal");
                    theme.specialKey.pressedColor = specialKey.getString("pressed");
                    theme.specialKey.textColor = specialKey.getString("text_color");

                    JSONObject enterKey = currentJson.getJSONObject("key_enter");
                    theme.enterKey = new EnterKeyStyle();
                    theme.enterKey.borderColor = enterKey.getString("border_normal");
                    theme.enterKey.normalColor = enterKey.getString("normal");
                    theme.enterKey.pressedColor = enterKey.getString("pressed");
                    theme.enterKey.textColor = enterKey.getString("text_color");

                    JSONObject previewKey = currentJson.getJSONObject("key_preview");
                    theme.previewColors = new CandidateColors();
                    theme.previewColors.backgroundColor = previewKey.getString("background_color");
                    theme.previewColors.borderColor = previewKey.getString("border_color");
                    theme.previewColors.textColor = previewKey.getString("text_color");

                    themes.add(theme);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return themes;
    }

    @Override
    protected void onPostExecute(ArrayList<Theme> themes) {
        super.onPostExecute(themes);
        // Runs on the main thread. The list is never null, because doInBackground always returns
        // the list it created, though it may be empty.
        listener.onThemesLoaded(themes);
        // Dismissed only after the listener returns, so an exception thrown by the listener leaves
        // the dialog showing.
        progressDialog.dismiss();
    }

    /**
     * The file name is the last URL path segment, so ".../previews/ocean.jpg" is saved as
     * themes_preview/ocean.jpg under getFilesDir. Two previews with the same last segment share
     * one file, and the later download overwrites the earlier one. On a download or decode failure
     * the exception is logged and the path is still returned, even though no file may exist there.
     */
    private String downloadPreview(String previewUrl) {
        Log.i("TAG img url", previewUrl);
        String[] split = previewUrl.split("/");
        String imgName = split[split.length - 1];
        File directory = new File(context.getFilesDir(), "themes_preview");
        if (!directory.exists()) {

            // If the directory cannot be created, null is returned and nothing is downloaded.
            if (!directory.mkdirs()) {
                Log.i("TAG", "Can't create directory to save the image");
                return null;
            }
        }
        String filename = directory.getPath() + File.separator + imgName;
        try {
            URL url = new URL(previewUrl);
            //Defining the Content of requested file : file download URL from server
            URLConnection conn = url.openConnection();

            InputStream is = conn.getInputStream();
            // decodeStream returns null for data it cannot decode; saveBitmap handles that case.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();

            saveBitmap(filename,bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;

    }


    /**
     * Replaces any existing file at path. try-with-resources closes the stream before the catch
     * block runs, so the delete there can remove the partial file.
     */
    public void saveBitmap(String path, Bitmap bmp) {
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // Always stored as JPEG at quality 100, whatever the source format, so transparency is
            // lost. If decoding returned null, the exception thrown here is caught and the empty
            // file is deleted.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            new File(path).delete();
        }
    }
}
