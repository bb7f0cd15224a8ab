/*
 * Converts a Drawable into a Glide bitmap resource tied to the given pool, drawing non-bitmap
 * drawables into a pooled ARGB_8888 bitmap of the requested size.
 */
package dont.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/** Turns a drawable into a bitmap resource of the given size (Glide's own converter is not public). */
final class DrawableTransformUtils {
  static Resource<Bitmap> obtainBitmapResource(BitmapPool bitmapPool, Drawable drawable, int width, int height) {
    // A BitmapDrawable's own bitmap is wrapped without redrawing, so width and height are ignored
    // for it.
    if (drawable instanceof BitmapDrawable) {
      return BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool);
    }
    Bitmap bitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // Bounds are set before drawing so the drawable fills the whole width by height bitmap.
    drawable.setBounds(0, 0, width, height);
    drawable.draw(canvas);
    return BitmapResource.obtain(bitmap, bitmapPool);
  }
}
