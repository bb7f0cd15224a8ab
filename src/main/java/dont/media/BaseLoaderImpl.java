/*
 * Concrete subclass of BaseLoader that declares nothing of its own.
 */
package dont.media;

class BaseLoaderImpl extends BaseLoader {
}
