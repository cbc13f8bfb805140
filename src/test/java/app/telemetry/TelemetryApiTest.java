/*
 * Registers two separate listeners in turn through TelemetryApi on the Robolectric application.
 * For each one it checks that the returned task is already complete with a null result and that
 * TelemetrySyncService's listeners collection then holds that listener.
 */
package app.telemetry;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import client.TelemetryClientSettings;
import client.TelemetryListener;

import com.google.android.gms.telemetry.TelemetrySyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.tasks.Task;

@RunWith(RobolectricTestRunner.class)
public class TelemetryApiTest {

    @Test
    public void registerCompletesWithNullAndTheServiceHoldsEachListener() {
        TelemetryApi telemetry = new TelemetryApi(RuntimeEnvironment.getApplication(), new TelemetryClientSettings());
        // Two distinct anonymous instances, so each check is on its own listener object.
        for (TelemetryListener listener : new TelemetryListener[] {new TelemetryListener() {}, new TelemetryListener() {}}) {
            Task task = telemetry.register(listener);
            assertTrue(task.isComplete());
            assertNull(task.getResult());
            assertTrue(TelemetrySyncService.listeners.contains(listener));
        }
    }
}
