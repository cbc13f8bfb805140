// Stand-in for the client framework's telemetry client settings: plain, with nothing to set.
package client;

public final class TelemetryClientSettings {
}
