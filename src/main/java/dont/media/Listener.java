package dont.media;

/** A listener kept in a ListenerRegistry or a ListenerHolder. */
public interface Listener {
  /**
   * Called with no arguments.
   */
  void onNotify();
}
