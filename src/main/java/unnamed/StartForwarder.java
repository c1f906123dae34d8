/*
 * Forwards start requests straight to the receiver's onStart, and ignores stop requests.
 */
package unnamed;

class StartForwarder implements StartListener {

    @Override
    public void onStartRequested(StartTarget startReceiver) {
        startReceiver.onStart();
    }

    @Override
    public void onStopRequested(StartTarget startReceiver) {

    }
}
