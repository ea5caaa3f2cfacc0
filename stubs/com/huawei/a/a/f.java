// Stand-in for the location SDK's task: here every task is finished when it is returned, holding
// its result or the exception that its work threw.
package com.huawei.a.a;

import java.util.concurrent.Callable;

public class f<T> {
    private final T result;
    private final Exception exception;

    private f(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Runs the work at once, and holds what it returns or throws. */
    public static <T> f<T> of(Callable<T> work) {
        try {
            return new f<>(work.call(), null);
        } catch (Exception e) {
            return new f<>(null, e);
        }
    }

    /**
     * Listeners run at once on the calling thread here, unlike the SDK's task, which calls them on
     * the main thread.
     */
    public f<T> a(e<T> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public f<T> a(d listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    public f<T> a(c_2<T> listener) {
        listener.a(this);
        return this;
    }

    /** Whether the task succeeded. */
    public boolean a() {
        return exception == null;
    }

    public Exception d() {
        return exception;
    }
}
