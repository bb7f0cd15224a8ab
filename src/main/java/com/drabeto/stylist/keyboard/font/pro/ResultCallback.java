/*
 * Receives the outcome of saving a downloaded theme. On success it fills the progress bar and
 * stores a ThemeRecord that pairs the saved folder path with the item's image URL, category and
 * name. It then shows the keyboard setup buttons.
 */
package com.drabeto.stylist.keyboard.font.pro;

import dont.do_.ThemeDownloadResult;
import dont.do_.ThemeRecord;

class ResultCallback implements ThemeDownloadResult {
    final DownloadCallback downloadCallback;

    ResultCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    /**
     * A failed save leaves the progress bar and the screen as they are.
     */
    public void onFailed() {
    }

    public void onSaved(String finalPath) {
        this.downloadCallback.screen.progressView.setProgress(100.0f);
        ThemeRecord themeRecord = new ThemeRecord();
        themeRecord.folderName = finalPath;
        themeRecord.imageUrl = this.downloadCallback.themeItem.imageUrl;
        themeRecord.category = this.downloadCallback.themeItem.category;
        themeRecord.name = this.downloadCallback.themeItem.name;
        this.downloadCallback.screen.dataService.addRecord(themeRecord);
        this.downloadCallback.screen.showSetupButtons();
    }
}
