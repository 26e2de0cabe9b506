/*
 * Builds the xUtils request parameters for each call to the dictionary service, along with a few
 * plain page URLs. Most factories go through buildRequest. It joins the path to a fixed service
 * base and adds at most one caller-supplied pair. It then adds the current account's credentials
 * when one exists, plus a device marker and the app version name, and each factory adds its own
 * extra fields after that. searchQueryRequest with search set also rewrites the local History
 * table, so a searched word is stored as a single fresh row. orderRequest is the one request built
 * outside buildRequest: it targets a separate payment host and carries no account or version
 * fields.
 */
package com.solranor.dic.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;

import com.solranor.dic.account.AccountDao;
import com.solranor.dic.account.DbConfig;
import com.solranor.dic.bean.Account;
import com.solranor.dic.bean.History;
import com.solranor.dic.utils.StringUtils;
import com.solranor.dic.utils.VersionUtils;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 请求构造
 */
public class ApiRequests {
    /**
     * Shared by every factory and read each time a request is built, so the credentials reflect
     * whichever account is current when the params are created, not when they are sent.
     */
    public static final AccountDao accountManager = new AccountDao();

    /**
     * Takes a single optional key/value pair: a null or empty key skips it, which is how
     * createRequest asks for no extra field. Parameters are added in a fixed order: the caller's
     * pair, then the account fields, then device and version. The context argument is not read
     * here.
     */
    private static RequestParams buildRequest(Context context, String path, String key, String value) {
        RequestParams params = new RequestParams("http://dictionary.example/service/" + path);

        Account account = accountManager.getCurrentAccount();
        if (!TextUtils.isEmpty(key)) {
            params.addParameter(key, value);
        }
        // Without a current account the request goes out with no identity fields at all, so the
        // server sees an anonymous call.
        if (account != null) {
            params.addParameter("bainu_id", account.getBainu_id());
            // A null or empty stored password is sent as an empty string, so any request with an
            // account always carries both fields.
            params.addParameter("password", StringUtils.defaultIfEmpty(account.getPassword(), ""));
        }
        // This builder always sends the value 1, while orderRequest sends 2 for the same field.
        params.addParameter("device", "1");
        params.addParameter("version", VersionUtils.getAppVersionName());
        return params;
    }

    private static RequestParams createRequest(Context context, String path) {
        return buildRequest(context, path, null, null);
    }

    public static RequestParams searchRequest(Context context, String word) {
        return buildRequest(context, "search/s", "word", word);
    }

    /**
     * Sends page_no with every call. When search is true it also sends the stored device token and
     * a search flag, and records the word in local history as a side effect.
     */
    public static RequestParams searchQueryRequest(Context context, String word, int page_no, boolean search) {
        RequestParams params = buildRequest(context, "search/q", "word", word);
        params.addParameter("page_no", page_no);
        if (search) {
            SharedPreferences pf = context.getSharedPreferences("Net_interface_Share", Context.MODE_PRIVATE);
            // Falls back to the string 0 when no DeviceUUID has been saved in these preferences
            // yet.
            String uuid = pf.getString("DeviceUUID", "0");
            params.addParameter("token", uuid);
            params.addParameter("search", true);
            try {
                DbManager db = x.getDb(DbConfig.daoConfig);
                // Any existing row with the same subject is deleted before a new one is saved.
                // Searching the same word twice therefore leaves one row, re-created as a new
                // entry rather than a duplicate.
                History old = db.selector(History.class).where("subject", "=", word).findFirst();
                if (old != null) {
                    db.delete(old);
                }
                History cache = new History();
                cache.setSubject(word);
                db.saveOrUpdate(cache);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    public static RequestParams searchPagedRequest(Context context, String word, int page_no) {
        // Used for later pages: it skips the token, the search flag and the history write.
        return searchQueryRequest(context, word, page_no, false);
    }

    public static RequestParams timelineRequest(Context context, int offset) {
        RequestParams params = createRequest(context, "search/timeline");
        // An offset of -1 means the field is left out entirely rather than sent as -1.
        if (offset != -1) {
            params.addParameter("offset", offset);
        }
        return params;
    }

    public static RequestParams addWordRequest(Context context, String subject, String description) {
        RequestParams params = buildRequest(context, "user/add", "subject", subject);
        params.addParameter("description", StringUtils.defaultIfEmpty(description, ""));
        return params;
    }

    public static RequestParams messageRequest(Context context, int offset) {
        // Numeric values passed through the single key slot are converted to strings first,
        // because buildRequest only accepts string values.
        return buildRequest(context, "user/message", "offset", String.valueOf(offset));
    }

    public static RequestParams settingsRequest(Context context, boolean favorite, boolean publish) {
        RequestParams params = createRequest(context, "user/settings");
        params.addParameter("favorite", favorite);
        params.addParameter("publish", publish);
        return params;
    }

    public static RequestParams translateRequest(Context context, String trans_content, String word_id, String description) {
        RequestParams params = buildRequest(context, "user/translate", "trans_content", trans_content);
        params.addParameter("word_id", word_id);
        params.addParameter("description", description);
        return params;
    }

    public static RequestParams updateTransDescRequest(Context context, long trans_id, String description) {
        // The id goes through the key slot and description is added afterwards. Unlike
        // addWordRequest, a null description is passed on unchanged here.
        RequestParams params = buildRequest(context, "user/update_trans_desc", "trans_id", String.valueOf(trans_id));
        params.addParameter("description", description);
        return params;
    }

    public static RequestParams voteRequest(Context context, String trans_id, String word_id) {
        RequestParams params = createRequest(context, "user/vote");
        params.addParameter("trans_id", trans_id);
        params.addParameter("word_id", word_id);
        return params;
    }

    public static RequestParams vetoRequest(Context context, String trans_id, String word_id) {
        RequestParams params = createRequest(context, "user/veto");
        params.addParameter("trans_id", trans_id);
        params.addParameter("word_id", word_id);
        return params;
    }

    public static RequestParams reportOptionsRequest(Context context) {
        return createRequest(context, "index/report_options");
    }

    public static RequestParams reportWordRequest(Context context, String word_id, String description, int option) {
        RequestParams params = createRequest(context, "user/report_word");
        params.addParameter("word_id", word_id);
        params.addParameter("description", description);
        params.addParameter("option", option);
        return params;
    }


    public static RequestParams reportTransRequest(Context context, String word_id, String trans_id, String description, int option) {
        RequestParams params = createRequest(context, "user/report_trans");
        params.addParameter("word_id", word_id);
        params.addParameter("trans_id", trans_id);
        params.addParameter("description", description);
        params.addParameter("option", option);
        return params;
    }

    public static RequestParams addFavoriteRequest(Context context, int word_id) {
        RequestParams params = createRequest(context, "user/add_favorite");
        params.addParameter("word_id", word_id);
        return params;
    }

    public static RequestParams favoriteListRequest(Context context) {
        return createRequest(context, "user/favorite");
    }

    public static RequestParams deleteFavoriteRequest(Context context, int word_id, int favorite_id) {
        RequestParams params = buildRequest(context, "user/del_favorite", "favorite_id", String.valueOf(favorite_id));
        params.addParameter("word_id", word_id);
        return params;
    }

    public static RequestParams deleteWordRequest(Context context, int word_id) {
        RequestParams params = buildRequest(context, "user/del_word", "word_id", String.valueOf(word_id));
        return params;
    }

    public static RequestParams publishedRequest(Context context) {
        return createRequest(context, "index/published");
    }

    public static RequestParams publishedByUserRequest(Context context, long bainu_id) {
        // Uses the same path as publishedRequest and adds an explicit bainu_id for the user being
        // looked up.
        RequestParams params = createRequest(context, "index/published");
        params.addParameter("bainu_id", String.valueOf(bainu_id));
        return params;
    }

    public static RequestParams translatedRequest(Context context, int page_no) {
        return buildRequest(context, "index/translated", "page_no", String.valueOf(page_no));
    }

    public static RequestParams translatedByUserRequest(Context context, long bainu_id, int page_no) {
        // Shares its path with translatedRequest; page_no goes through the key slot and the
        // looked-up user's bainu_id is added after it.
        RequestParams params = buildRequest(context, "index/translated", "page_no", String.valueOf(page_no));
        params.addParameter("bainu_id", String.valueOf(bainu_id));
        return params;
    }

    public static RequestParams myWordsRequest(Context context) {
        return createRequest(context, "user/mine");
    }

    public static RequestParams scoreDetailRequest(Context context, int page_no) {
        return buildRequest(context, "user/score_detail", "page_no", String.valueOf(page_no));
    }

    public static RequestParams profileRequest(Context context, String profile) {
        // A null or empty profile is sent as an empty string, so the field is always present.
        return buildRequest(context, "user/profile", "profile", StringUtils.defaultIfEmpty(profile, ""));
    }

    public static RequestParams cycleAdRequest(Context context) {
        return createRequest(context, "index/cycle_ad");
    }

    public static RequestParams scoreRankRequest(Context context, int page_no, String order) {
        RequestParams params = buildRequest(context, "index/score_rank", "page_no", String.valueOf(page_no));
        // The order field is sent only when it is non-empty; otherwise the server receives no
        // ordering hint.
        if (!TextUtils.isEmpty(order)) {
            params.addParameter("order", order);
        }
        return params;
    }

    public static RequestParams hotRequest(Context context) {
        return createRequest(context, "index/hot");
    }

    public static RequestParams untransRequest(Context context) {
        return createRequest(context, "index/untrans");
    }

    public static RequestParams versionRequest(Context context) {
        return createRequest(context, "index/version");
    }

    public static RequestParams launchAdRequest(Context context) {
        RequestParams params = createRequest(context, "index/launch_ad");
        // Reads the display size through the application context from x.app() rather than the
        // passed context, and sends its width and height in pixels.
        WindowManager wm = (WindowManager) x.app().getSystemService(Context.WINDOW_SERVICE);
        Rect size = new Rect();
        wm.getDefaultDisplay().getRectSize(size);
        params.addParameter("width", size.width());
        params.addParameter("height", size.height());
        return params;
    }

    public static RequestParams authorizationRequest(Context context, String app_id, String code) {
        RequestParams params = createRequest(context, "oauth2/authorization");
        params.addParameter("app_id", app_id);
        params.addParameter("code", code);
        return params;
    }

    public static RequestParams connectRequest(Context context) {
        return createRequest(context, "oauth2/connect");
    }

    public static RequestParams logoutRequest(Context context) {
        return createRequest(context, "oauth2/logout");
    }

    public static String shareUrl(int word_id) {
        // Builds a static page address from the numeric id; for example, word_id 42 gives
        // share/42.html under the site root.
        return "http://dictionary.example/share/" + String.valueOf(word_id) + ".html";
    }

    public static String helpUrl() {
        return "http://dictionary.example/help.html";
    }

    public static String donateUrl() {
        return "http://dictionary.example/help/donate";
    }

    public static String wikiUrl(String word) {
        // Uri.encode percent-escapes the word so it can sit inside the query. For example, "a b"
        // becomes a%20b, and non-ASCII letters become UTF-8 escapes.
        return "http://dictionary.example/" + String.format("wiki?word=%s", Uri.encode(word));
    }

    public static RequestParams detailRequest(Context context, long user_id) {
        return buildRequest(context, "index/detail", "user_id", String.valueOf(user_id));
    }

    /************************ donate ************************/
    public static RequestParams orderRequest(Context context, String appid, String openid, int total_fee) {
        // The app id is placed in the path. total_fee is sent as a decimal string under the name
        // price, and an empty open_id is sent when openid is null or empty.
        RequestParams params = new RequestParams("http://payment.example/donate/" + appid + "/order");
        params.addParameter("open_id", StringUtils.defaultIfEmpty(openid, ""));
        params.addParameter("price", String.valueOf(total_fee));
        params.addParameter("device", "2");
        return params;
    }

    public static RequestParams donateMineRequest(Context context) {
        return createRequest(context, "donate/mine");
    }

    public static RequestParams donateSelectRequest(Context context) {
        return createRequest(context, "donate/select");
    }

    public static RequestParams donateSelectPagedRequest(Context context, int offset) {
        // The paged form sends offset through the key slot, while donateSelectRequest sends no
        // offset at all.
        return buildRequest(context, "donate/select", "offset", String.valueOf(offset));
    }
}
