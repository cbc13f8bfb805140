// Stand-in for the client framework's task: completes once, with a result.
package tasks;

public final class Task {

    boolean complete;

    Object result;

    public boolean isComplete() {
        return complete;
    }

    public Object getResult() {
        return result;
    }
}
