/*
 * Decodes a Skia picture byte array into a DisplayFrame. decode wraps the bytes in a
 * PictureBuffer, and decodeBuffer checks the "skiapict" tag, reads the version and skips two
 * header fields. It then asks the factory for a version-specific parser that reads the rest of the
 * buffer. After parsing, each image held by an image shader, whether set directly on a paint or
 * nested inside a local-matrix shader, is appended to the frame's image list, and the shader
 * records that image's position.
 */
package unnamed;

import com.microsoft.clarity.models.display.DisplayFrame;
import com.microsoft.clarity.models.display.common.SkiaPictureHeader;
import com.microsoft.clarity.models.display.images.Image;
import com.microsoft.clarity.models.display.paints.Paint;
import com.microsoft.clarity.models.display.paints.shaders.ImageShader;
import com.microsoft.clarity.models.display.paints.shaders.LocalMatrixShader;

import java.util.ArrayList;
import java.util.Iterator;

public final class PictureFrameDecoder implements FrameParser {
    public final FrameParserFactory factory;
    public final FrameResolver resolver;

    public PictureFrameDecoder(FrameParserFactory factory, FrameResolver fontResolver) {
        yC0.i(factory, "factory");
        this.factory = factory;
        this.resolver = fontResolver;
    }

    public final DisplayFrame decodeBuffer(PictureBuffer buf) throws FrameParseException {
        yC0.i(buf, "buffer");
        // The buffer must start at the picture header, because the 8-byte tag, the int version and
        // the two header fields are read in this order before the parser receives the buffer.
        String header = buf.readString(8);
        yC0.d(header, "skiapict");
        int pictureVersion = buf.readInt();
        buf.skipHeaderField();
        buf.skipHeaderValue();
        // The mask widens the int as unsigned, so a version read as -1 becomes 4294967295 instead
        // of a negative long.
        long derivedVersion = new SkiaPictureHeader(pictureVersion & 0xffffffffL).getPictureVersion();
        DisplayFrame frame = (DisplayFrame) this.factory.create(derivedVersion, this.resolver).parse(buf);
        // The cast needs a mutable ArrayList, because the loop below appends to the frame's own
        // image list in place.
        ArrayList<Image> images = (ArrayList) frame.getImages();
        Iterator<Paint> it = frame.getPaints().iterator();
        while (it.hasNext()) {
            Paint paint = it.next();
            if (paint.getShader() != null && (paint.getShader() instanceof ImageShader)) {
                // Each shader is given the index of the image just appended, so shader images are
                // numbered after those the parser already produced.
                images.add(((ImageShader) paint.getShader()).getImage());
                ((ImageShader) paint.getShader()).setImageIndex(ListOps.lastIndex(images));
            } else if (paint.getShader() != null && (paint.getShader() instanceof LocalMatrixShader) && (((LocalMatrixShader) paint.getShader()).getShader() instanceof ImageShader)) {
                images.add(((ImageShader) ((LocalMatrixShader) paint.getShader()).getShader()).getImage());
                ((ImageShader) ((LocalMatrixShader) paint.getShader()).getShader()).setImageIndex(ListOps.lastIndex(images));
            }
        }
        return frame;
    }

    @Override
    public final DisplayFrame decode(byte[] byteArray, int compatibilityVersion) throws FrameParseException {
        yC0.i(byteArray, "byteArray");
        return decodeBuffer(new PictureBuffer(byteArray, 0, compatibilityVersion));
    }
}
