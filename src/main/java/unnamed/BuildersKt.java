/*
 * Creates and starts objects that run a block, and runs a block under a merged context. b and d
 * fill in defaults chosen by bits of mask and then delegate to To.a and To.c. a and c merge scope
 * with context through XK.k, pick a lazy or eager object from start, start it with O0 and return
 * it. e merges the caller continuation's context with the given one and then takes one of three
 * paths to run block.
 */
package unnamed;

abstract class BuildersKt {

    public static KY b(gL scope, TK context, kL start, nn0 block, int mask, Object handler) {
        // Bit 1 of mask replaces context with V70.a and bit 2 replaces start with kL.DEFAULT; e.g.
        // mask 3 replaces both, while mask 0 keeps both arguments.
        if ((mask & 1) != 0) {
            context = V70.a;
        }
        if ((mask & 2) != 0) {
            start = kL.DEFAULT;
        }
        return To.a(scope, context, start, block);
    }

    public static final KY a(gL scope, TK context, kL start, nn0 block) {
        LY coroutine;
        TK newContext = XK.k(scope, context);
        // A lazy start gets a QL0, which also receives block; any other start gets an LY built
        // with true.
        if (start.isLazy()) {
            coroutine = new QL0(newContext, block);
        } else {
            coroutine = new LY(newContext, true);
        }
        coroutine.O0(start, coroutine, block);
        return coroutine;
    }

    /**
     * Same defaulting as b, but delegating to To.c.
     */
    public static gF0 d(gL scope, TK context, kL start, nn0 block, int mask, Object handler) {
        if ((mask & 1) != 0) {
            context = V70.a;
        }
        if ((mask & 2) != 0) {
            start = kL.DEFAULT;
        }
        return To.c(scope, context, start, block);
    }

    /**
     * Same steps as a, with lN0 for a lazy start and WK1 otherwise.
     */
    public static final gF0 c(gL scope, TK context, kL start, nn0 block) {
        C3 coroutine;
        TK newContext = XK.k(scope, context);
        if (start.isLazy()) {
            coroutine = new lN0(newContext, block);
        } else {
            coroutine = new WK1(newContext, true);
        }
        coroutine.O0(start, coroutine, block);
        return coroutine;
    }

    public static final Object e(TK context, nn0 block, xK continuation) {
        Object result;
        TK oldContext = continuation.getContext();

        TK newContext = XK.j(oldContext, context);
        qF0.h(newContext);
        // When the merged context is the caller's own, block runs directly through WZ1.b on a wC1.
        if (newContext == oldContext) {
            wC1 coroutine = new wC1(newContext, continuation);
            result = WZ1.b(coroutine, coroutine, block);
        } else {
            // The second path is taken when yC0.d reports a match between the zK.L1 entries of the
            // two contexts.
            if (yC0.d(newContext.get(zK.L1), oldContext.get(zK.L1))) {
                VZ1 coroutine = new VZ1(newContext, continuation);
                TK coroutineContext = coroutine.getContext();
                // ZS1.f in finally receives the value ZS1.i returned, even when WZ1.b throws.
                Object oldValue = ZS1.i(coroutineContext, null);
                try {
                    result = WZ1.b(coroutine, coroutine, block);
                } finally {
                    ZS1.f(coroutineContext, oldValue);
                }
            } else {
                // Otherwise block is handed to Vy.c, and the result is read back from Q0.
                W20 coroutine = new W20(newContext, continuation);
                Vy.c(block, coroutine, coroutine);
                result = coroutine.Q0();
            }
        }
        // When the result equals zC0.e(), oT.c is called on the continuation before the result is
        // returned.
        if (result == zC0.e()) {
            oT.c(continuation);
        }
        return result;
    }
}
