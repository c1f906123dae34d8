/*
 * Stateless function object that casts its argument to a reflective Method and returns SG0.a.c of
 * it; INSTANCE is a shared instance.
 */
package unnamed;

import java.lang.reflect.Method;

class MethodMapper implements Zm0 {
    public MethodMapper() {}

    @Override
    public Object invoke(Object method) {
        return SG0.a.c((Method) method);
    }

    public static final MethodMapper INSTANCE = new MethodMapper();
}
