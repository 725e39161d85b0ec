/*
 * Base for the app's HTTP requests: a subclass builds an OkHttp request in execute, usually
 * starting from newHttpRequest, and hands it to send. send runs the request synchronously and maps
 * the response to a TaskResult through parseResponse, parseSuccess and handleError. Subclasses
 * override parseSuccess to read bodies or headers. Cancellation is shared state: cancel sets a
 * volatile flag and aborts the call that send recorded, and send checks that flag before and after
 * the call. A wipe sets a flag in SyncAppManager that makes later sends return code 13 without
 * contacting the server.
 */
package app.sync.request;

import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import java.io.IOException;
import java.io.Serializable;
import java.util.UUID;

import okhttp3.Call;
import app.errors.ErrorCodeException;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import results.TaskResult;

import lombok.SneakyThrows;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.RestClient;

import org.json.JSONException;

public abstract class ApiRequest implements Serializable {
    private boolean checkStatusCodes = true;
    protected ResultReceiver resultReceiver = null;
    private Request pendingRequest;
    /**
     * Set by send so that cancel, possibly called from another thread, can abort the call in
     * progress.
     */
    private Call httpCall;
    protected volatile boolean cancelled;

    public static final MediaType JSON_MEDIA_TYPE;

    public abstract int getResultCode();

    public abstract TaskResult execute() throws ErrorCodeException, IOException, JSONException;

    protected static Request.Builder newHttpRequest(String uri) {
        Request.Builder request = new Request.Builder();
        request.url(uri);
        // Every request gets a fresh UUID tag, and releaseResources needs that tag to be non-null
        // before it cancels the call.
        request.tag(UUID.randomUUID());
        return request;
    }

    /**
     * SneakyThrows lets the checked ErrorCodeException and the exceptions from parseResponse
     * escape, although send declares none.
     */
    @SneakyThrows
    protected final TaskResult send(Request request) {
        // Once handleWipe has set this flag, each send returns code 13 again without contacting
        // the server.
        if (SyncAppManager.getInstance().isCameraUploadOn()) {
            return handleWipe();
        }
        OkHttpClient client = RestClient.getHttpClient(getResultCode() != 18);

        Response resp;
        try {
            throwIfCancelled();
            this.pendingRequest = request;
            httpCall = client.newCall(request);
            resp = httpCall.execute();
            // Checking again after the call turns a cancel that arrived during execute into code
            // 18 instead of parsing the response.
            throwIfCancelled();
        } catch (IOException ioException) {
            // An I/O failure not caused by cancel aborts every call queued or running on this
            // client's dispatcher, not only this one.
            if (client != null && !isCancelled()) {
                Dispatcher connMgr = client.dispatcher();
                if (connMgr != null) {
                    connMgr.cancelAll();
                }
            }
            // A failure caused by cancel surfaces as code 18; any other failure becomes code 6
            // carrying the I/O message.
            throwIfCancelled();
            throw new ErrorCodeException(6, ioException.getMessage(), ioException);
        }

        // The response is closed once parsed, whatever the answer, so its connection goes back to
        // the pool.
        try (Response response = resp) {
            return this.parseResponse(response);
        }
    }

    public void cancel() {
        // The flag is set before the call is aborted, so send sees it when execute fails because
        // of the abort.
        this.cancelled = true;
        this.releaseResources();
    }

    public void onCancelled(Bundle resultData) {
        this.cancel();
    }

    protected TaskResult parseResponse(Response response) throws IOException, JSONException {
        // The error header wins over the status: a 200 that carries WipeRequested still wipes and
        // returns 13, while any other header value falls through to the status switch.
        String errorCode = response.header("X-Error-Code", null);
        if (errorCode != null) {
            if (checkStatusCodes && response.code() != 200 && response.code() != 202 && response.code() != 204) {
                response.header("X-Error-Code", null);
                response.header("X-Error-Message", null);
            }
            if ("ClientUpgradeRequired".equals(errorCode)) {
                return new TaskResult(12);
            }
            if ("WipeRequested".equals(errorCode)) {
                return handleWipe();
            }
        }

        // For example, 202 gives 1, 401 gives 16, 403 gives 17 and 404 gives 15, and any unlisted
        // status such as 500 goes to handleError, which returns 3.
        switch (response.code()) {
            case 200:
                return parseSuccess(response);
            case 202:
                return new TaskResult(1);
            case 204:
                return parseSuccess(response);
            case 401:
                return new TaskResult(16);
            case 403:
                return new TaskResult(17);
            case 404:
                return new TaskResult(15);
            default:
                return handleError(response);
        }
    }

    protected TaskResult parseSuccess(Response response) throws IOException, JSONException {
        return new TaskResult(0);
    }

    protected TaskResult handleError(Response response) {
        response.header("X-Error-Code", null);
        return new TaskResult(3);
    }

    /**
     * True for codes 6, 12, 13, 16, 17 and 18, which are the codes that send and parseResponse
     * produce for I/O failure, upgrade required, wipe, 401, 403 and cancellation; null gives
     * false.
     */
    protected static boolean isRecoverable(TaskResult result) {
        if (result == null) {
            return false;
        } else {
            switch (result.getCode()) {
                case 6:
                case 12:
                case 13:
                case 16:
                case 17:
                case 18:
                    return true;
                default:
                    return false;
            }
        }
    }

    private static TaskResult handleWipe() {
        String externalStorageState = Environment.getExternalStorageState();
        // App data is reset unless external storage is in the shared state; the flag is set either
        // way.
        if (!"shared".equals(externalStorageState)) {
            SyncAppManager.getInstance().resetAppData();
        }
        SyncAppManager.getInstance().setCameraUploadOn(true);

        return new TaskResult(13);
    }

    public final void setResultReceiver(ResultReceiver resultReceiver) {
        this.resultReceiver = resultReceiver;
    }

    public final void throwIfCancelled() throws ErrorCodeException {
        if (this.isCancelled())
            throw new ErrorCodeException(18, "");
    }

    protected final void releaseResources() {
        // Nothing is cancelled before send has recorded a request, and errors from cancel are only
        // printed.
        if (this.pendingRequest != null && this.pendingRequest.tag() != null) {
            try {
                this.httpCall.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public final String toString() {
        return this.getClass().getSimpleName();
    }

    static {
        // If parsing throws, JSON_MEDIA_TYPE stays null instead of failing class loading.
        MediaType jsonType = null;
        try {
            jsonType = MediaType.parse("application/json; charset=utf-8");
        } catch (IllegalArgumentException ignored) {
        }
        JSON_MEDIA_TYPE = jsonType;
    }
}
