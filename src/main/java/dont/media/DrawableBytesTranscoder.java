/*
 * Converts a decoded Drawable into bytes by dispatching on its runtime type. A BitmapDrawable's
 * bitmap is wrapped as a pooled Bitmap resource for the bitmap transcoder, a GifDrawable goes to
 * the GIF transcoder, and any other drawable yields null.
 */
package dont.media;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {

  private final BitmapPool bitmapPool;
  private final ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder;
  private final ResourceTranscoder<GifDrawable, byte[]> gifBytesTranscoder;

  public DrawableBytesTranscoder(BitmapPool bitmapPool,
      ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder,
      ResourceTranscoder<GifDrawable, byte[]> gifBytesTranscoder) {
    this.bitmapPool = bitmapPool;
    this.bitmapBytesTranscoder = bitmapBytesTranscoder;
    this.gifBytesTranscoder = gifBytesTranscoder;
  }

  @Override
  public Resource<byte[]> transcode(Resource<Drawable> drawable, Options options) {
    Drawable image = drawable.get();
    if (image instanceof BitmapDrawable) {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) image;
      // The new resource wraps the same bitmap together with the given pool. The incoming drawable
      // resource is not passed on.
      Resource<Bitmap> bitmapResource = BitmapResource.obtain(bitmapDrawable.getBitmap(), bitmapPool);
      return bitmapBytesTranscoder.transcode(bitmapResource, options);
    }
    if (image instanceof GifDrawable) {
      return gifBytesTranscoder.transcode(asGifResource(drawable), options);
    }
    // Null is returned for every other drawable type, such as a color or vector drawable.
    return null;
  }

  /**
   * Casts through a wildcard because generics forbid a direct cast. It is only called after the
   * instanceof check has confirmed a GifDrawable.
   */
  private static Resource<GifDrawable> asGifResource(Resource<Drawable> drawable) {
    return (Resource<GifDrawable>) (Resource<?>) drawable;
  }

}
