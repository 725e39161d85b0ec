/*
 * Searches users and groups page by page, 50 per page, sorted by display name ascending, and turns
 * one page of the response into a ContactsResult. The query can also ask the server to include
 * explicit permissions for a given item. parseSuccess parses each returned item with ContactParser
 * and works out from the server's total count whether more pages follow.
 */
package app.sync.request;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import parse.ContactParser;
import okhttp3.Request;
import okhttp3.Response;
import net.evvotec.sync.restclient.RestClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import utils.ResponseUtils;
import results.ContactsResult;
import results.TaskResult;
import storage.model.SharedUser;

public final class SearchContactsTask extends ApiRequest
{
    private final String token;
    private final String includePermissionsFor;
    private final String searchString;
    /**
     * One-based page index, matching the offset arithmetic in parseSuccess.
     */
    private final int pageNumber;

    public SearchContactsTask(final String auth, final String permissionsFor, final String search, final int resultsPage)
    {
        token = auth;
        includePermissionsFor = permissionsFor;
        searchString = search;
        pageNumber = resultsPage;
    }

    @Override
    public final int getResultCode()
    {
        return 47;
    }
    @Override
    public final TaskResult execute()
    {
        final Map<String, String> params = new HashMap<>();
        params.put("sort_by", "display_name");
        params.put("sort_type", "asc");
        params.put("type", "regular_user,group");
        params.put("page_size", String.valueOf(50));
        params.put("page_number", String.valueOf(pageNumber));
        // A null search becomes an empty search_string rather than being left out.
        params.put("search_string", searchString == null ? "" : RestClient.normalizeEncoding(searchString));
        // Only sent when non-empty, so null and "" both omit the parameter.
        if (!TextUtils.isEmpty(includePermissionsFor)) params.put("include_explicit_permissions_for", RestClient.normalizeEncoding(includePermissionsFor));

        final Request.Builder request = newHttpRequest(RestClient.buildShareUri("/contact/*", RestClient.toQueryString(params)).toString());
        request.method("GET", null);
        RestClient.addCommonHeaders(request);
        RestClient.addAuthHeader(request, token);
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        return send(request.build());
    }

    @Override
    protected final TaskResult parseSuccess(final Response response) throws IOException, JSONException
    {
        if (response.body() == null) return new TaskResult(7);
        final String json = ResponseUtils.readBody(response);
        if (json.length() == 0) return new TaskResult(7);

        // The body is wrapped under a Result key and read back out, so the payload must itself be
        // a JSON object or getJSONObject throws JSONException.
        final JSONObject jo = new JSONObject("{Result:" + json + "}");
        final List<SharedUser> contacts = new ArrayList<>();
        // Parse json
        final JSONObject res = jo.getJSONObject("Result");

        final int totalCount = res.optInt("total_item_count", 0);
        final JSONArray items = res.optJSONArray("items");
        int pageCount = 0;
        if (items != null)
        {
            final int len = items.length();
            // pageCount is the raw item count, including entries that ContactParser rejects, so
            // skipped entries do not shrink the offset.
            pageCount = len;
            for (int i = 0; i < len; i++)
            {
                final SharedUser contact = ContactParser.parseContact(items.getJSONObject(i));
                if (contact != null) contacts.add(contact);
            }
        }
        final ContactsResult result = new ContactsResult(searchString, pageNumber, contacts);
        // More pages exist when the total exceeds the items seen up to this page. With 120 in
        // total, page 2 holding 50 gives 120 > 50 + 50, which is true, while page 3 holding 20
        // gives 120 > 20 + 100, which is false. The 50 must match page_size.
        result.setHasMore(totalCount > pageCount + (pageNumber - 1) * 50);
        return result;
    }
}
