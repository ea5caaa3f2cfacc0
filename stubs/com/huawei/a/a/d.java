// Stand-in for the location SDK's task API: the listener of a task that failed.
package com.huawei.a.a;

public interface d {
    void onFailure(Exception e);
}
