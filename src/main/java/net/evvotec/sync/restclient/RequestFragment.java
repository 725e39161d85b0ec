/*
 * Retained headless fragment that runs one ApiRequest at a time through RestClient and relays its
 * state to the host activity, which must implement RequestCallback. Results come back through a
 * RequestFragment$RequestResultReceiver; a result arriving while no activity is attached is kept
 * in pendingResponse and delivered on the next onAttach. Starting a new request cancels the active
 * one, and an optional progress dialog is shown after a 500 ms delay and shown again after the
 * activity is recreated.
 */
package net.evvotec.sync.restclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import app.dialogs.ProgressDialogFragment;
import app.sync.request.ApiRequest;
import results.TaskResult;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.services.RequestExecutorService;

public class RequestFragment extends Fragment {

	public static final int NONE = 0;

	/**
	 * Null while detached; results arriving then are stored in pendingResponse instead.
	 */
	private RequestCallback callback;

	/**
	 * True from startRequest until the result arrives or cancelRequest runs; onAttach and
	 * onActivityCreated use it to decide what to replay.
	 */
	private boolean requestActive;
	private boolean showProgress;

	/**
	 * The request's result code, passed to every callback so the activity can tell requests apart.
	 */
	private int requestCode;
	private int requestId;
	private int progressDialogStyle;

	private TaskResult pendingResponse;

	private ProgressDialogFragment progressDialog;

	private RequestFragment$RequestResultReceiver requestReceiver;
	private final Handler requestHandler = new Handler();


	//--Requests processing

	private void startRequest(ApiRequest request, int dialogType) {
		// cancelRequest clears requestActive, so the next check always passes and the new request
		// replaces the old one, whose receiver now drops its late results.
		if (requestActive) cancelRequest();
		if (!requestActive) {
		    requestActive = true;
			// -1 runs the request in the background without a dialog
			showProgress = dialogType != -1;
			progressDialogStyle = dialogType;
			requestId = RestClient.nextRequestId();
			requestCode = request.getResultCode();

			requestReceiver = new RequestFragment$RequestResultReceiver(this, requestHandler, request.toString());

			FragmentActivity fragmentActivity = getActivity();
			if (showProgress && fragmentActivity != null) {
			    // Any dialog left from an earlier request is dismissed first so only one is shown.
			    if (progressDialog != null) {
			        progressDialog.dismissAllowingStateLoss();
			        progressDialog = null;
			    }
			    progressDialog = ProgressDialogFragment.newInstance(progressDialogStyle);
			    progressDialog.showDelayed(fragmentActivity, 500L, null);
			}

			RestClient.enqueueRequest(requestId, request, requestReceiver);
		}
	}

	public final void cancelRequest() {
		// Does nothing when no request is active; otherwise mutes the receiver, dismisses the
		// dialog and queues ACTION_CANCEL_REQUEST for the current request id.
		if (requestActive) {
			requestReceiver.cancel();
			requestReceiver = null;

			if (progressDialog != null) {
			    progressDialog.dismissAllowingStateLoss();
			    progressDialog = null;
			}

			int requestId = this.requestId;
			String authHost = RestClient.authHost;
			Intent intent = new Intent(SyncAppManager.getAppContext(), RequestExecutorService.class);
			intent.setAction("ACTION_CANCEL_REQUEST");
			intent.putExtra("EXTRA_REQUEST_ID", requestId);
			intent.putExtra("EXTRA_DATA", (Bundle) null);
			int androidVersion = RequestExecutorService.DEFAULT_FLAGS;
			JobIntentService.enqueueWork(SyncAppManager.getAppContext(), RequestExecutorService.class, RequestExecutorService.DEFAULT_FLAGS, intent);
			requestActive = false;
		}
	}

	public final void execute(ApiRequest request) {
		startRequest(request, -1);
	}

	public final void executeWithDialog(ApiRequest request, int dialogType) {
		startRequest(request, dialogType);
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity must implement RequestCallback or this cast throws. A running request is
		// announced again, or a result that arrived while detached is delivered once and cleared.
		callback = (RequestCallback)activity;

		if (requestActive) {
			callback.onRequestRunning(requestCode);
		} else if (pendingResponse != null) {
			callback.onRequestFinished(requestCode, pendingResponse);
			pendingResponse = null;
		}
	}

	/**
	 * Called for result code 2: dismisses the dialog and clears requestActive before delivering or
	 * storing the response.
	 */
	static void deliverResponse(RequestFragment fragment, TaskResult response) {
		if (fragment.progressDialog != null) {
		    fragment.progressDialog.dismissAllowingStateLoss();
		    fragment.progressDialog = null;
		}

		fragment.requestActive = false;

		if (fragment.callback != null) {
			fragment.callback.onRequestFinished(fragment.requestCode, response);
		} else {
			fragment.pendingResponse = response;
		}
	}

	/**
	 * Only signals that progress arrived; the callback takes no value.
	 */
	static void deliverProgress(RequestFragment fragment, int progress) {
		if (fragment.callback != null) {
			fragment.callback.onRequestProgress();
		}
	}

	static void deliverRunning(RequestFragment fragment) {
		if (fragment.callback != null) {
			fragment.callback.onRequestRunning(fragment.requestCode);
		}
	}

	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Keeps the fragment and its request state across activity recreation, which onAttach and
		// onActivityCreated rely on.
		setRetainInstance(true);
    }

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The earlier dialog was shown in the previous activity, so a still-active request gets a
		// new one here.
		if (requestActive) {
		    FragmentActivity activity = getActivity();
			if (showProgress && activity != null) {
			    if (progressDialog != null) {
			        progressDialog.dismissAllowingStateLoss();
			        progressDialog = null;
	            }
	            progressDialog = ProgressDialogFragment.newInstance(progressDialogStyle);
			    progressDialog.showDelayed(activity, 500L, null);
			}
		}
	}

	@Override
	public final void onDetach() {
		// With callback cleared, results arriving while detached are kept in pendingResponse.
		callback = null;
		if (progressDialog != null) {
		    progressDialog.dismissAllowingStateLoss();
		    progressDialog = null;
		}
		super.onDetach();
	}

}
