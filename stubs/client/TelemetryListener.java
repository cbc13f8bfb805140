// Stand-in for the client framework's telemetry listener, which the telemetry service holds.
package client;

public interface TelemetryListener {
}
