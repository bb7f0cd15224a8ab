package dont.media;

/** Wraps an object so that it can be handed to a dispatcher's service. */
final class ContextWrapper {
  /**
   * Returns the same object, unchanged.
   */
  static Object wrap(Object object) {
    return object;
  }
}
