package dont.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps listeners under the instance lock. getListeners returns a copy, so iterating it is
 * unaffected by later adds, and duplicates are kept.
 */
public final class ListenerRegistry {

  private final List<Listener> listeners = new ArrayList<>();

  public synchronized void add(Listener listener) {
    listeners.add(listener);
  }

  public synchronized List<Listener> getListeners() {
    return new ArrayList<>(listeners);
  }

}
