// Stand-in for the location SDK's task API: the listener of a task that succeeded.
package com.huawei.a.a;

public interface e<T> {
    void onSuccess(T result);
}
