/*
 * Runs the sign-in entry screen. onAttach requires the host to implement LoginCallback;
 * onViewCreated ensures a device id exists and wires the email input, login and signup buttons. On
 * first creation onActivityCreated starts sync and a config check and then handles the launch
 * intent, and onResume handles it again on later resumes. Handling the launch may end the login at
 * once: with saved credentials and a stored access token it reports the session ready, and without
 * the token it requests login for the stored root path.
 */
package signin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.util.SyncPrefs;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.UUID;

import sync.cache.SyncCache;
import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.ConfigCheckerWorker;
import network.Connectivity;

public class LoginFragment extends Fragment {
  private Button loginButton;
  /**
   * Refreshed on each resume and passed along with login requests.
   */
  private boolean connected;
  private EditText emailInput;
  private View signupButton;
  private LoginCallback listener;
  /**
   * Set by markStopped and cleared by markResumed; while set, handleLaunch records the launch
   * action but skips the credential checks.
   */
  private boolean stopped;
  /**
   * Set by handleLaunch so the resume right after first creation does not run it twice. On a fresh
   * start onActivityCreated sets it, onResume sees it, skips and resets it, so the next resume
   * handles the launch again.
   */
  private boolean intentHandled;
  private String signupLink;
  private TextView errorText;

  LoginCallback getListener() {
    return listener;
  }

  EditText getEmailInput() {
    return emailInput;
  }

  boolean isConnected() {
    return connected;
  }

  /**
   * An empty or malformed address returns false and stores nothing; a valid one is also written as
   * the last email.
   */
  boolean isEmailValid() {
    boolean result = false;
    String email = emailInput.getText().toString();

    if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      result = true;

      SyncPrefs.setLastEmail(emailInput.getText().toString());
    }

    return result;
  }

  /**
   * Needs the views bound in onViewCreated; onViewCreated resets this styling the next time the
   * view is created.
   */
  void showEmailError() {
    emailInput.setBackgroundResource(R.drawable.login_edit_text_bg_error);
    errorText.setVisibility(View.VISIBLE);
  }

  private void handleLaunch(FragmentActivity activity) {
    intentHandled = true;

    // The user agent is set up before any of the REST calls below.
    RestClient.initUserAgent(activity);

    String action = activity.getIntent().getAction();

    SyncAppManager.getInstance().setLaunchAction(action);

    // The launch action is recorded even while stopped; only the credential handling waits.
    if (!stopped) {
      boolean hasRoot =
          SyncAppManager.getInstance().saveCredentials();

      boolean hasConfig =
          !TextUtils.isEmpty(SyncPrefs.getAccessToken());

      // Proceeds only when saveCredentials returns true and a host is attached; an access token
      // then loads config and ends with onSessionReady, otherwise the root path is shown, error
      // state 5 is reported and login is requested for that path.
      if (hasRoot) {
        if (listener != null) {
          if (hasConfig) {
            RestClient.loadConfig();

            listener.onSessionReady();
          } else {
            if (emailInput != null)
              emailInput.setText(SyncAppManager.getInstance().getRootPath());

            listener.showErrorState(5);
            listener.onLoginRequested(
                SyncAppManager.getInstance().getRootPath(), connected);
          }
        }
      } else {
        String path = SyncAppManager.getInstance().getRootPath();

        // When saveCredentials returns false, a pending root path is only copied into the input
        // and then cleared, so it is used once.
        if (path != null) {
          if (emailInput != null)
            emailInput.setText(SyncAppManager.getInstance().getRootPath());

          SyncAppManager.getInstance().setRootPath(null);
        }
      }
    }
  }

  @Override()
  public final void onActivityCreated(Bundle state) {
    super.onActivityCreated(state);

    FragmentActivity activity = getActivity();

    // A null state means first creation, not recreation from saved state, so sync start and the
    // config check run once per fresh screen.
    if (state == null) {
      SyncAppManager.getInstance().startPeriodicSync(0L);
      ConfigCheckerWorker.enqueueCheck(activity);
      handleLaunch(activity);
    }
  }

  @Override()
  public final void onAttach(Context context) {
    super.onAttach(context);

    // A host without LoginCallback fails attachment at once rather than later on a null listener.
    if (context instanceof LoginCallback)
      listener = (LoginCallback)context;
    else
      throw new IllegalArgumentException(
          "Activity must implement LoginActivity.ICallback interface"
      );
  }

  @Override()
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    return inflater.inflate(R.layout.activity_login, container, false);
  }

  @Override()
  public final void onDetach() {
    super.onDetach();

    listener = null;
  }

  public final void markResumed() {
    stopped = false;
  }

  public final void markStopped(int reason) {
    stopped = true;
  }

  @Override()
  public final void onResume() {
    if (!intentHandled)
      handleLaunch(getActivity());

    intentHandled = false;
    connected = Connectivity.isConnected(getActivity());

    super.onResume();
  }

  @Override()
  public final void onViewCreated(View view, Bundle state) {
    super.onViewCreated(view, state);

    String deviceId = SyncPrefs.getDeviceId();

    // A stored empty id means none exists yet; any registration is cleared before the new random
    // id is saved.
    if ("".equals(deviceId)) {
      deviceId =
          UUID.randomUUID().toString();

      SyncPrefs.clearRegistration();
      SyncPrefs.setDeviceId(deviceId);
    }

    // Runs with the stored or new id on every view creation.
    SyncCache.getInstance().setSyncUrl(deviceId);

    this.signupLink = getString(R.string.signup_link);
    this.loginButton = view.findViewById(R.id.button_login);
    this.emailInput = view.findViewById(R.id.login_input);
    this.signupButton = view.findViewById(R.id.signup_button);
    this.errorText = view.findViewById(R.id.login_error);

    // An empty signup link resource hides the signup button.
    if (TextUtils.isEmpty(signupLink))
      signupButton.setVisibility(View.GONE);

    // Each new view starts without the invalid-email styling.
    emailInput.setBackgroundResource(R.drawable.login_edit_text_bg);
    errorText.setVisibility(View.GONE);
    loginButton.setOnClickListener(new LoginClickListener(this));
    signupButton.setOnClickListener(new SignupClickListener(this));
  }
}
