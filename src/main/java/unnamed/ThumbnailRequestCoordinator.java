/*
 * Acts as one Request that wraps a thumbnail and a full request, and as the RequestCoordinator
 * both children report to, keeping their states under the lock passed in. begin starts the
 * thumbnail, unless the full request has succeeded, before it starts the full request. When the
 * full request succeeds, the parent is notified and an unfinished thumbnail is cleared. The can
 * checks combine the parent's answer with rules that favour the full request, and the status
 * queries reflect the full request only. setRequests must run before begin, clear, pause or
 * isAnyResourceSet, which call both children directly.
 */
package unnamed;

/** Coordinates a thumbnail and full sized image request so that the thumbnail never completes after the full request. */
public class ThumbnailRequestCoordinator implements RequestCoordinator, Request {
    private final Object lock;
    private final RequestCoordinator parent;
    /**
     * Volatile, so isEquivalentTo, which reads the requests without the lock, sees the values set
     * by setRequests.
     */
    private volatile Request fullRequest;
    private volatile Request thumbRequest;
    /**
     * Both states start CLEARED, so isCleared is true until begin runs.
     */
    private RequestCoordinator.RequestState fullState = RequestCoordinator.RequestState.CLEARED;
    private RequestCoordinator.RequestState thumbState = RequestCoordinator.RequestState.CLEARED;

    /**
     * True only while begin runs; it is reset in finally and also by clear.
     */
    private boolean isBeginning;

    public ThumbnailRequestCoordinator(Object lock, RequestCoordinator parent) {
        this.lock = lock;
        this.parent = parent;
    }

    public void setRequests(Request full, Request thumb) {
        this.fullRequest = full;
        this.thumbRequest = thumb;
    }

    @Override
    public void begin() {
        synchronized (lock) {
            isBeginning = true;
            try {
                // The thumbnail starts unless the full image has already succeeded or the
                // thumbnail is already running.
                if (fullState != RequestCoordinator.RequestState.SUCCESS && thumbState != RequestCoordinator.RequestState.RUNNING) {
                    thumbState = RequestCoordinator.RequestState.RUNNING;
                    thumbRequest.begin();
                }
                // Checked again because a call from thumbRequest.begin into clear on this thread,
                // which the reentrant monitor allows, sets the flag false, and then the full
                // request is not started.
                if (isBeginning && fullState != RequestCoordinator.RequestState.RUNNING) {
                    fullState = RequestCoordinator.RequestState.RUNNING;
                    fullRequest.begin();
                }
            } finally {
                isBeginning = false;
            }
        }
    }

    @Override
    public void clear() {
        synchronized (lock) {
            isBeginning = false;
            // Both states are reset before the children are cleared, all under the lock.
            fullState = thumbState = RequestCoordinator.RequestState.CLEARED;
            thumbRequest.clear();
            fullRequest.clear();
        }
    }

    @Override
    public void pause() {
        synchronized (lock) {
            // Children whose state is already complete are left alone; only unfinished ones are
            // paused.
            if (!thumbState.isComplete()) {
                thumbState = RequestCoordinator.RequestState.PAUSED;
                thumbRequest.pause();
            }
            if (!fullState.isComplete()) {
                fullState = RequestCoordinator.RequestState.PAUSED;
                fullRequest.pause();
            }
        }
    }

    @Override
    public boolean isRunning() {
        synchronized (lock) {
            return fullState == RequestCoordinator.RequestState.RUNNING;
        }
    }

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return fullState == RequestCoordinator.RequestState.SUCCESS;
        }
    }

    @Override
    public boolean isCleared() {
        synchronized (lock) {
            return fullState == RequestCoordinator.RequestState.CLEARED;
        }
    }

    @Override
    public void onRequestSuccess(Request request) {
        synchronized (lock) {
            // Any request other than the thumbnail counts as the full one. The parent hears of
            // full success before an unfinished thumbnail is cleared, and a finished thumbnail is
            // kept.
            if (!request.equals(thumbRequest)) {
                fullState = RequestCoordinator.RequestState.SUCCESS;
                if (parent != null) {
                    parent.onRequestSuccess(this);
                }
                if (!thumbState.isComplete()) {
                    thumbRequest.clear();
                }
                return;
            }
            thumbState = RequestCoordinator.RequestState.SUCCESS;
        }
    }

    @Override
    public void onRequestFailed(Request request) {
        synchronized (lock) {
            // Here the test is against fullRequest, so any other request counts as the thumbnail;
            // a thumbnail failure only updates its own state and is not passed to the parent.
            if (request.equals(fullRequest)) {
                fullState = RequestCoordinator.RequestState.FAILED;
                if (parent != null) {
                    parent.onRequestFailed(this);
                }
                return;
            }
            thumbState = RequestCoordinator.RequestState.FAILED;
        }
    }

    /**
     * Without a parent, each of these checks defaults to allowed.
     */
    private boolean parentCanSetImage() {
        return parent == null || parent.canSetImage(this);
    }

    @Override
    public boolean canSetImage(Request request) {
        synchronized (lock) {
            // The full request may set the image while it is not paused; the thumbnail may set it
            // only while the full request has not succeeded.
            return parentCanSetImage() && (request.equals(fullRequest)
                    ? fullState != RequestCoordinator.RequestState.PAUSED
                    : fullState != RequestCoordinator.RequestState.SUCCESS);
        }
    }

    private boolean parentCanNotifyStatus() {
        return parent == null || parent.canNotifyStatusChanged(this);
    }

    @Override
    public boolean canNotifyStatusChanged(Request request) {
        synchronized (lock) {
            // Only the full request may report status, and only while neither child has set a
            // resource.
            return parentCanNotifyStatus() && request.equals(fullRequest) && !isAnyResourceSet();
        }
    }

    private boolean parentCanNotifyCleared() {
        return parent == null || parent.canNotifyCleared(this);
    }

    @Override
    public boolean canNotifyCleared(Request request) {
        synchronized (lock) {
            // The full request may report clearing whenever the parent allows it; the thumbnail
            // may do so only until the full request succeeds.
            return parentCanNotifyCleared() && (request.equals(fullRequest) || fullState != RequestCoordinator.RequestState.SUCCESS);
        }
    }

    @Override
    public boolean isAnyResourceSet() {
        synchronized (lock) {
            return thumbRequest.isAnyResourceSet() || fullRequest.isAnyResourceSet();
        }
    }


    @Override
    public boolean isEquivalentTo(Request other) {
        if (!(other instanceof ThumbnailRequestCoordinator)) {
            return false;
        }

        ThumbnailRequestCoordinator that = (ThumbnailRequestCoordinator) other;
        // Two coordinators are equivalent when their full requests and their thumbnail requests
        // are each equivalent or each null; other Request types never match.
        return (fullRequest == null ? that.fullRequest == null : fullRequest.isEquivalentTo(that.fullRequest))
                && (thumbRequest == null ? that.thumbRequest == null : thumbRequest.isEquivalentTo(that.thumbRequest));
    }

    @Override
    public RequestCoordinator getRoot() {
        synchronized (lock) {
            // Climbs the parent chain; a coordinator without a parent is its own root.
            return parent != null ? parent.getRoot() : this;
        }
    }
}
