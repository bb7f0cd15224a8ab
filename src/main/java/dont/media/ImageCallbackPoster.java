/*
 * Recycles resources on the main thread. Any recycle requested while another recycle is running is
 * deferred to a later main-looper message, so recycle calls never nest.
 */
package dont.media;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ImageCallbackPoster {

  private static final int MSG_DELIVER_RESULT = 1;

  private final Handler handler;
  private boolean running;

  ImageCallbackPoster() {
    handler = new Handler(Looper.getMainLooper(), new MainHandlerCallback());
  }

  void deliver(Resource<?> resource) {
    Util.assertMainThread();
    // running is true only while the recycle below runs, so a deliver made from inside that
    // recycle is queued instead of recursing.
    if (running) {
      handler.obtainMessage(MSG_DELIVER_RESULT, resource).sendToTarget();
    } else {
      running = true;
      resource.recycle();
      running = false;
    }
  }

  private static final class MainHandlerCallback implements Handler.Callback {

    MainHandlerCallback() {
    }

    @Override public boolean handleMessage(Message message) {
      // Recycles the deferred resource. Other message codes are left unhandled by returning false.
      if (message.what == MSG_DELIVER_RESULT) {
        Resource<?> resource = (Resource<?>) message.obj;
        resource.recycle();
        return true;
      }

      return false;
    }

  }
}
