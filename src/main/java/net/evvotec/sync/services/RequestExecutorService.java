/*
 * Runs API requests off the caller's thread and lets callers cancel them by id. For an execute
 * intent, onHandleWork attaches the intent's ResultReceiver to the request, wraps both in an
 * ExecutorCompletionTask, records it under the request id in pendingRequests and submits it to a
 * two-thread pool, so the work call returns at once. A cancel intent looks the id up and hands the
 * task and the extra bundle to a ResultDeliveryTask on a new thread. executeRequest instead runs a
 * request synchronously on the calling thread.
 */
package net.evvotec.sync.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.SparseArray;

import androidx.core.app.JobIntentService;

import app.errors.ErrorCodeException;
import app.sync.request.ApiRequest;
import results.TaskResult;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Service that receives remote commands from received intents and executes them in the separate thread
 */
public class RequestExecutorService extends JobIntentService {
	public static final int DEFAULT_FLAGS = 0;
	
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	
	/**
	 * Shared by all instances and guarded by synchronizing on itself; keyed by the
	 * EXTRA_REQUEST_ID value.
	 */
	private static final SparseArray pendingRequests = new SparseArray();
	
	static SparseArray getPendingRequests() {
		return pendingRequests;
	}
	
	/**
	 * Executes request now, in current thread
	 * @param request Request to execute now
	 * @return TaskResult with status code
	 **/
	public static TaskResult executeRequest(final ApiRequest request) {
		// With zero attempts left, an error code 6 is returned at once rather than retried.
		return executeWithRetry(request, 0);
	}
	
	private static TaskResult executeWithRetry(final ApiRequest request, final int attempt) {
		if (request.isCancelled()) {
			return new TaskResult(18);
		} else {
			TaskResult result;
			
			try {
				result = request.execute();
			} catch (ErrorCodeException error) {
				error.getMessage();
				error.printStackTrace();
				// Code 6 with attempts left waits 300 ms and tries again with one attempt fewer;
				// e.g. 2 allows up to three runs.
				if (error.getErrorCode() == 6 && attempt > 0) {
					try {
						Thread.sleep(300L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					return executeWithRetry(request, attempt - 1);
				}
				
				result = new TaskResult(error.getErrorCode(), error.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
				result = new TaskResult(9, e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				result = new TaskResult(2, e.getMessage());
			}
			
			return result;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdown stops new submissions but lets tasks already submitted finish.
		this.executor.shutdown();
	}
	
	@Override
	protected final void onHandleWork(Intent intent) {
		final String action = intent.getAction();
		// Without the extra the id is -1; tasks stored under the same id replace one another in
		// pendingRequests.
		final int id = intent.getIntExtra("EXTRA_REQUEST_ID", -1);
		
		if ("ACTION_EXECUTE_REQUEST".equals(action)) {
			ApiRequest request = (ApiRequest) intent.getSerializableExtra("EXTRA_REQUEST");
			ResultReceiver receiver = intent.getParcelableExtra("EXTRA_REQUEST_STATUS_RECEIVER");
			if (request == null) {
				throw new IllegalArgumentException("Missed request");
			}
			
			request.setResultReceiver(receiver);
			
			final ExecutorCompletionTask task = new ExecutorCompletionTask(this, id, request, receiver);
			SparseArray requests = pendingRequests;
			
			synchronized (requests) {
				pendingRequests.append(id, task);
			}
			
			this.executor.submit(task);
		} else if ("ACTION_CANCEL_REQUEST".equals(action)) {
			final Bundle data = intent.getBundleExtra("EXTRA_DATA");
			SparseArray requests = pendingRequests;
			
			synchronized (requests) {
				final ExecutorCompletionTask task = (ExecutorCompletionTask) pendingRequests.get(id);
				if (task != null) {
					(new Thread(new ResultDeliveryTask(task, data))).start();
				}
			}
		}
		
	}
}
