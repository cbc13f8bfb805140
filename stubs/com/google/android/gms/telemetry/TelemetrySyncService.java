// Stand-in for the Play-services end of the telemetry service: holds the listeners synced with it.
package com.google.android.gms.telemetry;

import java.util.ArrayList;
import java.util.List;

import client.TelemetryListener;

public final class TelemetrySyncService {

    /** The listeners synced with the service, in the order they came. */
    public static final List<TelemetryListener> listeners = new ArrayList<>();

    public static void syncWith(TelemetryListener listener) {
        listeners.add(listener);
    }
}
