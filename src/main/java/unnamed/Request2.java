/*
 * Request contract: cancel, enqueue with a body and callback, execute, and read the response spec
 * and type. ResultCallback receives either a result or an exception.
 */
package unnamed;

public interface Request2 {
    void cancel();

    void enqueue(RequestBody2 requestBody, Request2.ResultCallback callback);

    void execute();

    ResponseSpec getResponseSpec();

    Class getResponseType();

    public interface ResultCallback {
        void onSuccess(Object obj);

        void onFailure(Exception exc);
    }
}
