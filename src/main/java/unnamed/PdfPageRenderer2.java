/*
 * Renders one page target into a content stream. It derives a scale, opens a stream, and sets
 * fill, stroke, font and transform. It then either lays out a shading of type "C" or draws a text
 * run, and ends rendering with the fill and stroke results. prepare and finish are empty, so all
 * work happens in render.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;

public class PdfPageRenderer2 extends PdfRendererBase {
    public PdfPageRenderer2(RenderContext context, PdfDocument document) {
        super(context, document);
    }

    @Override
    public void prepare() {

    }

    @Override
    public void render() {
        float scale = getUserScale();
        ContentStream2 stream = null;
        RenderParams target = (RenderParams) getPage();

        // An IOException from any step is logged. closeQuietly still runs in finally, receiving
        // null if openStream itself threw.
        try {
            stream = openStream();
            boolean fill = stream.beginFill(getFillMode());
            boolean stroke = stream.beginStroke(target.isStroke());
            applyFont(stream, target.getFont());
            stream.setTransform(scale, target.getColor(), target.getAlpha());

            ShadingSpec shading = target.getShading();
            if (shading != null && shading.getType().equals("C")) {
                // In this branch the painter's computed position and size are copied onto the page
                // target and its RenderTarget, and no text run is drawn.
                ShadingPainter painter = new ShadingPainter(
                        stream,
                        shading.getValue(),
                        scale,
                        getTextState());

                painter.setOptions(target.getOptions());
                target.setX(painter.getX());
                target.setY(painter.getY());

                RenderTarget renderTarget = target.getTarget();
                renderTarget.setWidth(painter.getWidth());
                renderTarget.setHeight(painter.getHeight());
            } else {
                TextRun run = buildTextRun(target, scale);
                stream.drawText(run.getX(), run.getY(), run.getWidth(), run.getHeight());
            }

            // Runs for both branches with the flags returned by beginFill and beginStroke.
            stream.endRender(scale, fill, stroke);
        } catch (IOException e) {
            Log.e("PdfBox-Android", e.getMessage(), e);
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }

    @Override
    public void finish() {

    }

    /**
     * Prefers the page's user unit. Otherwise it uses the third entry of the box array when that
     * entry is a PdfNumber, so a box of [0 0 2] gives 2. Anything else gives 1.
     */
    float getUserScale() {
        PdfPage page = (PdfPage) getPage();

        UserUnit unit = page.getUserUnit();
        if (unit != null) return unit.getValue();

        PdfArray boxObj = page.getBox();
        if (boxObj.size() >= 3) {
            PdfObjectBase entry = boxObj.get(2);
            if (entry instanceof PdfNumber) {
                return ((PdfNumber) entry).floatValue();
            }
        }

        return 1f;
    }
}
