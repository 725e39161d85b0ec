/*
 * Receives the feedback category label, the mood label and the typed text.
 */
package app.dialogs;

public interface FeedbackResultListener {

    void onFeedbackSubmitted(String type, String mood, String bodyText);

}
