// Stand-in for the client framework's telemetry API interface.
package client;

import com.google.android.gms.tasks.Task;

public interface TelemetryClientApi {
    Task register(TelemetryListener listener);
}
