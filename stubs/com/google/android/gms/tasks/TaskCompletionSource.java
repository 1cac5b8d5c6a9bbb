package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' TaskCompletionSource: gives its task a result later.
 */
public final class TaskCompletionSource<T> {
    private final Task<T> task = new Task<>();

    public Task<T> getTask() {
        return task;
    }

    /**
     * A second call here overwrites the result without rerunning listeners, unlike Play services,
     * where setResult on a finished task throws an IllegalStateException.
     */
    public void setResult(T result) {
        task.complete(result, null);
    }
}
