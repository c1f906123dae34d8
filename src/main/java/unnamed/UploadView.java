package unnamed;

import apps.driefcase.com.model.ImageDetailModel;

/**
 * Told when a picked file of the upload grid is tapped or its remove mark is tapped.
 */
public interface UploadView {
    void onImageClicked(ImageDetailModel model);

    void onDeleteImage(ImageDetailModel model);
}
