package dont.media;

/**
 * Implementations return a Target<R> built for key and isFirstResource.
 */
public interface TransitionFactory<R> {
  Target<R> buildFor(Key key, boolean isFirstResource);
}
