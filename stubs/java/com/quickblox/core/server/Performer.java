// Stand-in for the QuickBlox SDK's Performer (the request object its calls return): perform()
// runs the request and returns its result or throws; performAsync runs it and posts the reply
// to the callback on the main thread.
package com.quickblox.core.server;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

public class Performer<T> {

    /** The request's work, done by LocalServer. */
    public interface Task<T> {
        T run() throws QBResponseException;
    }

    private final Task<T> task;

    public Performer(Task<T> task) {
        this.task = task;
    }

    public T perform() throws QBResponseException {
        return task.run();
    }

    /**
     * Unlike the SDK, the task runs on the calling thread.
     */
    public void performAsync(QBEntityCallback<T> callback) {
        try {
            T result = task.run();
            LocalServer.post(() -> callback.onSuccess(result, new Bundle()));
        } catch (QBResponseException e) {
            LocalServer.post(() -> callback.onError(e));
        }
    }
}
