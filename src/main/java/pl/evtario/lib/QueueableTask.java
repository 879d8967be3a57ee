/*
 * AsyncTask base with no input parameters that reports its end to a single TaskListener. A normal
 * finish reports taskResult, which starts as RESULT_COMPLETED and which subclasses may change
 * before returning. cancel and onCancelled report RESULT_CANCELED instead. The tag names the task
 * inside the queue.
 */
package pl.evtario.lib;

import android.os.AsyncTask;

public abstract class QueueableTask<Progress, Result> extends AsyncTask<Void, Progress, Result>{

	protected TaskListener taskListener;
	protected boolean cancelled;
	protected String tag;
	protected TaskListener.TaskResult taskResult = TaskListener.TaskResult.RESULT_COMPLETED;

	@Override
	protected void onPostExecute(Result result)
	{
		Debug.debug("onPostExecute "+tag);
		if (taskListener != null)
		{
			taskListener.onTaskFinished(this, taskResult);
		}
	}
	
	/**
	 * Does not call AsyncTask.cancel: it only raises the flag and notifies the listener, so
	 * background work must poll isCancelledExt to stop.
	 */
	public void cancel() {
		cancelled = true;
		onCancelled();
	}
	
	public boolean isCancelledExt() {
		return cancelled;
	}
	
	@Override
	protected void onCancelled() {
		if(taskListener != null)
		{
			taskListener.onTaskFinished(this, TaskListener.TaskResult.RESULT_CANCELED);
		}
	}

	public TaskListener getListener() {
		return taskListener;
	}
	
	public void setListener(TaskListener tl)
	{
		taskListener = tl;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
}
