/*
 * Forwards native crash-reporting calls to a NativeComponent that becomes available later through
 * a deferred provider. Once the provider fires, the delegate reference is filled in, and later
 * queries are answered by it. Before that, queries give a default: empty session files, and false
 * for availability and session checks. openSession is not answered this way, but is queued on the
 * provider so it runs against the real component once it exists.
 */
package unnamed;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Binds the native Crashlytics component to the core Crashlytics component.
 */
public final class CrashlyticsNativeBridge implements NativeComponent {

  /**
   * AtomicReference because the provider callback sets it and other callers read it, with no
   * shared lock.
   */
  private final AtomicReference<NativeComponent> delegate = new AtomicReference<>(null);

  private final DeferredProvider deferredProvider;

  public CrashlyticsNativeBridge(DeferredProvider deferredProvider) {
    this.deferredProvider = deferredProvider;
    // The constructor registers this callback, so the delegate can only appear after it is called
    // back.
    deferredProvider.whenAvailable(
        (provider) -> {
          CrashLogger.getLogger().debug("Crashlytics native component now available.");
          delegate.set((NativeComponent) provider.get());
        });
  }

  @Override
  public AppFileProvider getSessionFiles(String sessionId) {
    NativeComponent delegate = this.delegate.get();
    // Falls back to a shared placeholder whose directory getters all return null, so callers must
    // cope with null files.
    return delegate == null ? emptyFiles : delegate.getSessionFiles(sessionId);
  }

  @Override
  public boolean isAvailable() {
    NativeComponent delegate = this.delegate.get();
    return delegate != null && delegate.isAvailable();
  }

  @Override
  public boolean hasSession(String sessionId) {
    NativeComponent delegate = this.delegate.get();
    // Read once into a local so the null check and the call use the same delegate.
    return delegate != null && delegate.hasSession(sessionId);
  }

  @Override
  public void openSession(
      String sessionId,
      String generator,
      long startedAtSeconds,
      SessionData appData) {
    CrashLogger.getLogger().verbose("Deferring native open session: " + sessionId);
    // Each call registers its own callback, so several openSession calls each reach the component
    // separately once it is available.
    deferredProvider.whenAvailable(
        (provider) -> {
          NativeComponent delegate = (NativeComponent) provider.get();
          delegate.openSession(sessionId, generator, startedAtSeconds, appData);
        });
  }

  private static final AppFileProvider emptyFiles = new NoOpSessionFiles();

  /** Simply does nothing. Used when the real {@link NativeComponent} isn't yet available. */
  private static final class NoOpSessionFiles implements AppFileProvider {

    @Override
    public File getFilesDir() {
      return null;
    }

    @Override
    public NativeSessionReport.StorageLocation getStorageRoot() {
      return null;
    }

    @Override
    public File getCacheDir() {
      return null;
    }

    @Override
    public File getTempDir() {
      return null;
    }

    @Override
    public File getExternalDir() {
      return null;
    }

    @Override
    public File getImagesDir() {
      return null;
    }

    @Override
    public File getLogsDir() {
      return null;
    }
  }
}
