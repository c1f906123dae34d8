/*
 * Adapts a wrapped animated drawable to the resource and recycling contracts by handing frame
 * count, preparation and teardown to it.
 */
package unnamed;

public class AnimatedDrawableWrapper extends DrawableResource<DrawableWrapper> implements Recyclable {
    public AnimatedDrawableWrapper(DrawableWrapper drawable) {
        super(drawable);
    }

    @Override
    public void prepare() {
        this.drawable.getFirstFrame().prepareToDraw();
    }

    @Override
    public int getFrameCount() {
        return this.drawable.getFrameCount();
    }

    @Override
    public void stopAndRecycle() {
        // Stops the animation before recycling, so nothing is still running when it is released.
        this.drawable.stop();
        this.drawable.recycle();
    }

    @Override
    public Class<DrawableWrapper> getDrawableType() {
        return DrawableWrapper.class;
    }
}
