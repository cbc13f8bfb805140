// Stand-in for the client framework's API base: builds the API's client and runs each call on it at once.
package api;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class ApiBase {

    private final Context context;

    private final ClientApi api;

    private final Object clientSettings;

    public ApiBase(Context context, ClientApi api, Object clientSettings, Settings settings) {
        this.context = context;
        this.api = api;
        this.clientSettings = clientSettings;
    }

    /**
     * Has the API's ClientBuilder create the client, runs the call with it and a new TaskCompletionSource,
     * and returns the source's task. The stand-in connects at once, so it passes no callbacks.
     */
    protected Task execute(TaskApiCall call) {
        ClientApi.Client client = api.clientBuilder.createClient(context, context.getMainLooper(), null, clientSettings, null, null);
        TaskCompletionSource source = new TaskCompletionSource();
        call.doExecute(client, source);
        return source.getTask();
    }

    public static final class Settings {
        public static final Settings DEFAULT = new Settings();
    }
}
