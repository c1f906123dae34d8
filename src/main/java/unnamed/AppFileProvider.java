/*
 * Supplies a storage root location plus File handles for the files, cache, temp, external, image
 * and log directories.
 */
package unnamed;

import java.io.File;

public interface AppFileProvider {

    FileStorage.StorageLocation getStorageRoot();

    File getFilesDir();

    File getCacheDir();

    File getTempDir();

    File getExternalDir();

    File getImagesDir();

    File getLogsDir();
}
