/*
 * Builds a HEAD request to /client_status with the common headers and a JSON content type, and
 * returns whatever send reports.
 */
package app.sync.request;

import results.TaskResult;

import net.evvotec.sync.restclient.RestClient;

import okhttp3.Request;

public final class ClientStatusRequest extends ApiRequest {
	@Override
	public TaskResult execute() {
		Request.Builder request = newHttpRequest(RestClient.buildShareUrl("/client_status"));
		// HEAD carries no body, hence the null.
		request.method("HEAD", null);
		RestClient.addCommonHeaders(request);
		request.addHeader("Content-Type", "application/json; charset=utf-8");
		return send(request.build());
	}

	@Override
	public int getResultCode() {
		return 5;
	}
}
