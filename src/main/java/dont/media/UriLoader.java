package dont.media;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Accepts only http and https Uris and forwards them as UrlModel to the delegate loader.
 */
public class UriLoader<Data> implements ModelLoader<Uri, Data> {

  private static final Set<String> SUPPORTED_SCHEMES =
      Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));
  private final ModelLoader<UrlModel, Data> delegate;

  public UriLoader(ModelLoader<UrlModel, Data> delegate) {
    this.delegate = delegate;
  }

  @Override
  public LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
    // The whole Uri string, including query and fragment, becomes the URL.
    UrlModel urlModel = new UrlModel(uri.toString());
    return delegate.buildLoadData(urlModel, width, height, options);
  }

  @Override
  public boolean handles(Uri uri) {
    return SUPPORTED_SCHEMES.contains(uri.getScheme());
  }

  public static class UriStreamFactory implements ModelLoaderFactory<Uri, InputStream> {

    @Override
    public ModelLoader<Uri, InputStream> build(ModelLoaderRegistry multiFactory) {
      return new UriLoader<>(multiFactory.buildModelLoader(UrlModel.class, InputStream.class));
    }

  }
}
