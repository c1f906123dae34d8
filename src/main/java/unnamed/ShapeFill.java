/*
 * Describes a shape fill as immutable values: fill rule, animated gradient colour, opacity,
 * gradient kind, start and end points, and an optional hue and saturation. createContent turns it
 * into a ShapeFillContent for a given drawable and host and passes itself along, so the content
 * reads these values through the getters.
 */
package unnamed;

import android.graphics.Path;

import androidx.annotation.Nullable;

public class ShapeFill implements ContentFactory {
    private final Path.FillType fillType;
    private final AnimatedGradientColor color;
    private final AnimatedInteger opacity;
    final private GradientKind shape;

    private final AnimatedPoint startPoint;
    private final AnimatedPoint endPoint;
    private final String name;

    /**
     * Hue and saturation may be null, so any reader must handle a missing value.
     */
    @Nullable
    private final AnimatedFloat hue;
    @Nullable
    private final AnimatedFloat saturation;

    public ShapeFill(String name, GradientKind shape, Path.FillType fillType,
              AnimatedGradientColor color, AnimatedInteger opacity, AnimatedPoint startPoint, AnimatedPoint endPoint,
              AnimatedFloat hue, AnimatedFloat saturation) {
        this.shape = shape;
        this.fillType = fillType;
        this.color = color;
        this.opacity = opacity;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.name = name;
        this.hue = hue;
        this.saturation = saturation;
    }

    public GradientKind getShape() {
        return shape;
    }

    public AnimatedPoint getEndPoint() {
        return endPoint;
    }

    public Path.FillType getFillType() {
        return fillType;
    }

    public AnimatedGradientColor getColor() {
        return color;
    }

    /**
     * Each call builds a new ShapeFillContent, and every content created this way refers to this
     * same ShapeFill.
     */
    @Override
    public NamedListCallback createContent(AnimatedDrawable drawable,
                                                         ContentHost host) {
        return new ShapeFillContent(drawable, host, this);
    }

    public String getName() {
        return name;
    }

    public AnimatedInteger getOpacity() {
        return opacity;
    }

    public AnimatedPoint getStartPoint() {
        return startPoint;
    }
}
