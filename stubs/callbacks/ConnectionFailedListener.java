// Stand-in for the client framework's connection-failed listener.
package callbacks;

public interface ConnectionFailedListener {
}
