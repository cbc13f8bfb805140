// Stand-in for the client framework's connection callbacks.
package callbacks;

public interface ConnectionCallbacks {
}
