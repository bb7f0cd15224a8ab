package dont.do_;

/** One GIF of the GIF service: the address of its file. */
public class GifItem {
    /**
     * Read by GifProvider from each result's "url" field.
     */
    private final String url;

    public GifItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
