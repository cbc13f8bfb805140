// Stand-in for the client framework's client callbacks.
package client;

public interface ClientCallbacks {
}
