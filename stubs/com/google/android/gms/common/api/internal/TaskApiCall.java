// Stand-in for Play services' TaskApiCall: a call body that runs on a client; features are not checked.
package com.google.android.gms.common.api.internal;

import callbacks.ResultCallback;

import scopes.ApiScopes;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskApiCall {

    private final ResultCallback callback;

    private TaskApiCall(ResultCallback callback) {
        this.callback = callback;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Runs the call's body with the client and the source of the task it completes. */
    public void doExecute(Object client, TaskCompletionSource source) {
        callback.accept(client, source);
    }

    public static final class Builder {

        private ResultCallback callback;

        public void setFeatures(ApiScopes features) {
        }

        public void setAutoResolveMissingFeatures(boolean autoResolve) {
        }

        public void run(ResultCallback callback) {
            this.callback = callback;
        }

        public TaskApiCall build() {
            return new TaskApiCall(callback);
        }
    }
}
