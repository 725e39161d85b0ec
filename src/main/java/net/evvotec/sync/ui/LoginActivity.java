/*
 * Runs sign-in: an optional tour pager, a terms dialog, a login form, a web login page and a final
 * setup request. onLoginRequested stores the email and sends a LoginPageRequest, and a successful
 * result (tag 61) opens a WebViewFragment. onAccessCodeReceived stores the access code and pod id
 * and sends a SetupRequest, and a successful result (tag 28) calls onSessionReady. onSessionReady
 * then forwards to MainActivity, returns RESULT_OK, or opens FilePickerActivity and passes its
 * result back. The email, code, pod id and Play Services flag survive recreation through saved
 * state, so a delayed retry can send the setup request again.
 */
package net.evvotec.sync.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.z;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.u0_2;

import agreement.AgreementState;

import consent.ConsentFragment;
import consent.ConsentListener;

import app.dialogs.ProgressDialogFragment;
import app.dialogs.TwoButtonsResultListener;

import java.util.Locale;

import errors.LoginError;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.ui.widgets.PageIndicatorLayout;
import net.evvotec.sync.ui.widgets.ViewPagerExtended;

import app.sync.request.LoginPageRequest;
import app.sync.request.SetupRequest;

import results.TaskResult;
import results.LoginPageResult;

import signin.ErrorFragment;
import signin.LoginCallback;
import signin.LoginFragment;
import signin.RetryCallback;
import signin.WebViewCallback;
import signin.WebViewFragment;

import storage.AgreementStorage;

import app.analytics.NotificationHelper;

public class LoginActivity extends BaseActivity implements TwoButtonsResultListener, LoginCallback, WebViewCallback, RetryCallback, ConsentListener {
    private ViewPagerExtended pager;
    private LoginFragment loginFragment;
    private String email;
    private String accessCode;
    private String podId;
    private boolean usePlayServices;
    /**
     * Records acceptance of the terms, set in showLoginFragment. It controls the back button and
     * whether the terms dialog is shown.
     */
    private AgreementState tourController = new AgreementState(new AgreementStorage());
    /**
     * Non-null while a retry is pending, so further onRetry calls are ignored until
     * clearDelayedProgressTask resets it.
     */
    private Runnable delayedProgressTask;
    /**
     * At most one is held; showProgressDialog dismisses the previous one before creating another.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * These package-level accessors let the helper classes built in this activity read and change
     * its private state.
     */
    static String accessCodeOf(LoginActivity activity) {
        return activity.accessCode;
    }

    static boolean usesPlayServices(LoginActivity activity) {
        return activity.usePlayServices;
    }

    static String emailOf(LoginActivity activity) {
        return activity.email;
    }

    static String podIdOf(LoginActivity activity) {
        return activity.podId;
    }

    static ViewPagerExtended pagerOf(LoginActivity activity) {
        return activity.pager;
    }

    static void clearDelayedProgressTask(LoginActivity activity) {
        activity.delayedProgressTask = null;
    }

    /**
     * Sends the setup request again with the stored email and Play Services flag and the given
     * code and pod id, without showing a progress dialog.
     */
    static void requestSetup(LoginActivity activity, String accessCode, String podId) {
        activity.restClientFragment.execute(SetupRequest.create(activity.email, podId, accessCode, activity.usePlayServices));
    }

    static Fragment startFragmentOf(LoginActivity activity) {
        return activity.createStartFragment();
    }

    static void popBackStackOf(LoginActivity activity) {
        activity.popBackStackSafely();
    }

    @Override
    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dismisses with state loss allowed, so it also works after state is saved, then clears the
     * field so a second call does nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }

    }

    @Override
    protected final String getScreenTag() {
        return "LoginActivity";
    }

    // Shows the terms dialog until they are accepted, unless an account already exists.
    private Fragment createStartFragment() {
        Fragment dialog = null;
        boolean hasAccount = !TextUtils.isEmpty(androidx.core.util.SyncPrefs.getAccessToken());
        if (!tourController.isAccepted() && !hasAccount) {
            String agreeTerms = getString(R.string.app_name);

            dialog = NotificationHelper.createGdprDialog("https://www.company.example/legal/eula.aspx", "https://www.company.example/legal/privacy-policy.aspx", agreeTerms, false, false);
        } else {
            dialog = this.getLoginFragment();
        }

        return dialog;
    }

    /**
     * Created on first use and reused after that, so every caller gets the same instance, never
     * null.
     */
    private LoginFragment getLoginFragment() {
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }

        return loginFragment;
    }

    /**
     * Pops only when the manager is neither destroyed nor saved, because popping after state is
     * saved throws an IllegalStateException. With an empty back stack it does nothing.
     */
    private void popBackStackSafely() {
        FragmentManager fm = this.getSupportFragmentManager();
        if (!fm.isDestroyed() && !fm.isStateSaved()) {
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            }
        }
    }

    /**
     * Closes both dialogs and then adds an ErrorFragment on top, with its layout chosen by the
     * enum ordinal from 0 to 3; any other ordinal puts no layout argument in the bundle. The
     * back-stack entry lets popBackStackSafely remove the fragment later. Nothing is shown while
     * the activity is finishing.
     */
    private void showErrorFragment(LoginError errorCode) {
        if (!this.isFinishing()) {
            dismissProgressDialog();
            if (dialogFragment != null && dialogFragment.isAdded()) {
                dialogFragment.dismissAllowingStateLoss();
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            switch (errorCode.ordinal()) {
                case 0:
                    args.putInt("layout", R.layout.login_error_network);
                    break;
                case 1:
                    args.putInt("layout", R.layout.login_error_no_auth);
                    break;
                case 2:
                    args.putInt("layout", R.layout.login_error_unknown);
                    break;
                case 3:
                    args.putInt("layout", R.layout.login_error_device_pinning);
            }

            Fragment fragment = new ErrorFragment();
            fragment.setArguments(args);
            ft.add(android.R.id.content, fragment, "d");
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    private void showProgressDialog() {
        this.dismissProgressDialog();
        if (!this.isFinishing()) {
            progressDialog = ProgressDialogFragment.newInstance(R.string.login_progress_dialog_text);
            // Shown with zero delay; cancelling it calls LoginCancelListener.
            progressDialog.showDelayed(this, 0L, new LoginCancelListener(this));
        }
    }

    @Override
    public final void onRequestFinished(int tag, TaskResult result) {
        // The login fragment is always marked resumed. Any non-zero code first pops the top
        // back-stack entry, such as the web page or an error fragment.
        if (this.getLoginFragment() != null) {
            this.getLoginFragment().markResumed();
        }
        if (result.getCode() != 0) {
            this.popBackStackSafely();
        }
        switch (tag) {
            // For the setup result: on success the progress dialog closes, the tour is marked done
            // and the session is forwarded, and debug mode follows the app's FLAG_DEBUGGABLE bit.
            // Codes 6 and 16 show error fragments, 12 and 13 show dialogs, and any other code
            // shows the unknown error.
            case 28:
                int code = result.getCode();
                switch (code) {
                    case 0:
                        this.dismissProgressDialog();
                        androidx.core.util.SyncPrefs.setTourDone();
                        this.onSessionReady();
                        SyncAppManager sapp = SyncAppManager.getInstance();
                        sapp.setDebugMode((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                        z.b(this);
                        break;
                    case 6:
                        this.showErrorFragment(LoginError.NETWORK);
                        break;
                    case 12:
                        this.showErrorState(105);
                        break;
                    case 13:
                        this.showErrorState(2);
                        break;
                    case 16:
                        this.showErrorFragment(LoginError.AUTH);
                        break;
                    default:
                        this.showErrorFragment(LoginError.UNKNOWN);
                }
                break;
            case 61:
                // The web page gets the URL, request body and redirect URL. The progress dialog
                // stays open until onPageLoaded.
                if (result.getCode() == 0) {
                    LoginPageResult loginResult = (LoginPageResult) result;
                    FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
                    String url = loginResult.getUrl();
                    String requestBody = loginResult.getRequestBody();
                    String redirectUrl = loginResult.getRedirectUrl();
                    Bundle bundle = new Bundle();
                    bundle.putString("arg_url", url);
                    bundle.putString("arg_request_body", requestBody);
                    bundle.putString("arg_redirect_url", redirectUrl);
                    Fragment f = new WebViewFragment();
                    f.setArguments(bundle);
                    ft.add(16908290, f, "k");
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else {
                    this.dismissProgressDialog();
                    this.showErrorState(27);
                }
        }
    }

    /**
     * Opens a ConsentFragment for the URL on the back stack, using commit() rather than
     * commitAllowingStateLoss().
     */
    @Override
    public final void showUrl(String url) {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("arg_url_to_show", url);
        Fragment f = new ConsentFragment();
        f.setArguments(bundle);
        ft.add(16908290, f, ConsentFragment.fragmentTag());
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public final void onBackPressed() {
        // Back presses are ignored until the terms are accepted.
        if (this.tourController.isAccepted()) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The default result is 0. With extra_exit the activity finishes at once and nothing else
        // is set up.
        this.setResult(0);
        Intent data = this.getIntent();
        if (data.getBooleanExtra("extra_exit", false)) {
            this.finish();
        } else {
            this.initRestClientFragment();
            if (androidx.core.util.SyncPrefs.isTourDone() || !TextUtils.isEmpty(androidx.core.util.SyncPrefs.getAccessToken())) {
                // The start fragment is added only on a fresh start; after recreation the
                // FragmentManager restores the fragments it had.
                if (savedState == null) {
                    FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
                    ft.replace(16908290, this.createStartFragment(), null);
                    ft.commitAllowingStateLoss();
                }
            } else {
                this.setContentView(R.layout.activity_login_pager);
                this.pager = this.findViewById(R.id.view_pager);
                PageIndicatorLayout pageIndicator = this.findViewById(R.id.pages_indicator);
                TextView skipTour = this.findViewById(R.id.skip_tour);
                View pagesIndicatorLayout = this.findViewById(R.id.pages_indicator_layout);
                FragmentManager fm = this.getSupportFragmentManager();
                DisplayMetrics dm = this.getResources().getDisplayMetrics();
                // Nearly square screens use the squared tour images.
                boolean shouldSquare = Math.abs(dm.heightPixels - dm.widthPixels) < 100;
                // The squared images are used when height and width differ by less than 100
                // pixels. For example, 1080×1920 (difference 840) uses the regular set, while
                // 1000×1050 (difference 50) uses the squared set.
                TypedArray tourResourceArray = this.getResources().obtainTypedArray(shouldSquare ? R.array.tour_images_resources_squared : R.array.tour_images_resources);
                int[] resourceIds = new int[tourResourceArray.length()];

                for (int i = 0; i < tourResourceArray.length(); ++i) {
                    resourceIds[i] = tourResourceArray.getResourceId(i, 0);
                }

                tourResourceArray.recycle();
                TourPagerAdapter adapter = new TourPagerAdapter(this, fm, resourceIds);
                // The indicator counts one page fewer than the adapter holds.
                pageIndicator.setPageCount(adapter.getCount() - 1);
                pager.setAdapter(adapter);
                pager.addOnPageChangeListener(new TourPageChangeListener(adapter, pagesIndicatorLayout, pageIndicator, skipTour));
                skipTour.setOnClickListener(new LastPageClickListener(this));
            }

            if (savedState != null) {
                if (this.pager != null) {
                    this.pager.setCurrentItem(savedState.getInt("saved_page"));
                }

                // A missing key keeps the current value, which is null or false in a new instance.
                this.email = savedState.getString("STATE_EMAIL", this.email);
                this.podId = savedState.getString("STATE_POD_ID", this.podId);
                this.accessCode = savedState.getString("STATE_ACCESS_CODE", this.accessCode);
                this.usePlayServices = savedState.getBoolean("STATE_PLAY_SERVICES", this.usePlayServices);
            }

        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // On non-tablets the orientation is fixed while the screen is visible; onPause releases it
        // by setting -1.
        if (!this.getResources().getBoolean(R.bool.is_tablet)) {
            this.setRequestedOrientation(7);
        }

        if (this.pager != null) {
            this.pager.setAutoScroll(true);
        }

        // Camera upload is switched off on every resume.
        SyncAppManager.getInstance().setCameraUploadOn(false);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        this.dismissProgressDialog();
        this.setRequestedOrientation(-1);
        if (this.pager != null) {
            this.pager.setAutoScroll(false);
        }

    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pager != null) {
            outState.putInt("saved_page", this.pager.getCurrentItem());
        }

        // Null strings are not saved; onCreate falls back to the current field value when a key is
        // absent.
        if (this.email != null) {
            outState.putString("STATE_EMAIL", this.email);
        }

        if (this.accessCode != null) {
            outState.putString("STATE_ACCESS_CODE", this.accessCode);
        }

        if (this.podId != null) {
            outState.putString("STATE_POD_ID", this.podId);
        }

        outState.putBoolean("STATE_PLAY_SERVICES", this.usePlayServices);
    }

    @Override
    public final void showLoginFragment() {
        // Acceptance is recorded before the swap, so back presses work and createStartFragment
        // later returns the login form.
        this.tourController.accept();
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.replace(16908290, this.getLoginFragment(), null);
        ft.commit();
    }

    @Override
    public final void onLoginRequested(String email, boolean usePlayServices) {
        // The email is trimmed and the flag stored before the request, because the later setup
        // request reads both fields.
        this.email = email == null ? null : email.trim();
        this.usePlayServices = usePlayServices;
        this.showProgressDialog();
        // The language tag comes from the first configured locale, then the legacy locale, then
        // the default locale, and is otherwise "".
        Locale locale = getResources().getConfiguration().getLocales().get(0);
        String language;
        if (locale != null) {
            language = locale.toLanguageTag();
        } else {
            Locale legacyLocale = getResources().getConfiguration().locale;
            if (legacyLocale == null) {
                Locale defaultLocale = Locale.getDefault();
                language = defaultLocale == null ? "" : defaultLocale.toLanguageTag();
            } else {
                language = legacyLocale.toLanguageTag();
            }
        }
        this.restClientFragment.execute(new LoginPageRequest(this.email, language));
    }

    @Override
    public final void onRequestRunning(int tag) {
        LoginFragment loginFragment = this.getLoginFragment();
        if (loginFragment != null) {
            // The login fragment is marked stopped while a request runs; onRequestFinished marks
            // it resumed again.
            loginFragment.markStopped(tag);
        }

    }

    @Override
    public final void onPageLoaded() {
        // Closes the progress dialog opened by onLoginRequested once the web page has loaded.
        this.dismissProgressDialog();
    }

    @Override
    public final void onAccessCodeReceived(String accessCode, String podId) {
        this.accessCode = accessCode;
        this.podId = podId;
        // Removes the web page first. Setup starts only when both the code and the pod id are
        // present; otherwise the auth error is shown.
        this.popBackStackSafely();
        if (accessCode != null && podId != null) {
            this.showProgressDialog();
            this.restClientFragment.execute(SetupRequest.create(this.email, podId, accessCode, this.usePlayServices));
        } else {
            this.showErrorFragment(LoginError.AUTH);
        }
    }

    @Override
    public final void showErrorState(int errorType) {
        this.dismissProgressDialog();
        // The dialog type becomes the tag later passed to onPositiveResult or onNegativeClick.
        dialogFragment = createDialog(errorType, null);
    }

    @Override
    public final void onError(LoginError errorCode) {
        this.popBackStackSafely();
        this.showErrorFragment(errorCode);
    }

    @Override
    public final void onRetry() {
        // Removes the error fragment, shows progress and posts LoginPostRunnable after 500 ms on
        // the current looper. While that runnable is pending, further retries are ignored.
        this.popBackStackSafely();
        if (delayedProgressTask == null) {
            this.showProgressDialog();
            delayedProgressTask = new LoginPostRunnable(this);
            (new Handler(Looper.myLooper())).postDelayed(delayedProgressTask, 500L);
        }

    }

    @Override
    public final void onNegativeClick(int tag) {
        // Declining dialog 105 closes the activity. The dialog reference is cleared for every tag.
        if (tag == 105) {
            this.finish();
        }

        dialogFragment = null;
    }

    @Override
    public final void onSessionReady() {
        // PICK and GET_CONTENT go to the file picker. SEND and SEND_MULTIPLE return -1
        // (RESULT_OK). Any other action, including null, opens MainActivity with the same action
        // and extras.
        String action = SyncAppManager.getInstance().getLaunchAction();
        if (!Intent.ACTION_PICK.equals(action) && !Intent.ACTION_GET_CONTENT.equals(action)) {
            if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setAction(action);
                intent.putExtras(this.getIntent());
                this.startActivity(intent);
                this.finish();
            } else {
                this.setResult(-1);
                this.finish();
            }
        } else {
            // Pick requests go through the file picker, whose result is passed back to the caller.
            Intent data = this.getIntent();
            Intent intent = new Intent(this, FilePickerActivity.class);
            intent.setAction(action);
            intent.putExtras(data);
            this.startActivityForResult(intent, 1012);
        }

    }

    @Override
    public final void onPositiveResult(int tag, Bundle extras) {
        super.onPositiveResult(tag, extras);
        // Accepting dialog 105 starts the intent from u0_2.f() and closes this activity.
        if (tag == 105) {
            this.startActivity(u0_2.f());
            this.finish();
        }

    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the file picker's result code and data on to this activity's caller, then
        // finishes.
        if (requestCode == 1012) {
            this.setResult(resultCode, data);
            this.finish();
        }
    }
}
