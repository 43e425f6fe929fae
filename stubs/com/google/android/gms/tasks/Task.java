// Stand-in for Play services' com.google.android.gms.tasks.Task: the result of an operation that
// completes once; listeners added after completion run at once, earlier ones run on completion.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<OnCompleteListener<TResult>> waiting = new ArrayList<>();

    Task() {
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Gives the stored result even before completion or after a failure, null then; the
     * Play-services Task throws IllegalStateException before completion and
     * RuntimeExecutionException after a failure.
     */
    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnCompleteListener(task -> {
            if (task.isSuccessful()) listener.onSuccess(task.getResult());
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnCompleteListener(task -> {
            if (task.getException() != null) listener.onFailure(task.getException());
        });
    }

    /**
     * Runs the listener at once on the caller's thread when already complete; the library Task
     * posts listeners to the main thread instead.
     */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (complete) {
            listener.onComplete(this);
        } else {
            waiting.add(listener);
        }
        return this;
    }

    /**
     * A second call overwrites the result and exception here, while the library refuses a second
     * completion.
     */
    void finish(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        List<OnCompleteListener<TResult>> listeners = new ArrayList<>(waiting);
        waiting.clear();
        for (OnCompleteListener<TResult> listener : listeners) {
            listener.onComplete(this);
        }
    }
}
