/*
 * Sends user feedback as a multipart form POST to the share URL's /feedback path, with the access
 * token's auth header. No parsing is overridden, so a 200 or 204 answer gives code 0 and errors
 * map through ApiRequest.parseResponse.
 */
package app.sync.request;

import okhttp3.MultipartBody;
import okhttp3.Request;
import results.TaskResult;

import net.evvotec.sync.restclient.RestClient;

public final class FeedbackRequest extends ApiRequest {
    private final String accessToken;
    private final String contactEmail;
    private final String feedbackType;
    private final String sentiment;
    private final String feedbackText;

    /**
     * The arguments come in a different order from the fields: type, sentiment, email, then text.
     */
    public FeedbackRequest(String accessToken, String feedbackType, String sentiment, String contactEmail, String feedbackText) {
        this.accessToken = accessToken;
        this.feedbackType = feedbackType;
        this.sentiment = sentiment;
        this.contactEmail = contactEmail;
        this.feedbackText = feedbackText;
    }

    @Override
    public final int getResultCode() {
        return 14;
    }

    /**
     * The form always has six parts: feedback_type, sentiment, contact_email and feedback_text
     * come from the constructor, while category and feedback_source are both the fixed value
     * "Sync-AndroidApp".
     */
    private MultipartBody buildFeedbackBody() {
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("feedback_type", feedbackType);
        bodyBuilder.addFormDataPart("category", "Sync-AndroidApp");
        bodyBuilder.addFormDataPart("sentiment", sentiment);
        bodyBuilder.addFormDataPart("contact_email", contactEmail);
        bodyBuilder.addFormDataPart("feedback_source", "Sync-AndroidApp");
        bodyBuilder.addFormDataPart("feedback_text", feedbackText);
        return bodyBuilder.build();
    }

    @Override
    public final TaskResult execute() {
        Request.Builder request = newHttpRequest(RestClient.buildShareUrl("/feedback"));
        request.method("POST", buildFeedbackBody());

        RestClient.addCommonHeaders(request);
        RestClient.addAuthHeader(request, accessToken);
        return send(request.build());
    }
}
