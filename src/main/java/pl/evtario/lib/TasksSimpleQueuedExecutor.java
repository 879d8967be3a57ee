/*
 * Runs QueueableTasks on the AsyncTask thread pool, each under a tag that must be unique. addTask
 * records the task's own listener under its tag, installs the executor as the task's listener,
 * queues the task and calls updateState. updateState starts at most one pending task per call
 * while fewer than five are running, then notifies the state listener. When a task reports back,
 * onTaskFinished removes it, which starts the next pending task, and then forwards the result to
 * every listener stored for its tag. The mutating methods are synchronized on the executor.
 * tasksTags and tasksTagsReverse map task to tag and back, and are kept in step.
 */
package pl.evtario.lib;

import android.os.AsyncTask;
import android.os.Build;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Executes tasks asynchronously in order. Holds the queue, sends notification to listener after task completes and then gets next task from queue to execute it.
 *  
 *
 */
public class TasksSimpleQueuedExecutor implements TaskListener {
	
	public interface TasksSimpleQueuedExecutorListener {
		void onTasksSimpleQueuedExecutorStateChanged(TasksSimpleQueuedExecutor executor);
	}
	
	/**
	 * Up to this many tasks run at once; later ones wait in pendingTasks.
	 */
	private static final int MAX_RUNNING_TASKS = 5;
	private Vector<QueueableTask<?, ?>> pendingTasks = new Vector<>();
	private Vector<QueueableTask<?, ?>> currentlyExecuting = new Vector<>();
	/**
	 * Several listeners can gather under one tag; each is called once when that tag's task
	 * finishes.
	 */
	private Hashtable<String, Vector<TaskListener>> originalListenersTable = new Hashtable<>();
	private final Hashtable<QueueableTask<?,?>, String> tasksTags = new Hashtable<>();
	private final Hashtable<String, QueueableTask<?,?>> tasksTagsReverse = new Hashtable<>();
	private final TasksSimpleQueuedExecutorListener taskExecutorListener;
	
	public TasksSimpleQueuedExecutor(TasksSimpleQueuedExecutorListener tel) {
		taskExecutorListener = tel;
	}
	
	public synchronized boolean addTask(String tag, QueueableTask<?,?> task) {
		Debug.debug("Adding new task: "+tag+" - "+task.getListener());
		// Listeners are recorded before the duplicate check, so a rejected duplicate's listener is
		// still notified when the existing task with that tag finishes.
		if (task.getListener() != null) {
			Vector<TaskListener> vt = null;
			if (originalListenersTable.containsKey(tag)) {
				vt = originalListenersTable.get(tag);
			} else {
				vt = new Vector<>();
				originalListenersTable.put(tag, vt);
			}
			if (!vt.contains(task.getListener())) {
				vt.add(task.getListener());
			}
		}
		
		// Hashtable.contains searches values, and the values of tasksTags are tags, so this asks
		// whether any queued task already has this tag.
		if (tasksTags.contains(tag)) {
			Debug.error("Task with the same TAG already exists. "+tag);
			return false;
		}
		
		task.setTag(tag);
		// From here on the task reports to the executor, which relays to the stored listeners.
		task.setListener(this);
		pendingTasks.addElement(task);
		tasksTags.put(task, tag);
		tasksTagsReverse.put(tag, task);
		updateState();
		
		return true;
	}
	
	private synchronized void updateState() {
		// Starts only one task per call, so with five running and three pending, each finish
		// starts exactly one more.
		if (currentlyExecuting.size() < MAX_RUNNING_TASKS) {
			if (pendingTasks.size() > 0) {
				QueueableTask<?, ?> nextTask = pendingTasks.firstElement();
				pendingTasks.removeElement(nextTask);
				currentlyExecuting.addElement(nextTask);
				// From Honeycomb on, executeOnExecutor is needed for tasks to run in parallel.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					nextTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					nextTask.execute();
				}
				Debug.debugMore("Task executed: "+nextTask+" - "+nextTask.getTag());
			}
		} 
		
		if (taskExecutorListener != null) {
			taskExecutorListener.onTasksSimpleQueuedExecutorStateChanged(this);
		}

		Debug.info("Task queue state: "+pendingTasks.size()+" "+currentlyExecuting.size()+" "+tasksTags.size()+" "+tasksTagsReverse.size()+" "+originalListenersTable.size());
	}

	@Override
	public synchronized void onTaskFinished(final QueueableTask<?, ?> queueableTask, TaskResult result) {
		// Read before removeTask, which deletes this tag's listener entry.
		Vector<TaskListener> originalListeners = originalListenersTable.get(queueableTask.getTag());
		
		// Runs first, so a listener that adds a new task sees the freed slot and no clash with the
		// old tag.
		removeTask(queueableTask);
		
		if (originalListeners != null) {
			for (TaskListener tl : originalListeners) {
				tl.onTaskFinished(queueableTask, result);
			}
		}
	}

	public synchronized void removeTask(QueueableTask<?, ?> task) {
		pendingTasks.removeElement(task);
		currentlyExecuting.removeElement(task);
		Object object = tasksTags.remove(task);
		if (object != null) {
			tasksTagsReverse.remove(object);
		}
		originalListenersTable.remove(task.getTag());
		updateState();
	}

	/**
	 * Removes task from queue
	 * @param tag
	 */
	public synchronized void removeTaskByTag(String tag) {
		
		// Drops the task from all tables but does not cancel it; a running task keeps going, and
		// its later finish has no listeners left to forward to.
		Object o = tasksTagsReverse.remove(tag);
		if (o != null) {
			tasksTags.remove(o);
		}
		pendingTasks.removeElement(o);
		currentlyExecuting.removeElement(o);
		originalListenersTable.remove(tag);
		
		updateState();
	}

	public synchronized boolean isTaskExists(String tag) {
		return tasksTagsReverse.containsKey(tag);
	}

	public synchronized int getAllTaskCount() {
		return pendingTasks.size()+currentlyExecuting.size();
	}

	/**
	 * Each cancel reaches onTaskFinished through onCancelled, so listeners hear RESULT_CANCELED
	 * and the task is already removed when removeTask runs again and finds nothing. The running
	 * list is copied only after the pending loop, so it also covers tasks that freed slots started
	 * in the meantime.
	 */
	public synchronized void cancellAllTasks() {
		
		try {
			// iterate over copies, removeTask modifies the queues
			for (QueueableTask<?, ?> task : new Vector<>(pendingTasks)) {
				task.cancel();
				removeTask(task);
			}
			for (QueueableTask<?, ?> task : new Vector<>(currentlyExecuting)) {
				task.cancel();
				removeTask(task);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
	}
}
