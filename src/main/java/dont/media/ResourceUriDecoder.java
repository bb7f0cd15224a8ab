/*
 * Decodes android.resource Uris into Bitmaps. The drawable decoder loads the Drawable, and
 * DrawableTransformUtils then converts it to a pooled Bitmap resource at the requested size.
 * handles restricts input to that scheme.
 */
package dont.media;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ResourceUriDecoder implements ResourceDecoder<Uri, Bitmap> {
  private final ResourceDrawableDecoder drawableLoader;
  private final BitmapPool bitmapPool;

  public ResourceUriDecoder(ResourceDrawableDecoder drawableLoader, BitmapPool bitmapPool) {
    this.drawableLoader = drawableLoader;
    this.bitmapPool = bitmapPool;
  }

  @Override
  public Resource<Bitmap> decode(Uri source, int width, int height, Options options) {
    Resource<Drawable> drawableResource = drawableLoader.decode(source, width, height, options);
    // A null result from the drawable decoder is passed on as null without conversion.
    if (drawableResource == null) {
      return null;
    }
    Drawable drawable = drawableResource.get();
    return DrawableTransformUtils.obtainBitmapResource(bitmapPool, drawable, width, height);
  }

  @Override
  public boolean handles(Uri source, Options options) {
    // The comparison is exact, so other schemes such as content or file, and a Uri with no scheme,
    // are rejected.
    return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(source.getScheme());
  }
}
