package unnamed;

/**
 * What the upload picker holds: nothing yet, images, or a PDF. Images and PDFs are not mixed.
 */
public enum UploadType {
    NONE, IMAGE, PDF
}
