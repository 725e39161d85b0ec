package net.serverdata.sharesync.ui;

import android.net.Uri;

import app.sync.request.LoginPageRequest;
import app.sync.request.SetupRequest;
import net.evvotec.sync.services.RequestExecutorService;
import results.LoginPageResult;
import results.TaskResult;

import static org.junit.Assert.assertEquals;

/** Signs a user in through the app's own login requests against the server replacement, as LoginActivity does. */
final class Session {
    private Session() {
    }

    static void signIn(String email) throws Exception {
        LoginPageResult page = (LoginPageResult) RequestExecutorService.executeRequest(new LoginPageRequest(email, "en"));
        Uri redirect = Uri.parse(Ui.postForm(page.getUrl(), page.getRequestBody()));
        TaskResult setup = RequestExecutorService.executeRequest(
                SetupRequest.create(email, redirect.getQueryParameter("pod_id"), redirect.getQueryParameter("accesscode"), false));
        assertEquals(String.valueOf(setup), 0, setup.getCode());
    }
}
