/*
 * Runs a dispatch task that passes the activity, wrapped by ContextWrapper, to the owning
 * dispatcher's service.
 */
package dont.media;

import android.app.Activity;
import android.os.RemoteException;

final class ActivityCallback extends ActivityDispatcher.DispatchTask {

  private final ActivityDispatcher.DispatchOwner owner;
  private final Activity activity;

  ActivityCallback(ActivityDispatcher.DispatchOwner owner, Activity activity) {
    // This is a qualified superclass call. DispatchTask is an inner class of ActivityDispatcher,
    // so its enclosing instance must be supplied, and here that is the owner's dispatcher.
    owner.dispatcher.super();
    this.owner = owner;
    this.activity = activity;
  }

  @Override final void dispatch() throws RemoteException {
    owner.dispatcher.service.onActivityCallback(ContextWrapper.wrap(activity), callback);
  }
}
