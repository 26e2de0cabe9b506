// Stand-in: the in-memory data of the dictionary's back end, the donation server and the Bainu
// accounts, for DicServer. Seeded in code by the constructor; DicServer.reset() makes a new one.
package com.solranor.stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {

    /** The seeded user: logs in through the Bainu stand-in, or by phone and password. */
    public static final long USER_ID = 10001;
    public static final String USER_TOKEN = "token-10001";
    public static final String USER_PHONE = "13800000000";
    public static final String USER_PASSWORD = "secret";
    /** The app id DicApplication registers with the Bainu SDK server. */
    public static final String BAINU_APP_ID = "YOUR_BAINU_APP_ID";
    public static final int PAGE_SIZE = 10;

    public static class User {
        public long bainuId;
        public String name, avatar, profile = "", token, phone, pwdHash;
        public boolean pushFavorite = true, pushPublish = true;
    }

    public static class Word {
        public int id;
        public String subject, description;
        public long bainuId;    // publisher, 0 = official
        public long createTime;
        public int searchCount;
    }

    public static class Translation {
        public int id, wordId;
        public String content, description;
        public long bainuId;    // author, 0 = official
        public long createTime;
        public final Set<Long> votes = new HashSet<>(), vetoes = new HashSet<>();

        public int score() {
            return 1 + votes.size() - vetoes.size();
        }
    }

    public static class Favorite {
        public int id, wordId;
        public long bainuId;
    }

    public static class Report {
        public int id, wordId, transId, option;   // transId -1: a report on the word
        public long bainuId;
        public String description;
    }

    public static class Push {
        public int id;
        public long bainuId;
        public String subject, transContent;
        public long createTime;
        public boolean delivered;
    }

    public static class Donation {
        public int id, price;
        public long bainuId;
    }

    public static class Order {
        public int id, price;
        public long bainuId;
        public String channel;
        public boolean paid;
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final List<Word> words = new ArrayList<>();
    public final List<Translation> translations = new ArrayList<>();
    public final List<Favorite> favorites = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final List<Push> pushes = new ArrayList<>();
    public final List<Donation> donations = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    /** Only a test fills this: endpoints answered ET 0 with an empty M, as a server that sends nothing back. */
    public final Set<String> emptyReplies = new HashSet<>();
    public final Map<String, Long> authCodes = new LinkedHashMap<>();
    public final Map<String, String> bainuApps = new LinkedHashMap<>();
    public final Map<Integer, String> reportOptions = new LinkedHashMap<>();
    public final List<String[]> ads = new ArrayList<>();    // {image_url, url}
    public String clientVersion = "1.1.0";
    public String versionDescription = "Faster search and a new keyboard";
    /** Set: every dictionary request from an older app version is answered ET 20009 (forced update). */
    public String minVersion;

    private int nextId = 1;
    private boolean seeding = true;
    private long clock = System.currentTimeMillis() - 100L * 3600_000L;

    public Store() {
        String[] names = {"Bayar", "Altan", "Batu", "Chinua", "Dagun", "Erdeni", "Gerel",
                "Khulan", "Monkh", "Naran", "Oyun", "Sarnai", "Temur"};
        for (int i = 0; i < names.length; i++) {
            User u = new User();
            u.bainuId = USER_ID + i;
            u.name = names[i];
            u.avatar = DicServer.DIC + "/img/avatar-" + u.bainuId + ".png";
            u.token = "token-" + u.bainuId;
            users.put(u.bainuId, u);
        }
        User me = users.get(USER_ID);
        me.phone = USER_PHONE;
        me.pwdHash = DicService.md5(USER_PASSWORD);
        me.profile = "Translator from Hohhot";
        bainuApps.put(BAINU_APP_ID, "Dic");

        // mongol, mori (horse), nom (book), usu (water), gal (fire), ger (home), tngri (sky), naran (sun)
        Word mongol = addWord("\u182E\u1823\u1829\u182D\u1823\u182F", "The Mongols and their land", USER_ID);
        for (int i = 1; i <= 12; i++) {
            addTranslation(mongol.id, i == 1 ? "Mongol" : "Mongol, sense " + i, "", USER_ID + i);
        }
        translations.get(0).votes.add(USER_ID);
        translations.get(1).vetoes.add(USER_ID);
        Word mori = addWord("\u182E\u1823\u1837\u1822", "", USER_ID);
        addTranslation(mori.id, "horse", "", USER_ID);
        Translation steed = addTranslation(mori.id, "steed", "poetic", 0);
        Word nom = addWord("\u1828\u1823\u182E", "", 0);
        addTranslation(nom.id, "book", "", 0);
        addTranslation(addWord("\u1824\u1830\u1824", "", USER_ID + 1).id, "water", "", USER_ID + 2);
        addTranslation(addWord("\u182D\u1820\u182F", "", USER_ID + 2).id, "fire", "", 0);
        addTranslation(addWord("\u182D\u1821\u1837", "", 0).id, "home, yurt", "", USER_ID + 3);
        addTranslation(addWord("\u1832\u1821\u1829\u182D\u1821\u1837\u1822", "", 0).id, "sky", "", USER_ID + 4);
        addTranslation(addWord("\u1828\u1820\u1837\u1820\u1828", "", USER_ID + 5).id, "sun", "", 0);
        // untranslated words (uge = word), enough to page
        for (int i = 1; i <= 16; i++) {
            addWord("\u1826\u182D\u1821" + i, "", i <= 11 ? USER_ID : USER_ID + 6);
        }
        addFavorite(USER_ID, mori.id);
        addFavorite(USER_ID, nom.id);
        notifyTranslation(mongol, translations.get(2));
        notifyTranslation(mori, steed);
        for (long id = USER_ID + 1; id <= USER_ID + 12; id++) {
            Donation d = new Donation();
            d.id = nextId++;
            d.bainuId = id;
            d.price = (int) (id - USER_ID) * 5;
            donations.add(d);
        }
        String[] options = {"Wrong translation", "Offensive", "Spam", "Other"};
        for (int i = 0; i < options.length; i++) {
            reportOptions.put(i + 1, options[i]);
        }
        ads.add(new String[]{DicServer.DIC + "/img/ad-1.png", DicServer.DIC + "/help.html"});
        ads.add(new String[]{DicServer.DIC + "/img/ad-2.png", DicServer.DIC + "/help/donate"});
        ads.add(new String[]{DicServer.DIC + "/img/ad-3.png", ""});
        seeding = false;
    }

    /** Seeded rows lie a minute apart in the past; later ones get the time they are made. */
    private long now() {
        clock = seeding ? clock + 60_000 : Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    public Word addWord(String subject, String description, long publisher) {
        Word w = new Word();
        w.id = nextId++;
        w.subject = subject;
        w.description = description;
        w.bainuId = publisher;
        w.createTime = now();
        words.add(w);
        return w;
    }

    public Translation addTranslation(int wordId, String content, String description, long author) {
        Translation t = new Translation();
        t.id = nextId++;
        t.wordId = wordId;
        t.content = content;
        t.description = description;
        t.bainuId = author;
        t.createTime = now();
        translations.add(t);
        return t;
    }

    public Favorite addFavorite(long bainuId, int wordId) {
        Favorite f = first(favorites, x -> x.bainuId == bainuId && x.wordId == wordId);
        if (f != null) {
            return f;
        }
        f = new Favorite();
        f.id = nextId++;
        f.bainuId = bainuId;
        f.wordId = wordId;
        favorites.add(f);
        return f;
    }

    /** A new translation is pushed to the word's publisher and to those who keep it as a favourite. */
    public void notifyTranslation(Word word, Translation t) {
        Set<Long> to = new HashSet<>();
        User publisher = users.get(word.bainuId);
        if (publisher != null && publisher.pushPublish) {
            to.add(publisher.bainuId);
        }
        for (Favorite f : favorites) {
            if (f.wordId == word.id && users.get(f.bainuId).pushFavorite) {
                to.add(f.bainuId);
            }
        }
        to.remove(t.bainuId);
        for (long id : to) {
            Push p = new Push();
            p.id = nextId++;
            p.bainuId = id;
            p.subject = word.subject;
            p.transContent = t.content;
            p.createTime = t.createTime;
            pushes.add(p);
        }
    }

    public Order addOrder(String channel, long bainuId, int price) {
        Order o = new Order();
        o.id = nextId++;
        o.channel = channel;
        o.bainuId = bainuId;
        o.price = price;
        orders.add(o);
        return o;
    }

    /** Only a test calls this: the pay stand-ins answer unpaid and the server never marks an order paid. */
    public synchronized void markPaid(int orderId) {
        for (Order o : orders) {
            if (o.id == orderId && !o.paid) {
                o.paid = true;
                Donation d = donationOf(o.bainuId);
                if (d == null) {
                    d = new Donation();
                    d.id = nextId++;
                    d.bainuId = o.bainuId;
                    donations.add(d);
                }
                d.price += o.price;
            }
        }
    }

    /** The Bainu app stand-in hands this code to the app; oauth2/authorization takes it once. */
    public synchronized String issueAuthCode(long bainuId) {
        String code = "code-" + UUID.randomUUID();
        authCodes.put(code, bainuId);
        return code;
    }

    /** The first item of the list that passes the test, or null. */
    private static <T> T first(List<T> list, Predicate<T> test) {
        for (T item : list) {
            if (test.test(item)) {
                return item;
            }
        }
        return null;
    }

    public Word word(int id) {
        return first(words, w -> w.id == id);
    }

    public Word wordBySubject(String subject) {
        return first(words, w -> w.subject.equals(subject));
    }

    public Translation translation(int id) {
        return first(translations, t -> t.id == id);
    }

    public List<Translation> translationsOf(int wordId) {
        List<Translation> list = new ArrayList<>();
        for (Translation t : translations) {
            if (t.wordId == wordId) {
                list.add(t);
            }
        }
        return list;
    }

    public Donation donationOf(long bainuId) {
        return first(donations, d -> d.bainuId == bainuId);
    }

    public int score(long bainuId) {
        int score = 0;
        for (Word w : words) {
            score += w.bainuId == bainuId ? 1 : 0;
        }
        for (Translation t : translations) {
            score += t.bainuId == bainuId ? t.score() : 0;
        }
        return score;
    }
}
