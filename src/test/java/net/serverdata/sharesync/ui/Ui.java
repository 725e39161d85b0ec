package net.serverdata.sharesync.ui;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/** What the tests see and do on the screen, and the host's waiting for background work. */
final class Ui {
    private Ui() {
    }

    /** Every window on the screen, the activity's first and dialogs above it. */
    @SuppressWarnings("unchecked")
    static List<View> rootViews() throws ReflectiveOperationException {
        // WorkManagerGlobal's private mViews holds every attached window root. The copy keeps the
        // iteration apart from windows opening or closing.
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
    }

    /** The texts of the visible views of every window, in drawing order. */
    static List<String> texts() throws ReflectiveOperationException {
        List<String> texts = new ArrayList<>();
        for (View root : rootViews()) {
            collect(root, texts, null);
        }
        return texts;
    }

    /** The visible view whose text is {@code text}, in any window. */
    static View withText(String text) throws ReflectiveOperationException {
        List<View> found = new ArrayList<>();
        for (View root : rootViews()) {
            // A null text gives no visitor, so nothing is found and the AssertionError follows.
            collect(root, new ArrayList<>(), text == null ? null : v -> { if (text.contentEquals(v.getText())) found.add(v); });
        }
        if (found.isEmpty()) {
            throw new AssertionError("No view shows \"" + text + "\" among " + texts());
        }
        // The last match lies in the last window, so a dialog's text wins over the same text
        // beneath it.
        return found.get(found.size() - 1);
    }

    /** Taps the list row that shows {@code text}, in any window, once it is there. */
    static void clickRow(String text) throws Exception {
        waitFor(() -> rowOf(text) != null);
        View row = rowOf(text);
        // rowOf only returns direct children of a ListView, so this cast holds.
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // Going through performItemClick with position and id reaches the list's item-click
        // listener, as a real tap does.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * Returns the ancestor of the first matching text that is a direct child of a ListView, or
     * null.
     */
    static View rowOf(String text) throws ReflectiveOperationException {
        List<View> found = new ArrayList<>();
        for (View root : rootViews()) {
            collect(root, new ArrayList<>(), v -> { if (text.contentEquals(v.getText())) found.add(v); });
        }
        for (View view : found) {
            // The climb ends at the window root, whose parent is not a View.
            for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof ListView) {
                    return row;
                }
            }
        }
        return null;
    }

    private interface Visitor {
        void visit(TextView view);
    }

    private static void collect(View view, List<String> texts, Visitor visitor) {
        // A hidden view hides its whole subtree, so nothing below it is collected.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, so a visitor never sees them.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
            if (visitor != null) {
                visitor.visit((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, visitor);
            }
        }
    }

    /** Runs the main looper and the host's pending jobs until {@code done} holds, for at most 20 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked once more after the 20 s have passed; only then does the wait
        // fail.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Jobs run before the looper idles, so results they post to the main thread arrive in
            // the same round.
            JobHost.runPending();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out; the screen shows " + texts());
            }
            // The pause lets the stub server and background threads make progress.
            Thread.sleep(50);
        }
    }

    /** The web view's part of a form post: sends it as a browser would and returns where the page redirects. */
    static String postForm(String url, String body) throws Exception {
        // Redirects are not followed, so the Location header comes back; it is null if the page
        // does not redirect.
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).build();
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(body, MediaType.get("application/x-www-form-urlencoded"))).build();
        try (Response response = client.newCall(request).execute()) {
            return response.header("Location");
        }
    }
}
