/*
 * Resolves typefaces for font requests and caches each built typeface under an id-plus-style key.
 * fetchFontSync does the actual work: it looks in the cache, queries the provider, maps the result
 * code, builds the typeface and caches it on success. getFontAsync and getFontSync both check the
 * cache first and then run fetchFontSync on an executor or on the caller's thread, reporting each
 * outcome to the caller's TypefaceCallback. Concurrent async requests for one key share a single
 * background fetch through pendingCallbacks, which is only read or changed while holding lock.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

abstract class FontRequestWorker {
    static final LruCache typefaceCache = new LruCache(16);
    private static final ExecutorService executor = ExecutorUtils.newExecutor("fonts-androidx", 10, 10000);
    static final Object lock = new Object();
    static final PendingRequestMap pendingCallbacks = new PendingRequestMap();

    /**
     * The id and the style are joined with a dash, e.g. id "x" with style 1 gives "x-1", so each
     * style of a request is cached separately.
     */
    private static String createCacheKey(FontRequest request, int style) {
        return request.getId() + "-" + style;
    }

    /**
     * A nonzero status of 1 gives -2, and any other nonzero status gives -3. With status 0, a null
     * or empty font list gives 1. Otherwise the first font with a nonzero code decides: a negative
     * code gives -3 and a positive code is returned as is. All-zero fonts give 0.
     */
    private static int getResultCode(FontResultSet.FontQueryResult queryResult) {
        if (queryResult.getStatusCode() != 0) {
            return queryResult.getStatusCode() != 1 ? -3 : -2;
        } else {
            FontResultSet.FontQueryEntry[] fonts = queryResult.getFonts();
            if (fonts != null && fonts.length != 0) {
                int code = 0;

                for (FontResultSet.FontQueryEntry font : fonts) {
                    int fontResult = font.getResultCode();
                    if (fontResult != 0) {
                        return fontResult < 0 ? -3 : fontResult;
                    }
                }

                return code;
            } else {
                return 1;
            }
        }
    }

    /**
     * Returns -1 when the provider package is not found, the mapped code when it is nonzero, and
     * -3 when building the typeface yields null; only successful typefaces are stored in the
     * cache.
     */
    static TypefaceResult fetchFontSync(String cacheKey, Context context, FontRequest request, int style) {
        // The cache is checked again because another fetch may have stored this key after the
        // caller's own lookup.
        Typeface typeface = (Typeface) typefaceCache.get(cacheKey);
        if (typeface != null) {
            return new TypefaceResult(typeface);
        } else {
            FontResultSet.FontQueryResult queryResult;
            try {
                queryResult = FontProvider.queryFonts(context, request, null);
            } catch (PackageManager.NameNotFoundException e) {
                return new TypefaceResult(-1);
            }

            int resultCode = getResultCode(queryResult);
            if (resultCode != 0) {
                return new TypefaceResult(resultCode);
            } else {
                typeface = TypefaceBuilder.createFromFonts(context, null, queryResult.getFonts(), style);
                if (typeface != null) {
                    typefaceCache.put(cacheKey, typeface);
                    return new TypefaceResult(typeface);
                } else {
                    return new TypefaceResult(-3);
                }
            }
        }
    }

    /**
     * Returns the cached typeface immediately after invoking the callback; otherwise returns null
     * and the callback fires when the executor's result is delivered.
     */
    static Typeface getFontAsync(Context context, FontRequest request, int style, Executor executor, TypefaceCallback callback) {
        String cacheKey = createCacheKey(request, style);
        Typeface cached = (Typeface) typefaceCache.get(cacheKey);
        if (cached != null) {
            callback.onTypefaceResult(new TypefaceResult(cached));
            return cached;
        } else {
            ResultCallback replyCallback = new ResultCallback() {
                public void onResult(FontRequestWorker.TypefaceResult result) {
                    FontRequestWorker.TypefaceResult delivered = result;
                    // A null result is reported as -3, so the callback always receives a result
                    // object.
                    if (result == null) {
                        delivered = new FontRequestWorker.TypefaceResult(-3);
                    }
                    callback.onTypefaceResult(delivered);
                }

                @Override
                public void accept(Object typefaceResult) {
                    this.onResult((FontRequestWorker.TypefaceResult) typefaceResult);
                }
            };

            // Checking and registering under one lock means only the first caller for a key starts
            // a fetch, and later callers join its list.
            synchronized (lock) {
                PendingRequestMap pendingRequestMap = pendingCallbacks;
                ArrayList<ResultCallback> pending = (ArrayList<ResultCallback>) pendingRequestMap.get(cacheKey);
                if (pending != null) {
                    // A request for the same font is already running; just wait for it
                    pending.add(replyCallback);
                    // Null tells this caller the typeface will arrive through its callback.
                    return null;
                }

                ArrayList<ResultCallback> callbacks = new ArrayList<>();
                callbacks.add(replyCallback);
                pendingRequestMap.put(cacheKey, callbacks);
            }

            Callable target = new Callable() {
                @Override
                public FontRequestWorker.TypefaceResult call() {
                    try {
                        return FontRequestWorker.fetchFontSync(cacheKey, context, request, style);
                    } catch (Throwable t) {
                        return new FontRequestWorker.TypefaceResult(-3);
                    }
                }
            };
            // A null executor falls back to the shared class executor.
            if (executor == null) {
                executor = FontRequestWorker.executor;
            }

            ExecutorUtils.execute(executor, target, new ResultCallback() {
                public void onResult(FontRequestWorker.TypefaceResult result) {
                    ArrayList<ResultCallback> callbacks;
                    // The list is removed under the lock so that requests arriving afterwards
                    // start a new fetch; the callbacks then run outside the lock.
                    synchronized (lock) {
                        PendingRequestMap pendingRequestMap = pendingCallbacks;
                        callbacks = (ArrayList<ResultCallback>) pendingRequestMap.get(cacheKey);
                        // If the key has no pending list, there is nothing to deliver.
                        if (callbacks == null) {
                            return;
                        }

                        pendingRequestMap.remove(cacheKey);
                    }

                    for (int i = 0; i < callbacks.size(); i++) {
                        callbacks.get(i).accept(result);
                    }
                }

                @Override
                public void accept(Object typefaceResult) {
                    this.onResult((FontRequestWorker.TypefaceResult) typefaceResult);
                }
            });
            return null;
        }
    }

    static Typeface getFontSync(Context context, FontRequest request, TypefaceCallback callback, int style, int timeoutMillis) {
        String cacheKey = createCacheKey(request, style);
        Typeface cached = (Typeface) typefaceCache.get(cacheKey);
        if (cached != null) {
            callback.onTypefaceResult(new TypefaceResult(cached));
            return cached;
        } else if (timeoutMillis == -1) {
            FontRequestWorker.TypefaceResult result = fetchFontSync(cacheKey, context, request, style);
            callback.onTypefaceResult(result);
            return result.typeface;
        } else {
            Callable<TypefaceResult> target = new Callable() {
                @Override
                public FontRequestWorker.TypefaceResult call() {
                    return FontRequestWorker.fetchFontSync(cacheKey, context, request, style);
                }
            };

            try {
                TypefaceResult result = (TypefaceResult) ExecutorUtils.awaitResult(executor, target, timeoutMillis);
                callback.onTypefaceResult(result);
                return result.typeface;
            } catch (InterruptedException e) {
                callback.onTypefaceResult(new TypefaceResult(-3));
                return null;
            }
        }
    }

    /**
     * Holds either a typeface with code 0 or a code with no typeface; isSuccess tests only the
     * code.
     */
    static final class TypefaceResult {
        final Typeface typeface;
        final int resultCode;

        TypefaceResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        TypefaceResult(int resultCode) {
            this.typeface = null;
            this.resultCode = resultCode;
        }

        boolean isSuccess() {
            return this.resultCode == 0;
        }
    }
}
