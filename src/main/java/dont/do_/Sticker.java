package dont.do_;

/** One sticker: its image file and the pack it belongs to. */
public class Sticker {
    /**
     * path is a file path that StickerAdapter loads as a File. packName is the pack's name.
     */
    private String path;
    private String packName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }
}
