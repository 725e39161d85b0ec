// Stand-in for the GDPR consent dialog library (com.intermedia.gdprlibrary), which no package registry serves.
package com.intermedia.gdprlibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Shows the license agreement and privacy policy links for an app and asks the user to accept
 * them. The result goes to the hosting activity, which implements {@link Callbacks}.
 */
public class GdprDialog extends DialogFragment {

    /**
     * Implemented by the host activity.
     */
    public interface Callbacks {
        /** The user accepted the terms. */
        void showLoginFragment();

        /** A document link was tapped and the host shows it in the app. */
        void showUrl(String url);

        /** A message for the user, such as why the terms must be accepted. */
        void showToast(String message);
    }

    private static final String ARG_LICENSE_AGREEMENT_URL = "arg_license_agreement_url";
    private static final String ARG_PRIVACY_POLICY_URL = "arg_privacy_policy_url";
    private static final String ARG_APP_NAME = "arg_app_name";
    private static final String ARG_DETAILED_EXPLANATION = "arg_detailed_explanation";
    private static final String ARG_IN_APP_VIEWER = "arg_in_app_viewer";

    public GdprDialog() {
        setCancelable(false);
    }

    private Callbacks getCallbacks() {
        Activity activity = getActivity();
        return activity instanceof Callbacks ? (Callbacks) activity : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String appName = args.getString(ARG_APP_NAME, "");
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(requireContext());
        title.setText("Welcome to " + appName);
        title.setTextSize(20);
        layout.addView(title);

        TextView message = new TextView(requireContext());
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append("To use ").append(appName).append(", please review and accept the ");
        appendLink(text, "License Agreement", args.getString(ARG_LICENSE_AGREEMENT_URL));
        text.append(" and the ");
        appendLink(text, "Privacy Policy", args.getString(ARG_PRIVACY_POLICY_URL));
        text.append(".");
        if (args.getBoolean(ARG_DETAILED_EXPLANATION)) {
            text.append("\n\nWe process your personal data only to provide the service. You can read how it is collected, used and protected in the Privacy Policy.");
        }
        message.setText(text);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setPadding(0, padding, 0, padding);
        layout.addView(message);

        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button decline = new Button(requireContext());
        decline.setText("Decline");
        decline.setOnClickListener(v -> onDecline(appName));
        Button accept = new Button(requireContext());
        accept.setText("Accept");
        accept.setOnClickListener(v -> onAccept());
        buttons.addView(decline);
        buttons.addView(accept);
        layout.addView(buttons);
        return layout;
    }

    private void appendLink(SpannableStringBuilder text, String label, final String url) {
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(url);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void openUrl(String url) {
        Callbacks callbacks = getCallbacks();
        if (requireArguments().getBoolean(ARG_IN_APP_VIEWER) && callbacks != null) {
            callbacks.showUrl(url);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private void onAccept() {
        Callbacks callbacks = getCallbacks();
        if (getShowsDialog()) {
            dismissAllowingStateLoss();
        }
        if (callbacks != null) {
            callbacks.showLoginFragment();
        }
    }

    private void onDecline(String appName) {
        Callbacks callbacks = getCallbacks();
        if (callbacks != null) {
            callbacks.showToast("You need to accept the License Agreement and the Privacy Policy to use " + appName + ".");
        }
    }
}
