// Stand-in: the endpoints of the dictionary's back end (dictionary.example/service/...), of the
// donation server (payment.example/donate/<channel>/order) and of the Bainu SDK server
// (sdk-server.example/web/oauth2/init), working on a Store. Replies are {"ET","EM","M"}; for the
// dictionary and payment M is a JSON string of what the screens parse, for the SDK server an object.
package com.solranor.stubserver;

import com.alibaba.fastjson.JSON;
import com.solranor.stubserver.DicServer.Request;
import com.solranor.stubserver.Store.Donation;
import com.solranor.stubserver.Store.Favorite;
import com.solranor.stubserver.Store.Push;
import com.solranor.stubserver.Store.Translation;
import com.solranor.stubserver.Store.User;
import com.solranor.stubserver.Store.Word;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.ToIntFunction;

public class DicService {

    /** An error reply; ET 20000 tells the app to log in. */
    static class Fail extends RuntimeException {
        final int et;

        Fail(int et, String em) {
            super(em);
            this.et = et;
        }
    }

    private static final String SECRET = "stand-in-secret";

    static String service(Store s, String endpoint, Request r) {
        if (s.minVersion != null && versionCode(r.last("version")) < versionCode(s.minVersion)) {
            return reply(20009, "This version is no longer supported",
                    JSON.toJSONString(map("download_url", apkUrl(s))));
        }
        try {
            Object m = dictionary(s, endpoint, r);
            return m == null ? null : reply(0, "", m instanceof String ? m : JSON.toJSONString(m));
        } catch (Fail f) {
            return reply(f.et, f.getMessage(), "");
        }
    }

    /** "x.y.z" as one comparable number. */
    private static long versionCode(String version) {
        long code = 0;
        for (String part : String.valueOf(version).split("\\.")) {
            code = code * 1000 + (part.matches("\\d+") ? Long.parseLong(part) : 0);
        }
        return code;
    }

    private static String apkUrl(Store s) {
        return DicServer.DIC + "/download/dic-" + s.clientVersion + ".apk";
    }

    private static String reply(int et, String em, Object m) {
        return JSON.toJSONString(map("ET", et, "EM", em, "M", m));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user the bainu_id/password pair names; the first bainu_id is the session's. */
    private static User session(Store s, Request r) {
        String password = r.last("password");
        User u = s.users.get(r.all("bainu_id").isEmpty() ? -1L : Long.parseLong(r.first("bainu_id")));
        return u != null && password != null && password.equals(u.token) ? u : null;
    }

    private static User login(Store s, Request r) {
        User u = session(s, r);
        if (u == null) {
            throw new Fail(20000, "Please log in");
        }
        return u;
    }

    /** Whose list: a second (last) bainu_id names it; else the logged-in user's own. */
    private static long owner(Store s, Request r) {
        List<String> ids = r.all("bainu_id");
        return ids.size() > 1 || (ids.size() == 1 && r.last("password") == null)
                ? Long.parseLong(r.last("bainu_id")) : login(s, r).bainuId;
    }

    private static Word word(Store s, Request r) {
        Word w = s.word((int) r.number("word_id", -1));
        if (w == null) {
            throw new Fail(1, "No such word");
        }
        return w;
    }

    private static Translation translation(Store s, Request r) {
        Translation t = s.translation((int) r.number("trans_id", -1));
        if (t == null) {
            throw new Fail(1, "No such translation");
        }
        return t;
    }

    /** page_no pages (1 when missing or 0); a non-zero offset found in the rows starts after that row. */
    private static <T> Map<String, Object> page(List<T> rows, Request r, ToIntFunction<T> id, Function<T, Object> json) {
        int pageNo = (int) Math.max(1, r.number("page_no", 1));
        long offset = r.number("offset", 0);
        int start = (pageNo - 1) * Store.PAGE_SIZE;
        for (int i = 0; offset > 0 && i < rows.size(); i++) {
            start = id.applyAsInt(rows.get(i)) == offset ? i + 1 : start;
        }
        List<Object> data = new ArrayList<>();
        int end = Math.min(rows.size(), start + Store.PAGE_SIZE);
        for (int i = start; i < end; i++) {
            data.add(json.apply(rows.get(i)));
        }
        return map("data", data, "more", end < rows.size(), "pageNo", pageNo);
    }

    private static Map<String, Object> user(User u) {
        return u == null ? null : map("bainu_id", u.bainuId, "name", u.name, "avatar", u.avatar);
    }

    private static Map<String, Object> account(User u) {
        if (u.token == null) {
            u.token = "token-" + UUID.randomUUID();
        }
        return map("bainu_id", u.bainuId, "password", u.token, "name", u.name, "avatar", u.avatar);
    }

    private static Map<String, Object> translationJson(Store s, Translation t, User viewer) {
        long me = viewer == null ? -1 : viewer.bainuId;
        return map("id", t.id, "word_id", t.wordId, "subject", s.word(t.wordId).subject,
                "trans_content", t.content, "description", t.description, "create_time", t.createTime,
                "vote_count", t.votes.size(), "veto_count", t.vetoes.size(),
                "vote", t.votes.contains(me), "veto", t.vetoes.contains(me),
                "bainu_id", t.bainuId, "user", user(s.users.get(t.bainuId)));
    }

    /** A word; with pageNo > 0 also that page of its translations, best voted first. */
    private static Map<String, Object> wordJson(Store s, Word w, User viewer, int pageNo) {
        List<Translation> list = s.translationsOf(w.id);
        int favorites = 0;
        for (Favorite f : s.favorites) {
            favorites += f.wordId == w.id ? 1 : 0;
        }
        Map<String, Object> json = map("id", w.id, "subject", w.subject, "description", w.description,
                "bainu_id", w.bainuId, "user", user(s.users.get(w.bainuId)), "create_time", w.createTime,
                "search_count", w.searchCount, "favorite_count", favorites, "trans_count", list.size());
        if (pageNo > 0) {
            list.sort(Comparator.comparingInt(Translation::score).reversed());
            json.put("translations", page(list, new Request("page_no=" + pageNo), t -> t.id,
                    t -> translationJson(s, t, viewer)));
        }
        return json;
    }

    private static Map<String, Object> found(Store s, Word w, User viewer, int pageNo) {
        return map("t", 0, "word", wordJson(s, w, viewer, pageNo));
    }

    private static Map<String, Object> mine(Store s, User u) {
        int publish = 0, translations = 0, favorites = 0;
        for (Word w : s.words) {
            publish += w.bainuId == u.bainuId ? 1 : 0;
        }
        for (Translation t : s.translations) {
            translations += t.bainuId == u.bainuId ? 1 : 0;
        }
        for (Favorite f : s.favorites) {
            favorites += f.bainuId == u.bainuId ? 1 : 0;
        }
        return map("bainu_id", u.bainuId, "name", u.name, "avatar", u.avatar, "profile", u.profile,
                "score", s.score(u.bainuId), "publish", publish, "translations", translations, "favorites", favorites);
    }

    private static Map<String, Object> donation(Store s, Donation d) {
        return map("id", d.id, "price", d.price, "user", user(s.users.get(d.bainuId)));
    }

    /** M of one dictionary endpoint (a map, or "" when the app reads nothing), null for an unknown one. */
    private static Object dictionary(Store s, String endpoint, Request r) {
        User viewer = session(s, r);
        if (s.emptyReplies.contains(endpoint)) {
            return "";
        }
        List<Word> words = new ArrayList<>(s.words);
        words.sort(Comparator.comparingInt((Word w) -> w.id).reversed());
        switch (endpoint) {
            case "search/s": {
                String prefix = String.valueOf(r.last("word")).trim();
                List<Object> found = new ArrayList<>();
                for (Word w : s.words) {
                    if (!prefix.isEmpty() && w.subject.startsWith(prefix) && found.size() < Store.PAGE_SIZE) {
                        found.add(map("id", w.id, "subject", w.subject));
                    }
                }
                return found.isEmpty() ? map("t", 1) : map("t", 0, "words", found);
            }
            case "search/q": {
                Word w = s.wordBySubject(String.valueOf(r.first("word")).trim());
                if (w == null) {
                    return map("t", 1);
                }
                if ("true".equals(r.last("search"))) {
                    w.searchCount++;
                }
                return found(s, w, viewer, (int) Math.max(1, r.number("page_no", 1)));
            }
            case "search/timeline":
                return page(words, r, w -> w.id, w -> wordJson(s, w, viewer, 0));
            case "index/hot":
                words.sort(Comparator.comparingInt((Word w) -> w.searchCount)
                        .thenComparingInt(w -> s.translationsOf(w.id).size()).reversed());
                return page(words, r, w -> w.id, w -> wordJson(s, w, viewer, 0));
            case "index/untrans":
                words.removeIf(w -> !s.translationsOf(w.id).isEmpty());
                return page(words, r, w -> w.id, w -> wordJson(s, w, viewer, 0));
            case "index/published": {
                long owner = owner(s, r);
                words.removeIf(w -> w.bainuId != owner);
                return page(words, r, w -> w.id, w -> wordJson(s, w, viewer, 0));
            }
            case "index/translated": {
                long owner = owner(s, r);
                List<Translation> list = new ArrayList<>(s.translations);
                list.removeIf(t -> t.bainuId != owner);
                list.sort(Comparator.comparingInt((Translation t) -> t.id).reversed());
                return page(list, r, t -> t.id, t -> translationJson(s, t, viewer));
            }
            case "index/score_rank": {
                List<User> users = new ArrayList<>(s.users.values());
                users.sort(Comparator.comparingInt((User u) -> -s.score(u.bainuId)).thenComparingLong(u -> u.bainuId));
                return page(users, r, u -> (int) u.bainuId, u -> map("bainu_id", u.bainuId, "name", u.name,
                        "avatar", u.avatar, "score", s.score(u.bainuId)));
            }
            case "index/detail": {
                User u = s.users.get(r.number("user_id", -1));
                if (u == null) {
                    throw new Fail(1, "No such user");
                }
                return mine(s, u);
            }
            case "index/report_options": {
                Map<String, Object> options = new LinkedHashMap<>();
                s.reportOptions.forEach((id, text) -> options.put(String.valueOf(id), text));
                return map("options", options);
            }
            case "index/cycle_ad": {
                List<Object> ads = new ArrayList<>();
                for (String[] ad : s.ads) {
                    ads.add(map("image_url", ad[0], "url", ad[1]));
                }
                return map("ad", ads);
            }
            case "index/launch_ad":
                return map("image_url", DicServer.DIC + "/img/launch-" + r.number("width", 0) + "x"
                        + r.number("height", 0) + ".png", "url", DicServer.DIC + "/help.html");
            case "index/version":
                return map("client_version", s.clientVersion, "description", s.versionDescription,
                        "download", apkUrl(s));
            case "oauth2/authorization": {
                Long id = s.authCodes.remove(String.valueOf(r.last("code")));
                if (id == null) {
                    throw new Fail(1, "Unknown authorization code");
                }
                return account(s.users.get(id));
            }
            case "oauth2/login":
                for (User u : s.users.values()) {
                    if (u.phone != null && u.phone.equals(r.last("phone")) && u.pwdHash.equals(r.last("password"))) {
                        return account(u);
                    }
                }
                throw new Fail(1, "Wrong phone number or password");
            case "oauth2/connect":
                return account(login(s, r));
            case "oauth2/logout":
                login(s, r).token = null;
                return "";
            case "donate/mine": {
                User me = login(s, r);
                Donation d = s.donationOf(me.bainuId);
                return d != null ? donation(s, d) : map("id", 0, "price", 0, "user", user(me));
            }
            case "donate/select": {
                List<Donation> list = new ArrayList<>(s.donations);
                list.sort(Comparator.comparingInt((Donation d) -> -d.price).thenComparingInt(d -> d.id));
                return page(list, r, d -> d.id, d -> donation(s, d));
            }
            default:
                return endpoint.startsWith("user/") ? userEndpoint(s, endpoint, r, login(s, r)) : null;
        }
    }

    /** The user/... endpoints, all for a logged-in user. */
    private static Object userEndpoint(Store s, String endpoint, Request r, User me) {
        switch (endpoint) {
            case "user/add": {
                String subject = String.valueOf(r.first("subject")).trim();
                if (subject.isEmpty()) {
                    return map("t", 2, "m", "Empty word");
                }
                Word w = s.wordBySubject(subject);
                return found(s, w != null ? w : s.addWord(subject, String.valueOf(r.last("description")), me.bainuId), me, 1);
            }
            case "user/translate": {
                Word w = word(s, r);
                String content = String.valueOf(r.first("trans_content")).trim();
                if (content.isEmpty()) {
                    throw new Fail(1, "Empty translation");
                }
                s.notifyTranslation(w, s.addTranslation(w.id, content, String.valueOf(r.last("description")), me.bainuId));
                return found(s, w, me, 1);
            }
            case "user/update_trans_desc": {
                Translation t = translation(s, r);
                if (t.bainuId != me.bainuId) {
                    throw new Fail(1, "Not your translation");
                }
                t.description = String.valueOf(r.last("description"));
                return "";
            }
            case "user/vote":
            case "user/veto": {
                Translation t = translation(s, r);
                boolean vote = endpoint.equals("user/vote");
                if (!(vote ? t.votes : t.vetoes).remove(me.bainuId)) {
                    (vote ? t.votes : t.vetoes).add(me.bainuId);
                    (vote ? t.vetoes : t.votes).remove(me.bainuId);
                }
                return "";
            }
            case "user/report_word":
            case "user/report_trans": {
                Store.Report report = new Store.Report();
                report.wordId = word(s, r).id;
                report.transId = endpoint.equals("user/report_trans") ? translation(s, r).id : -1;
                report.option = (int) r.number("option", -1);
                if (!s.reportOptions.containsKey(report.option)) {
                    throw new Fail(1, "Choose a reason");
                }
                report.id = s.reports.size() + 1;
                report.bainuId = me.bainuId;
                report.description = String.valueOf(r.last("description"));
                s.reports.add(report);
                return "";
            }
            case "user/add_favorite":
                s.addFavorite(me.bainuId, word(s, r).id);
                return "";
            case "user/favorite": {
                List<Favorite> list = new ArrayList<>(s.favorites);
                list.removeIf(f -> f.bainuId != me.bainuId);
                list.sort(Comparator.comparingInt((Favorite f) -> f.id).reversed());
                return page(list, r, f -> f.id, f -> {
                    Map<String, Object> json = wordJson(s, s.word(f.wordId), me, 0);
                    json.put("favorite_id", f.id);
                    return json;
                });
            }
            case "user/del_favorite":
                if (!s.favorites.removeIf(f -> f.id == r.number("favorite_id", -1) && f.bainuId == me.bainuId)) {
                    throw new Fail(1, "No such favourite");
                }
                return "";
            case "user/del_word": {
                Word w = word(s, r);
                if (w.bainuId != me.bainuId) {
                    throw new Fail(1, "Not your word");
                }
                s.words.remove(w);
                s.translations.removeIf(t -> t.wordId == w.id);
                s.favorites.removeIf(f -> f.wordId == w.id);
                return "";
            }
            case "user/message": {
                List<Push> list = new ArrayList<>();
                for (Push p : s.pushes) {
                    if (p.bainuId == me.bainuId && !p.delivered) {
                        list.add(0, p);
                    }
                }
                List<Object> data = new ArrayList<>();
                for (Push p : list.subList(0, Math.min(20, list.size()))) {
                    p.delivered = true;
                    data.add(map("id", p.id, "push_id", p.id, "subject", p.subject,
                            "trans_content", p.transContent, "create_time", p.createTime));
                }
                return map("data", data, "more", list.size() > 20);
            }
            case "user/settings":
                me.pushFavorite = Boolean.parseBoolean(r.last("favorite"));
                me.pushPublish = Boolean.parseBoolean(r.last("publish"));
                return "";
            case "user/profile":
                me.profile = String.valueOf(r.first("profile"));
                return "";
            case "user/mine": {
                Map<String, Object> mine = mine(s, me);
                mine.put("settings", map("favorite", me.pushFavorite, "publish", me.pushPublish));
                return mine;
            }
            case "user/score_detail": {
                List<Object[]> rows = new ArrayList<>();    // {id, subject, trans_content, score}
                for (Word w : s.words) {
                    if (w.bainuId == me.bainuId) {
                        rows.add(new Object[]{w.id, w.subject, "", 1});
                    }
                }
                for (Translation t : s.translations) {
                    if (t.bainuId == me.bainuId) {
                        rows.add(new Object[]{t.id, s.word(t.wordId).subject, t.content, t.score()});
                    }
                }
                rows.sort(Comparator.comparingInt((Object[] row) -> (Integer) row[0]).reversed());
                return page(rows, r, row -> (Integer) row[0],
                        row -> map("id", row[0], "subject", row[1], "trans_content", row[2], "score", row[3]));
            }
            default:
                return null;
        }
    }

    /** A donation order; the fields each pay SDK is handed. Orders stay unpaid. */
    static String order(Store s, String channel, Request r) {
        User u = s.users.get(r.number("open_id", -1));
        int price = (int) r.number("price", 0);
        if (u == null || price < 1 || price > 500 || !channel.matches("alipay|wechat|tcl")) {
            return reply(1, "Invalid order", "");
        }
        Store.Order o = s.addOrder(channel, u.bainuId, price);
        Map<String, Object> m;
        if (channel.equals("alipay")) {
            String data = "partner=\"2088000000000000\"&out_trade_no=\"" + o.id + "\"&subject=\"Donation\"&total_fee=\"" + price + "\"";
            m = map("data", data, "sign", Base64.getEncoder().encodeToString(md5(data + SECRET).getBytes(StandardCharsets.UTF_8)));
        } else if (channel.equals("wechat")) {
            m = map("appid", "wx-dic", "noncestr", md5(String.valueOf(o.id)).substring(0, 16), "package", "Sign=WXPay",
                    "partnerid", "1900000000", "prepayid", "wx-prepay-" + o.id, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, Object> e : m.entrySet()) {
                signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            m.put("sign", md5(signed + "key=" + SECRET).toUpperCase());
        } else {
            m = map("tn", String.format("%021d", o.id), "test", true);
        }
        return reply(0, "", JSON.toJSONString(m));
    }

    /** The Bainu SDK's registration: a known app id gets its name and the Bainu download URL. */
    static String init(Store s, Request r) {
        String name = s.bainuApps.get(String.valueOf(r.last("app_id")));
        if (name == null) {
            return reply(1, "Unknown app_id", "");
        }
        return reply(0, "", map("name", name, "bainu_download_url", DicServer.SDK + "/download/bainu.apk"));
    }
}
