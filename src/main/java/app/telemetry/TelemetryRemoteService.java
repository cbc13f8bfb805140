package app.telemetry;

import client.TelemetryListener;

/**
 * The telemetry service that a connected TelemetryService hands out.
 */
public interface TelemetryRemoteService {

    /**
     * Keeps the listener synced with the service.
     */
    void syncWith(TelemetryListener listener);
}
