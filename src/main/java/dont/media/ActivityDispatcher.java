package dont.media;

import android.os.RemoteException;

/** The dispatcher that ActivityCallback's tasks run in: a service and the tasks it is handed. */
class ActivityDispatcher {

  interface Service {
    void onActivityCallback(Object wrappedActivity, long callback) throws RemoteException;
  }

  Service service;

  abstract class DispatchTask {
    /**
     * Set to the time in milliseconds at which the task was created.
     */
    final long callback = System.currentTimeMillis();

    abstract void dispatch() throws RemoteException;
  }

  static class DispatchOwner {
    ActivityDispatcher dispatcher;
  }
}
