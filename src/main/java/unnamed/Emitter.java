/*
 * Single-method contract that emits for a parameter and a subscriber, returning an Object result.
 */
package unnamed;

public interface Emitter {
    /**
     * 执行发射
     */
    Object emit(Object param, Subscriber subscriber);
}
