// Stand-in for the client framework's telemetry client, which hands out its connected service.
package client;

public interface TelemetryClient {
    Object getService();
}
