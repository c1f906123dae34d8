package unnamed;

import java.io.InputStream;

/**
 * Opens a stream on demand, also carrying Options and Loader.
 */
public abstract interface InputStreamSource extends Options, Loader {
	/** Open an input stream */
	InputStream openStream();
}
