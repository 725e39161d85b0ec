/*
 * API request that asks the share service for an available name, given a starting path and a file
 * type, and returns it as a NameResult. execute encodes both values into the query of
 * /available_name, adds the common and auth headers and hands the request to send. parseSuccess
 * turns the "name" field of the response body into the result.
 */
package app.sync.request;

import app.errors.ErrorCodeException;

import utils.ResponseUtils;

import results.NameResult;
import results.TaskResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import net.evvotec.sync.restclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;

public final class AvailableNameRequest extends ApiRequest {
    private final String accountToken;
    private final String fileType;
    private final String initialPath;

    public AvailableNameRequest(String accountToken, String initialPath, String fileType) {
        this.accountToken = accountToken;
        this.initialPath = initialPath;
        this.fileType = fileType;
    }

    @Override
    public final int getResultCode() {
        return 34;
    }

    @Override
    public final TaskResult execute() throws ErrorCodeException, UnsupportedEncodingException {
        HashMap hashMap = new HashMap();
        hashMap.put("initial_path", this.initialPath);
        hashMap.put("type", this.fileType);
        Request.Builder newHttpRequest = ApiRequest.newHttpRequest(RestClient.buildEncodedShareUri("/available_name", RestClient.toEncodedQueryString(hashMap)).toString());
        RestClient.addCommonHeaders(newHttpRequest);
        RestClient.addAuthHeader(newHttpRequest, this.accountToken);
        return send(newHttpRequest.build());
    }

    @Override
    protected final TaskResult parseSuccess(Response httpResponse) throws IOException, JSONException {
        // A missing or empty body yields a plain TaskResult with code 7 instead of a NameResult.
        if (httpResponse.body() == null) {
            return new TaskResult(7);
        }
        String readBody = ResponseUtils.readBody(httpResponse);
        if (readBody.length() == 0) {
            return new TaskResult(7);
        }
        // A body without a string "name" field makes this method throw JSONException.
        String name = new JSONObject(readBody).getString("name");
        return new NameResult(name);
    }
}
