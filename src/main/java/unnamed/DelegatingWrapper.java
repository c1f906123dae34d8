/*
 * Wraps another DeviceInternal so that state and settings come from objects the wrapper holds,
 * while every other call goes unchanged to the delegate. The settings adapter passed to the
 * constructor is returned by both getSettings and getSettingsInternal. A StateAdapter built once
 * over the delegate's internal state is returned by both getState and getStateInternal. Config
 * access, client lifecycle events, the primary and resuming flags, isOpen and release all forward
 * to the delegate, so the delegate still decides how the device behaves.
 */
package unnamed;

import java.util.Collection;

public class DelegatingWrapper implements DeviceInternal {
    private final DeviceInternal delegate;
    private final SettingsAdapter settings;
    private final StateAdapter innerState;

    public DelegatingWrapper(DeviceInternal delegate, SettingsAdapter settings) {
        this.delegate = delegate;
        this.settings = settings;
        // The settings adapter must already have a config at construction, because its handler is
        // changed here.
        DeviceConfig settingsState = settings.getConfig();
        DeviceStateInternal delegateState = delegate.getStateInternal();
        // Sets the handler on the settings adapter's config to null before the wrapper is used.
        settingsState.setHandler(null);
        // Built once and passed null as its second argument; both state getters return this same
        // instance.
        this.innerState = new StateAdapter(delegateState, null);
    }

    @Override
    public DeviceState getState() {
        return innerState;
    }

    @Override
    public DeviceSettings getSettings() {
        return settings;
    }

    @Override
    public LiveState getLiveState() {
        return delegate.getLiveState();
    }

    @Override
    public void setConfig(DeviceConfig value) {
        delegate.setConfig(value);
    }

    @Override
    public void onClientActive(AttachedClient listener) {
        delegate.onClientActive(listener);
    }

    @Override
    public DeviceStateInternal getStateInternal() {
        return innerState;
    }

    @Override
    public DeviceConfig getConfig() {
        return delegate.getConfig();
    }

    @Override
    public void setActiveResuming(boolean enabled) {
        delegate.setActiveResuming(enabled);
    }

    @Override
    public void attachClients(Collection objs) {
        delegate.attachClients(objs);
    }

    @Override
    public void detachClients(Collection objs) {
        delegate.detachClients(objs);
    }

    @Override
    public DeviceSettingsInternal getSettingsInternal() {
        return settings;
    }

    @Override
    public boolean isOpen() {
        return delegate.isOpen();
    }

    @Override
    public void onClientInactive(AttachedClient listener) {
        delegate.onClientInactive(listener);
    }

    @Override
    public void onClientUpdated(AttachedClient listener) {
        delegate.onClientUpdated(listener);
    }

    @Override
    public boolean isPrimary() {
        return delegate.isPrimary();
    }

    @Override
    public void setPrimary(boolean enabled) {
        delegate.setPrimary(enabled);
    }

    @Override
    public void onClientReset(AttachedClient listener) {
        delegate.onClientReset(listener);
    }

    @Override
    public CompletionHandle release() {
        return delegate.release();
    }
}
