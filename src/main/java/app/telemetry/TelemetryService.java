package app.telemetry;

import callbacks.ConnectionCallbacks;
import callbacks.ConnectionFailedListener;

import client.ClientCallbacks;
import client.TelemetryClient;
import client.TelemetryClientSettings;

import com.google.android.gms.telemetry.TelemetrySyncService;

import api.ClientApi;

import android.content.Context;
import android.os.Looper;

/**
 * Client of ClientTelemetry.API, built by TelemetryClientBuilder.
 */
final class TelemetryService implements ClientApi.Client, TelemetryClient {

    TelemetryService(Context context, Looper looper, ClientCallbacks callbacks, TelemetryClientSettings settings, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener failedListener) {
    }

    /**
     * Returns the telemetry service, whose far end is the Play-services side.
     */
    @Override
    public TelemetryRemoteService getService() {
        return TelemetrySyncService::syncWith;
    }
}
