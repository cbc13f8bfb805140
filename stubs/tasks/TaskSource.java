// Stand-in for the client framework's task source: the side that completes its task.
package tasks;

public final class TaskSource {

    private final Task task = new Task();

    public Task getTask() {
        return task;
    }

    public void setResult(Object result) {
        task.result = result;
        task.complete = true;
    }
}
