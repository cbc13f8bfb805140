package app.translator.async;

import java.util.concurrent.Executor;

/**
 * A Future that can also run follow-up code once it completes.
 */
public interface TaskFuture<T> extends java.util.concurrent.Future<T>{
	/**
	 * Execute code after completed this task.
	 * 
	 * @param command
	 *            the code to execute
	 * @param executor
	 *            the executor to run code on
	 */
	public void execute(Runnable command, Executor executor);
}
