/*
 * Listens to a theme download started from the startup screen and drives its progress bar. Loading
 * the files moves the bar to 69. Once the theme record exists, a save task starts, and its
 * ResultCallback finishes the setup.
 */
package com.drabeto.stylist.keyboard.font.pro;

import dont.do_.DownloadProgressListener;
import dont.do_.Sticker;
import dont.do_.ThemeItem;
import dont.do_.ThemeRecord;
import dont.do_.ThemeSaveTask;

import java.util.ArrayList;

class DownloadCallback implements DownloadProgressListener {
    final StartupScreen screen;
    final ThemeItem themeItem;

    DownloadCallback(StartupScreen startupScreen, ThemeItem themeItem) {
        this.screen = startupScreen;
        this.themeItem = themeItem;
    }

    public void onProgress(long downloadSize, long totalSize) {
    }

    public void onFilesLoaded(ArrayList<Sticker> list) {
        this.screen.progressView.setProgress(69.0f);
    }

    public void onError(String err) {
    }

    public void onRecordCreated(ThemeRecord themeRecord) {
        new ThemeSaveTask(this.screen, new ResultCallback(this), themeRecord.folderName).execute();
    }
}
