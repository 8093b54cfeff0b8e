// Stand-in for Google Play services' tasks (not served here): the listener of a task's end.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
