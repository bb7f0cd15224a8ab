package dont.do_;

/** An installed sticker pack: the folder that holds its stickers, and its texts. */
public class ThemeRecord {
    public String name;
    /**
     * Holds a local folder name where ThemeItem holds a download url.
     */
    public String folderName;
    public String author;
    public String description;
    public String category;
    public String imageUrl;
    public String previewPath;
}
