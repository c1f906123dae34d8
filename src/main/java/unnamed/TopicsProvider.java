/*
 * Turns a TopicsQuery into a PlatformTopicsRequest carrying the same SDK name and observation
 * flag. Construction looks up the TopicsServiceManager system service and passes it to
 * ExceptionThrower.check.
 */
package unnamed;

import android.content.Context;

public final class TopicsProvider extends TopicsManagerBase {

    public TopicsProvider(Context context) {
        super(null);
        Object systemService = context.getSystemService(TopicsServiceManager.class);
        ExceptionThrower.check(systemService);

    }

    @Override
    public PlatformTopicsRequest execute(TopicsQuery request) {
        PlatformTopicsRequest response = new PlatformTopicsRequest.Builder()
                .setAdsSdkName(request.getAdsSdkName())
                .setShouldRecordObservation(request.shouldRecordObservation())
                .build();
        return response;
    }
}
