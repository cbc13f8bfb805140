// Stand-in for the client framework's telemetry API interface.
package client;

import tasks.Task;

public interface TelemetryClientApi {
    Task register(TelemetryListener listener);
}
