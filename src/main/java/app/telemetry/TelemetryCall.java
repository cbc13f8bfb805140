package app.telemetry;

import callbacks.ResultCallback;

import client.TelemetryClient;
import client.TelemetryListener;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Passes the listener to the connected telemetry service and completes the task.
 */
public final class TelemetryCall implements ResultCallback {
	public final TelemetryListener listener;

	public TelemetryCall(TelemetryListener listener) {
		this.listener = listener;
	}

	/**
	 * Requires a telemetry-service client and a TaskCompletionSource. The task completes with null only
	 * after syncWith returns, so a throw from syncWith leaves it uncompleted.
	 */
	@Override
	public final void accept(Object client, Object taskSource) {
		TelemetryClient telemetryClient = (TelemetryService)client;
		TaskCompletionSource source = (TaskCompletionSource)taskSource;
		((TelemetryRemoteService) telemetryClient.getService()).syncWith(listener);
		source.setResult(null);
	}
}
