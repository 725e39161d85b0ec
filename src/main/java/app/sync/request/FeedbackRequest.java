package app.sync.request;

import app.http.FormData;
import app.http.FormDataBuilder;
import app.http.RequestBuilder;
import app.sync.result.TaskResult;

import net.evvotec.sync.restclient.RestClient;

/**
 * Posts user feedback as a form with a fixed category and source tag.
 */
public final class FeedbackRequest extends ApiRequest {
    private final String accessToken;
    private final String contactEmail;
    private final String feedbackType;
    private final String sentiment;
    private final String feedbackText;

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

    private FormData buildFeedbackBody() {
        FormDataBuilder bodyBuilder = new FormDataBuilder();
        // Fields are sent as a form body, not JSON, so no JSON content type is set here.
        bodyBuilder.setType(FormData.FORM);
        bodyBuilder.addFormField("feedback_type", feedbackType);
        bodyBuilder.addFormField("category", "Sync-AndroidApp");
        bodyBuilder.addFormField("sentiment", sentiment);
        bodyBuilder.addFormField("contact_email", contactEmail);
        bodyBuilder.addFormField("feedback_source", "Sync-AndroidApp");
        bodyBuilder.addFormField("feedback_text", feedbackText);
        return bodyBuilder.build();
    }

    @Override
    public final TaskResult execute() {
        RequestBuilder request = newHttpRequest(RestClient.buildShareUrl("/feedback"));
        request.method("POST", buildFeedbackBody());

        RestClient.addCommonHeaders(request);
        RestClient.addAuthHeader(request, accessToken);
        return send(request.build());
    }
}
