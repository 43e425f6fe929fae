// Stand-in for Play services' com.google.android.gms.tasks.TaskCompletionSource: the side that
// completes a Task.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    /**
     * Unlike Play services, a second call does not throw.
     */
    public void setResult(TResult result) {
        task.finish(result, null);
    }
}
