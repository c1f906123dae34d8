/*
 * Wraps a camera2 OutputConfiguration and a stream use case value in a private Config holder,
 * which serves as the base class's configObject. A physical camera id is written straight to the
 * wrapped OutputConfiguration. The stream use case is kept only in the holder, starts at 1, and
 * takes part in equals and hashCode.
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

import java.util.Objects;

class OutputConfigImpl extends OutputConfigBase {
    OutputConfigImpl(int surfaceGroupId, Surface surface) {
        this(new Config(new OutputConfiguration(surfaceGroupId, surface)));
    }

    static OutputConfigImpl wrap(OutputConfiguration configuration) {
        return new OutputConfigImpl(new Config(configuration));
    }

    @Override
    public String getPhysicalCameraId() {
        return null;
    }

    @Override
    public void setPhysicalCameraId(String physicalCameraId) {
        ((OutputConfiguration) getOutputConfiguration()).setPhysicalCameraId(physicalCameraId);
    }

    @Override
    public void setStreamUseCase(long outputStreamUseCase) {
        ((Config) configObject).value = outputStreamUseCase;
    }

    @Override
    public Object getOutputConfiguration() {
        // The Object constructor accepts anything, so this check enforces the Config invariant
        // before unwrapping.
        Checks.checkState(configObject instanceof Config);
        return ((Config) configObject).configuration;
    }

    private static final class Config {
        final OutputConfiguration configuration;
        long value = 1L;

        Config(OutputConfiguration outputConfiguration) {
            this.configuration = outputConfiguration;
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof Config)) {
                return false;
            }

            Config otherConfig = (Config) object;
            return Objects.equals(this.configuration, otherConfig.configuration)
                    && this.value == otherConfig.value;
        }

        @Override
        public int hashCode() {
            // XORs with 31, then (r << 5) - r multiplies by 31, then XORs in the use case. A
            // configuration hash of 0 gives 31, then 961, and XOR with Long.hashCode(1) = 1 yields
            // 960.
            int result = 31 ^ this.configuration.hashCode();
            result = (result << 5) - result;
            long streamUseCase = this.value;
            int streamUseCaseHash = Long.hashCode(streamUseCase);
            return (result ^ streamUseCaseHash);
        }
    }

    OutputConfigImpl(Object object) {
        super(object);
    }
}
