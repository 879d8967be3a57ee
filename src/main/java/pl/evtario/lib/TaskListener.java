package pl.evtario.lib;

/**
 * Listener used in tasks queue
 *
 */
public interface TaskListener {
	
	public enum TaskResult {
		RESULT_COMPLETED, RESULT_CANCELED, RESULT_FAILED, RESULT_DATA_NOT_CHANGED
	}

	/**
	 * Called when the task is finished
	 * @param queueableTask
	 */
	void onTaskFinished(QueueableTask<?, ?> queueableTask, TaskResult result);
	
}
