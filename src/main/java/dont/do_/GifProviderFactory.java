package dont.do_;

import android.content.Context;

/** Makes the GIF service client with its api key. */
public class GifProviderFactory {
    /**
     * Each call makes a new client, with no query and offset 0.
     */
    public static GifProvider create(Context context, String apiKey) {
        return new GifProvider(apiKey);
    }
}
