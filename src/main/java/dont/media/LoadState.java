/*
 * Two-value state, NOT_READY or READY, with no fields or methods.
 */
package dont.media;

public enum LoadState {
  NOT_READY,
  READY
}
