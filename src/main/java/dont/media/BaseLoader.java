package dont.media;

/** The base class of BaseLoaderImpl. */
class BaseLoader {
}
