/*
 * onSuccess gets the raw response object; onFailure gets the error.
 */
package unnamed;

public interface ResultCallback {
    void onSuccess(Object responseRawObj);
    void onFailure(Throwable e);
}
