/*
 * A one-method callback that receives a success result as an untyped Object.
 */
package unnamed;

public interface SuccessHandler {
    void onSuccess(Object obj);
}
