package unnamed;

import apps.driefcase.com.model.ImageDetailModel;

/**
 * Told by ImageListAdapter when a captured image is tapped for editing or its remove button is
 * pressed (CameraViewActivity).
 */
public interface ImageItemListener {

    void onRemoveImage(ImageDetailModel imageDetailModel);

    void onEditImage(ImageDetailModel imageDetailModel);
}
