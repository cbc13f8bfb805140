// Stand-in for the client framework's call body: takes the client and the TaskCompletionSource to complete.
package callbacks;

public interface ResultCallback {
    void accept(Object client, Object taskSource);
}
