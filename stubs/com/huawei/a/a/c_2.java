// Stand-in for the location SDK's task API: the listener of a finished task, whatever its end.
package com.huawei.a.a;

public interface c_2<T> {
    void a(f<T> task);
}
