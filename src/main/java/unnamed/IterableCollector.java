package unnamed;

import java.util.Iterator;

/**
 * Subclasses implement emit and emitAll. collect walks the source's iterator once per call.
 */
public abstract class IterableCollector {

    public final Object collect(PD1 source, xK continuation) {
        Object emitAll = this.emitAll(source.iterator(), continuation);
        // the suspension marker is passed through, any other result completes the call
        return emitAll == zC0.e() ? emitAll : f02.a;
    }

    public abstract Object emit(Object value, xK continuation);

    public abstract Object emitAll(Iterator iterator, xK continuation);

}
