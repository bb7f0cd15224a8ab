/*
 * Told which sticker was tapped in StickerAdapter.
 */
package dont.do_;

public interface ThemeFileClickListener {
    void onFileClick(Sticker sticker);
}
