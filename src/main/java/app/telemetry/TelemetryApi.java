/*
 * Client entry point for the service named "ClientTelemetry.API". Every instance shares one static
 * ClientApi, built in the static block from the static key and a TelemetryClientBuilder, and
 * register sends a listener to that service as an asynchronous task.
 */
package app.telemetry;

import client.TelemetryClientApi;
import client.TelemetryClientSettings;
import client.TelemetryListener;

import com.google.android.gms.tasks.Task;

import api.ApiBase;
import api.ClientApi;

import scopes.ApiScopes;

import com.google.android.gms.common.api.internal.TaskApiCall;

import android.content.Context;

/**
 *
 * TelemetryApi
 *
 * Client of the "ClientTelemetry.API" service
 */
public final class TelemetryApi extends ApiBase implements TelemetryClientApi {

    public static final int apiVersion = 0;

    private static final ClientApi.ClientKey clientKey = new ClientApi.ClientKey();

    private static final ClientApi.ClientBuilder clientBuilder = new TelemetryClientBuilder();

    private static final ClientApi api;

    /**
     * Builds a call that needs the ApiScopes.DEFAULT features without auto-resolving missing ones;
     * TelemetryCall runs on the connected client, and the returned Task completes once the
     * listener has been handed over.
     */
    @Override
    public final Task register(TelemetryListener listener) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(ApiScopes.DEFAULT);
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryCall(listener));
        return execute(builder.build());
    }

    public TelemetryApi(Context context, TelemetryClientSettings clientSettings) {
        super(context, api, clientSettings, Settings.DEFAULT);
    }

    static {
        api = new ClientApi("ClientTelemetry.API", clientBuilder, clientKey);
    }

}
