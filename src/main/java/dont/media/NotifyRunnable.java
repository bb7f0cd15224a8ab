/*
 * Calls the owner's listener, if any, while holding the owner's lock, so the null check and the
 * call cannot be split by a change made under that lock.
 */
package dont.media;

final class NotifyRunnable implements Runnable {

  private final ListenerHolder owner;

  NotifyRunnable(ListenerHolder owner) {
    this.owner = owner;
  }

  @Override public final void run() {
    synchronized (owner.lock) {
      if (owner.listener != null) {
        owner.listener.onNotify();
      }
    }
  }
}
