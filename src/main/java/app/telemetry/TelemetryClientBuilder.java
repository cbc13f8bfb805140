/*
 * Builds the client for the ClientApi that TelemetryApi creates: each call returns a new
 * TelemetryService with all arguments passed on, and settings of any type other than
 * TelemetryClientSettings throw ClassCastException.
 */
package app.telemetry;

import callbacks.ConnectionCallbacks;
import callbacks.ConnectionFailedListener;

import client.ClientCallbacks;
import client.TelemetryClientSettings;

import api.ClientApi;

import android.content.Context;
import android.os.Looper;

final class TelemetryClientBuilder extends ClientApi.ClientBuilder {

    @Override
    public final ClientApi.Client createClient(Context context, Looper looper, ClientCallbacks callbacks, Object settings, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener failedListener) {
        return new TelemetryService(context, looper, callbacks, (TelemetryClientSettings)settings, connectionCallbacks, failedListener);
    }

}
