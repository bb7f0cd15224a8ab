/*
 * Adapter in Glide's model-loader chain. handles filters Uris by scheme, buildLoadData rewraps the
 * Uri as a GlideUrl, and UriStreamFactory builds the delegate that turns GlideUrls into
 * InputStreams.
 */
package dont.media;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Accepts only http and https Uris and forwards them as GlideUrl to the delegate loader.
 */
public class UriLoader<Data> implements ModelLoader<Uri, Data> {

  /**
   * Schemes are matched as exact strings against getScheme. A relative Uri has a null scheme,
   * which the set never contains, so it is not handled.
   */
  private static final Set<String> SUPPORTED_SCHEMES =
      Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));
  private final ModelLoader<GlideUrl, Data> delegate;

  public UriLoader(ModelLoader<GlideUrl, Data> delegate) {
    this.delegate = delegate;
  }

  @Override
  public LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
    // Uses the Uri's full string form, so any query and fragment go into the GlideUrl as well.
    GlideUrl urlModel = new GlideUrl(uri.toString());
    return delegate.buildLoadData(urlModel, width, height, options);
  }

  @Override
  public boolean handles(Uri uri) {
    return SUPPORTED_SCHEMES.contains(uri.getScheme());
  }

  public static class UriStreamFactory implements ModelLoaderFactory<Uri, InputStream> {

    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // Asks the multi-factory for the loader registered from GlideUrl to InputStream and wraps
      // it.
      return new UriLoader<>(multiFactory.build(GlideUrl.class, InputStream.class));
    }

    @Override
    public void teardown() {
    }

  }
}
