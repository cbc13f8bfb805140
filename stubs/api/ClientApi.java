// Stand-in for the client framework's API description: a name, the builder of its client and a key.
package api;

import android.content.Context;
import android.os.Looper;

import callbacks.ConnectionCallbacks;
import callbacks.ConnectionFailedListener;

import client.ClientCallbacks;

public final class ClientApi {

    final ClientBuilder clientBuilder;

    /** Keeps only the builder: nothing reads the name or the key. */
    public ClientApi(String name, ClientBuilder clientBuilder, ClientKey clientKey) {
        this.clientBuilder = clientBuilder;
    }

    public static final class ClientKey {
    }

    public abstract static class ClientBuilder {
        public abstract Client createClient(Context context, Looper looper, ClientCallbacks callbacks, Object settings, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener failedListener);
    }

    /** A connected client of the API. */
    public interface Client {
    }
}
