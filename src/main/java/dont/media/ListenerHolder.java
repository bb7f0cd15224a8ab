package dont.media;

/** Holds one listener, guarded by its lock; NotifyRunnable notifies it. */
class ListenerHolder {
  /**
   * Read or replace listener only while holding this lock.
   */
  final Object lock = new Object();
  Listener listener;
}
