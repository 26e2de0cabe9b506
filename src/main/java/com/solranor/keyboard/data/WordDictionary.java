/*
 * Supplies word candidates for typed text from two sources: the read-only dictionary database,
 * whose tables are named by single Latin letters, and an optional user dictionary. One instance,
 * built on the first getInstance call, opens the database through DictionaryDbHelper unless
 * DatabaseInitializer has recorded a failed copy. It keeps the database in a static field that
 * queryDatabase reads. suggest matches a Latin spelling against column b of that letter's table.
 * lookupCandidates and hasEntry instead encode text with charToCode, choose the table with
 * codePointToLatin and match column c exactly. When the database is absent or finds nothing,
 * callers get the default words from a string resource, or an empty list.
 */
package com.solranor.keyboard.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.solranor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Dictionary with word suggestions.
 */
public class WordDictionary {

    /**
     * Table names the database may be queried with; a first letter outside this list means no
     * query runs. It holds 25 entries with no "o" or "v", and ʊ (U+028A) is the letter suggest
     * puts in place of "o".
     */
    private static final List<String> latinLetters = Arrays.asList(
        "a", "b", "c", "d", "e", "f", "g", "h", "i", "j",
        "k", "l", "m", "n", "p", "q", "r", "s", "t", "u",
        "w", "x", "y", "z", "\u028a");

    /**
     * Default candidates, split from a comma-separated string resource. getDefaultWords hands out
     * copies, so callers may edit what they get.
     */
    private ArrayList<String> defaultWords;
    /**
     * Created by the first getInstance call and kept afterwards; contexts passed to later calls
     * are ignored.
     */
    private static WordDictionary instance = null;

    /**
     * Static so the static queryDatabase can reach it. It stays null when openDatabase was
     * skipped, and then every query yields an empty list.
     */
    private static SQLiteDatabase database = null;
    /**
     * Null whenever keepUserDictionary is false; each method here that uses it checks for null
     * first.
     */
    private UserDictionaryHelper userDictionary;
    /**
     * Read from preferences here; setKeepUserDictionary updates it.
     */
    private boolean keepUserDictionary;

    /**
     * openDatabase must run before getDatabase is read, since getDatabase returns the field
     * openDatabase sets. isCopyOk starts true, so the open is skipped only after a copy has
     * actually thrown.
     */
    private WordDictionary(Context ctx) {
        DictionaryDbHelper databaseHelper = new DictionaryDbHelper(ctx);

        if (DatabaseInitializer.isCopyOk()) {
            databaseHelper.openDatabase();
        }

        defaultWords = new ArrayList<>();
        // The resource is split on commas with no trimming, so "a, b" yields "a" and " b".
        Collections.addAll(defaultWords, ctx.getString(R.string.chat_word_selector_source).split(","));

        keepUserDictionary = isKeepUserDictionary(ctx);
        if (keepUserDictionary) {
            userDictionary = new UserDictionaryHelper(ctx);
        }

        database = databaseHelper.getDatabase();
    }

    /**
     * Check if singleton is created.
     * If not create it.
     *
     * @param ctx context used to create the instance
     * @return singleton instance
     */
    public static WordDictionary getInstance(Context ctx) {
        if (instance == null) {
            instance = new WordDictionary(ctx);
        }

        return instance;
    }

    /**
     * Searches user dictionary and database for words
     * which contain latin. The database adds words until there are 10.
     *
     * @param latin Latin spelling typed so far
     * @return suggested words
     */
    public ArrayList<String> suggest(String latin) {
        ArrayList<String> res = new ArrayList<>();
        // User-dictionary matches come first, in the order searchByReading returns them. Nothing
        // removes a word that the database also returns.
        for (String s : getUserSuggestions(latin)) {
            res.add(s);
        }

        // Every "o", not only the first, becomes ʊ before the table is chosen and the LIKE pattern
        // is built, so "ot" queries table ʊ with pattern "%ʊt%".
        latin = latin.replaceAll("o", "\u028a");
        // latin must be non-empty, because charAt(0) throws on "".
        String first = Character.toString(latin.charAt(0));
        if (latinLetters.contains(first)) {
            String query = "SELECT a FROM _table_name_ WHERE b LIKE ? ORDER BY d DESC";
            // The letter is spliced in as the table name because SQLite cannot bind a table name
            // as a parameter; at this point it is always one of latinLetters.
            query = query.replaceAll("_table_name_", first);

            // Caps the total at 10: with 3 user matches the query gets LIMIT 7. With 10 or more
            // user matches the database is not queried at all, and every user match is kept.
            if (res.size() < 10) {
                query += " LIMIT " + (10 - res.size());
                // Matches found anywhere in column b, highest d first. A % or _ inside latin acts
                // as a LIKE wildcard.
                res.addAll(queryDatabase(query, new String[]{"%" + latin + "%"}));
            }
        } else {
            // This also discards the user matches gathered above, so input whose first letter
            // names no table, such as "v", returns an empty list.
            res = new ArrayList<>();
        }

        return res;
    }

    /**
     * Searches the database for the word list of the encoded text.
     * Returns default Chat words if word is not found.
     *
     * @param text text to look up
     * @return words for word selector
     */
    public ArrayList<String> lookupCandidates(String text) {
        // The whole text is encoded, but only its first code point chooses the table. text must be
        // non-empty, because codePointAt(0) throws on "".
        String code = encodeString(text);
        int codePoint = text.codePointAt(0);
        String firstChar = codePointToLatin(codePoint);
        ArrayList<String> words;

        if (TextUtils.isEmpty(firstChar)) {
            words = getDefaultWords();
        } else {
            // Multi-letter results keep only their first letter: "ng" uses table n, "kh" uses k
            // and "ch" uses c. The "ê" given for 58029–58032 is not in latinLetters, so such text
            // gets the default words.
            String ch = Character.toString(firstChar.charAt(0));
            if (latinLetters.contains(ch)) {
                // Column e of the first row whose c equals the code holds a comma-separated
                // candidate list. No charToCode output contains a single quote, so the formatted
                // literal stays well-formed. A "%" in a code matches literally, because the test
                // is = and not LIKE.
                String query = "SELECT e FROM `%s` WHERE c='%s' LIMIT 1";
                query = String.format(query, ch, code);

                words = queryDatabase(query, null);
                // Falls back to the default words when there is no row or when e is null or empty.
                // Otherwise e is split on commas into the returned list, so "x,y" gives [x, y].
                if (words.size() != 0) {
                    if (TextUtils.isEmpty(words.get(0))) {
                        words = getDefaultWords();
                    } else {
                        String[] parts = words.get(0).split(",");
                        words.clear();
                        Collections.addAll(words, parts);
                    }
                } else {
                    words = getDefaultWords();
                }
            } else {
                words = getDefaultWords();
            }
        }

        return words;
    }

    /**
     * Searches database for code.
     *
     * @param word     text whose first character selects the table
     * @param code     encoded code to look for
     * @return true if an entry exists
     */
    private boolean hasEntry(String word, String code) {
        // Uses the same table choice and exact match on c as lookupCandidates, but any row counts.
        // A first character with no table, a null database or a failing query all give false.
        boolean res = false;

        // word must be non-empty.
        int codePoint = word.codePointAt(0);
        String firstChar = codePointToLatin(codePoint);

        if (!TextUtils.isEmpty(firstChar)) {
            String ch = Character.toString(firstChar.charAt(0));

            if (latinLetters.contains(ch)) {
                String query = "SELECT * FROM `%s` WHERE c='%s' LIMIT 1";
                query = String.format(query, ch, code);

                res = (queryDatabase(query, null).size() != 0);
            }
        }

        return res;
    }

    /**
     * Gets preset default words.
     *
     * @return default words
     */
    private ArrayList<String> getDefaultWords() {
        return new ArrayList<>(defaultWords);
    }

    /**
     * Runs query.
     *
     * @param query query to run
     * @param args  values bound to the query's placeholders, or null
     * @return values of the first column
     */
    private static ArrayList<String> queryDatabase(String query, String[] args) {
        // Never returns null: a missing database, a query that throws SQLException and a query
        // with no rows all give an empty list.
        if (database == null) {
            return new ArrayList<>();
        }

        ArrayList<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, args);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (cursor != null && cursor.moveToFirst()) {
            // Reads the first column by looking up its name; the fallback to 0 covers a lookup
            // that returns -1. A SQL NULL becomes a null entry in the list.
            int columnIndex = cursor.getColumnIndex(cursor.getColumnNames()[0]);
            if (columnIndex < 0) {
                columnIndex = 0;
            }
            do {
                result.add(cursor.getString(columnIndex));
            } while (cursor.moveToNext());
        }

        // Reached whether or not the cursor had rows, so every opened cursor is closed here.
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Encodes a string by concatenating the code of each character.
     *
     * @param string encoding string
     * @return encoded latin codes
     */
    public static String encodeString(String string) {
        // Concatenates charToCode for each UTF-16 unit; characters with no code add nothing. For
        // example, 57959 then 57979 give "1" + "7" = "17", the same as 57977 alone, so different
        // texts can share a code.
        String res = "";
        for (int i = 0; i < string.length(); i++) {
            res += charToCode(string.charAt(i));
        }

        return res;
    }

    /**
     * If user has not such item already, it will add one.
     *
     * @param word    word
     * @param reading reading stored with the word
     * @return true if added otherwise false
     */
    public boolean addUserWord(String word, String reading) {
        if (!keepUserDictionary || userDictionary == null) {
            return false;
        }

        String code = encodeString(word);

        boolean res = false;
        // A word whose code already exists in the database or in the user dictionary is not saved
        // and returns false. Because codes can collide, this also refuses a different word with
        // the same code. Only a new code is stored, with the given reading, and returns true.
        if (!hasEntry(word, code)) {
            if (userDictionary == null || userDictionary.findByCode(code).size() == 0) {
                if (userDictionary != null) {
                    WordEntry item = new WordEntry();
                    item.setWord(word);
                    item.setReading(reading);
                    item.setCode(code);
                    userDictionary.saveWord(item);
                }
                res = true;
            }
        }

        return res;
    }

    /**
     * Clears the user dictionary.
     */
    public void flushUserDictionary() {
        if (userDictionary != null) {
           // Does nothing while keeping is disabled, because userDictionary is then null.
           userDictionary.clearWords();
        }
    }

    /**
     * Searches the user dictionary.
     *
     * @param search  word to look for
     * @return words from the user dictionary
     */
    private List<String> getUserSuggestions(String search) {
        // With no user dictionary the result is empty, so suggest relies on the database alone.
        if (userDictionary != null) {
            return userDictionary.searchByReading(search);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Check if keeping user dictionary is enabled
     *
     * @param context for getting stored data
     * @return enabled or not
     */
    private boolean isKeepUserDictionary(Context context) {
        // Defaults to true when the preference was never saved, so a user dictionary is kept
        // unless turned off.
        return PrefUtils.loadBoolean(context, "keep_user_dictionary", true);
    }

    /**
     * Saves the preference and creates or drops the user dictionary to match, as the constructor
     * does.
     */
    public void setKeepUserDictionary(Context context, boolean keep) {
        PrefUtils.saveBoolean(context, "keep_user_dictionary", keep);
        keepUserDictionary = keep;
        if (!keep) {
            // Only drops the reference and does not call clearWords; flushUserDictionary is what
            // empties the stored words.
            userDictionary = null;
        } else if (userDictionary == null) {
            userDictionary = new UserDictionaryHelper(context);
        }
    }

    /**
     * Converts a single character to its code.
     *
     * @param ch character to convert
     * @return latin conversion
     */
    private static String charToCode(char ch) {
        // Returns "" for any character outside 57956–58191, and for 58182, 58183 and 58190, which
        // map to "" explicitly. Several characters share a code, for example 57961 and 57962 both
        // give "3". Codes run one to three characters long, and some are symbols such as "*" or
        // "%".
        String result = "";
        int num = ch;
        if (num == 57956) {
            result = "12";
        } else if (num == 57957) {
            result = "13";
        } else if (num == 57958) {
            result = "10";
        } else if (num == 57959) {
            result = "1";
        } else if (num == 57960) {
            result = "2";
        } else if (num == 57961) {
            result = "3";
        } else if (num == 57962) {
            result = "3";
        } else if (num == 57963) {
            result = "03";
        } else if (num == 57964) {
            result = "0";
        } else if (num == 57965) {
            result = "0";
        } else if (num == 57966) {
            result = "00";
        } else if (num == 57967) {
            result = "0";
        } else if (num == 57968) {
            result = "13";
        } else if (num == 57969) {
            result = "1";
        } else if (num == 57970) {
            result = "10";
        } else if (num == 57971) {
            result = "2";
        } else if (num == 57972) {
            result = "3";
        } else if (num == 57973) {
            result = "03";
        } else if (num == 57974) {
            result = "0";
        } else if (num == 57975) {
            result = "0";
        } else if (num == 57976) {
            result = "0";
        } else if (num == 57977) {
            result = "17";
        } else if (num == 57978) {
            result = "14";
        } else if (num == 57979) {
            result = "7";
        } else if (num == 57980) {
            result = "*";
        } else if (num == 57981) {
            result = "04";
        } else if (num == 57982) {
            result = "4";
        } else if (num == 57983) {
            result = "4";
        } else if (num == 57984) {
            result = "4";
        } else if (num == 57985) {
            result = "44";
        } else if (num == 57986) {
            result = "7";
        } else if (num == 57987) {
            result = "15";
        } else if (num == 57988) {
            result = "15";
        } else if (num == 57989) {
            result = "6";
        } else if (num == 57990) {
            result = "5";
        } else if (num == 57991) {
            result = "5";
        } else if (num == 57992) {
            result = "05";
        } else if (num == 57993) {
            result = "5";
        } else if (num == 57994) {
            result = "5";
        } else if (num == 57995) {
            result = "15";
        } else if (num == 57996) {
            result = "15";
        } else if (num == 57997) {
            result = "6";
        } else if (num == 57998) {
            result = "5";
        } else if (num == 57999) {
            result = "5";
        } else if (num == 58000) {
            result = "05";
        } else if (num == 58001) {
            result = "5";
        } else if (num == 58002) {
            result = "5";
        } else if (num == 58003) {
            result = "18";
        } else if (num == 58004) {
            result = "16";
        } else if (num == 58005) {
            result = "154";
        } else if (num == 58006) {
            result = "6";
        } else if (num == 58007) {
            result = "8";
        } else if (num == 58008) {
            result = "8";
        } else if (num == 58009) {
            result = "5";
        } else if (num == 58010) {
            result = "5";
        } else if (num == 58011) {
            result = "054";
        } else if (num == 58012) {
            result = "54";
        } else if (num == 58013) {
            result = "54";
        } else if (num == 58014) {
            result = "5";
        } else if (num == 58015) {
            result = "5";
        } else if (num == 58016) {
            result = "18";
        } else if (num == 58017) {
            result = "16";
        } else if (num == 58018) {
            result = "154";
        } else if (num == 58019) {
            result = "6";
        } else if (num == 58020) {
            result = "8";
        } else if (num == 58021) {
            result = "8";
        } else if (num == 58022) {
            result = "5";
        } else if (num == 58023) {
            result = "5";
        } else if (num == 58024) {
            result = "054";
        } else if (num == 58025) {
            result = "54";
        } else if (num == 58026) {
            result = "54";
        } else if (num == 58027) {
            result = "5";
        } else if (num == 58028) {
            result = "5";
        } else if (num == 58029) {
            result = "1c";
        } else if (num == 58030) {
            result = "1b";
        } else if (num == 58031) {
            result = "c";
        } else if (num == 58032) {
            result = "b";
        } else if (num == 58033) {
            result = "a";
        } else if (num == 58034) {
            result = "1";
        } else if (num == 58035) {
            result = "a";
        } else if (num == 58036) {
            result = "1";
        } else if (num == 58037) {
            result = "2";
        } else if (num == 58038) {
            result = "+";
        } else if (num == 58039) {
            result = "9";
        } else if (num == 58040) {
            result = "0";
        } else if (num == 58041) {
            result = "9";
        } else if (num == 58042) {
            result = "0";
        } else if (num == 58043) {
            result = "043";
        } else if (num == 58044) {
            result = "0i";
        } else if (num == 58045) {
            result = "0i";
        } else if (num == 58046) {
            result = "0i";
        } else if (num == 58047) {
            result = "9";
        } else if (num == 58048) {
            result = "0";
        } else if (num == 58049) {
            result = "d";
        } else if (num == 58050) {
            result = "d";
        } else if (num == 58051) {
            result = "e";
        } else if (num == 58052) {
            result = "53";
        } else if (num == 58053) {
            result = "d";
        } else if (num == 58054) {
            result = "d";
        } else if (num == 58055) {
            result = "d";
        } else if (num == 58056) {
            result = "f";
        } else if (num == 58057) {
            result = "f";
        } else if (num == 58058) {
            result = "l";
        } else if (num == 58059) {
            result = "f";
        } else if (num == 58060) {
            result = "f";
        } else if (num == 58061) {
            result = "f";
        } else if (num == 58062) {
            result = "g";
        } else if (num == 58063) {
            result = "h";
        } else if (num == 58064) {
            result = "i";
        } else if (num == 58065) {
            result = "^";
        } else if (num == 58066) {
            result = "g";
        } else if (num == 58067) {
            result = "h";
        } else if (num == 58068) {
            result = "i";
        } else if (num == 58069) {
            result = "^";
        } else if (num == 58070) {
            result = "j";
        } else if (num == 58071) {
            result = "k";
        } else if (num == 58072) {
            result = "00";
        } else if (num == 58073) {
            result = "99";
        } else if (num == 58074) {
            result = "i";
        } else if (num == 58075) {
            result = "^";
        } else if (num == 58076) {
            result = "00";
        } else if (num == 58077) {
            result = "i";
        } else if (num == 58078) {
            result = "^";
        } else if (num == 58079) {
            result = "i";
        } else if (num == 58080) {
            result = "^";
        } else if (num == 58081) {
            result = "h";
        } else if (num == 58082) {
            result = "g";
        } else if (num == 58083) {
            result = "i";
        } else if (num == 58084) {
            result = "h";
        } else if (num == 58085) {
            result = "g";
        } else if (num == 58086) {
            result = "i";
        } else if (num == 58087) {
            result = "j";
        } else if (num == 58088) {
            result = "43";
        } else if (num == 58089) {
            result = "k";
        } else if (num == 58090) {
            result = "99";
        } else if (num == 58091) {
            result = "i";
        } else if (num == 58092) {
            result = "99";
        } else if (num == 58093) {
            result = "i";
        } else if (num == 58094) {
            result = "00";
        } else if (num == 58095) {
            result = "i";
        } else if (num == 58096) {
            result = "i";
        } else if (num == 58097) {
            result = "m";
        } else if (num == 58098) {
            result = "m";
        } else if (num == 58099) {
            result = "%";
        } else if (num == 58100) {
            result = "n";
        } else if (num == 58101) {
            result = "n";
        } else if (num == 58102) {
            result = "n";
        } else if (num == 58103) {
            result = "o";
        } else if (num == 58104) {
            result = "o";
        } else if (num == 58105) {
            result = "&";
        } else if (num == 58106) {
            result = "p";
        } else if (num == 58107) {
            result = "p";
        } else if (num == 58108) {
            result = "p";
        } else if (num == 58109) {
            result = "q";
        } else if (num == 58110) {
            result = "q";
        } else if (num == 58111) {
            result = "q";
        } else if (num == 58112) {
            result = "2";
        } else if (num == 58113) {
            result = "q";
        } else if (num == 58114) {
            result = "q";
        } else if (num == 58115) {
            result = "s";
        } else if (num == 58116) {
            result = "s";
        } else if (num == 58117) {
            result = "s";
        } else if (num == 58118) {
            result = "s";
        } else if (num == 58119) {
            result = "s";
        } else if (num == 58120) {
            result = "r";
        } else if (num == 58121) {
            result = "r";
        } else if (num == 58122) {
            result = "r";
        } else if (num == 58123) {
            result = "u";
        } else if (num == 58124) {
            result = "r";
        } else if (num == 58125) {
            result = "r";
        } else if (num == 58126) {
            result = "r";
        } else if (num == 58127) {
            result = "r";
        } else if (num == 58128) {
            result = "u";
        } else if (num == 58129) {
            result = "52";
        } else if (num == 58130) {
            result = "u";
        } else if (num == 58131) {
            result = "u";
        } else if (num == 58132) {
            result = "50";
        } else if (num == 58133) {
            result = "v";
        } else if (num == 58134) {
            result = "v";
        } else if (num == 58135) {
            result = "v";
        } else if (num == 58136) {
            result = "4";
        } else if (num == 58137) {
            result = "4";
        } else if (num == 58138) {
            result = "4";
        } else if (num == 58139) {
            result = "w";
        } else if (num == 58140) {
            result = "7";
        } else if (num == 58141) {
            result = "w";
        } else if (num == 58142) {
            result = "y";
        } else if (num == 58143) {
            result = "7";
        } else if (num == 58144) {
            result = "y";
        } else if (num == 58145) {
            result = "4";
        } else if (num == 58146) {
            result = "t";
        } else if (num == 58147) {
            result = "t";
        } else if (num == 58148) {
            result = "t";
        } else if (num == 58149) {
            result = "z";
        } else if (num == 58150) {
            result = "t";
        } else if (num == 58151) {
            result = "t";
        } else if (num == 58152) {
            result = "t";
        } else if (num == 58153) {
            result = "b";
        } else if (num == 58154) {
            result = "c";
        } else if (num == 58155) {
            result = "6";
        } else if (num == 58156) {
            result = "b";
        } else if (num == 58157) {
            result = "!";
        } else if (num == 58158) {
            result = "!";
        } else if (num == 58159) {
            result = "$";
        } else if (num == 58160) {
            result = "!";
        } else if (num == 58161) {
            result = "!";
        } else if (num == 58162) {
            result = "!";
        } else if (num == 58163) {
            result = "z";
        } else if (num == 58164) {
            result = "z";
        } else if (num == 58165) {
            result = "z";
        } else if (num == 58166) {
            result = "z";
        } else if (num == 58167) {
            result = "z";
        } else if (num == 58168) {
            result = "z";
        } else if (num == 58169) {
            result = "z";
        } else if (num == 58170) {
            result = "z";
        } else if (num == 58171) {
            result = "?";
        } else if (num == 58172) {
            result = "z";
        } else if (num == 58173) {
            result = "z";
        } else if (num == 58174) {
            result = "z";
        } else if (num == 58175) {
            result = "x";
        } else if (num == 58176) {
            result = "x";
        } else if (num == 58177) {
            result = "x";
        } else if (num == 58178) {
            result = "x";
        } else if (num == 58179) {
            result = "x";
        } else if (num == 58180) {
            result = "x";
        } else if (num == 58181) {
            result = "1";
        } else if (num == 58182) {
            result = "";
        } else if (num == 58183) {
            result = "";
        } else if (num == 58184) {
            result = "#";
        } else if (num == 58185) {
            result = "#";
        } else if (num == 58186) {
            result = "#";
        } else if (num == 58187) {
            result = "o";
        } else if (num == 58188) {
            result = "p";
        } else if (num == 58189) {
            result = "p";
        } else if (num == 58190) {
            result = "";
        } else if (num == 58191) {
            result = "55";
        }
        return result;
    }

    /**
     * Makes mapping of unicode and text code
     *
     * @param codePoint unicode
     * @return text code
     */
    private static String codePointToLatin(int codePoint) {
        String result = "";

        // Bounds are tested in ascending order, so each branch covers the values above the
        // previous bound up to its own. For example, 58000 passes 57986 and stops at 58002, giving
        // ʊ, and 58043 gives "ng". Outside 57956–58191 the result is "", which callers treat as no
        // table.
        if (codePoint >= 57956 && codePoint <= 58191) {
            if (codePoint <= 57967) {
                result = "a";
            } else if (codePoint <= 57976) {
                result = "e";
            } else if (codePoint <= 57986) {
                result = "i";
            } else if (codePoint <= 58002) {
                result = "\u028a";
            } else if (codePoint <= 58028) {
                result = "u";
            } else if (codePoint <= 58032) {
                // "ê" is not in latinLetters, so these four values never select a table.
                result = "\u00ea";
            } else if (codePoint <= 58042) {
                result = "n";
            } else if (codePoint <= 58046) {
                result = "ng";
            } else if (codePoint <= 58048) {
                result = "n";
            } else if (codePoint <= 58055) {
                result = "b";
            } else if (codePoint <= 58061) {
                result = "p";
            } else if (codePoint <= 58080) {
                result = "h";
            } else if (codePoint <= 58096) {
                result = "g";
            } else if (codePoint <= 58102) {
                result = "m";
            } else if (codePoint <= 58108) {
                result = "l";
            } else if (codePoint <= 58114) {
                result = "s";
            } else if (codePoint <= 58119) {
                result = "x";
            } else if (codePoint <= 58125) {
                result = "t";
            } else if (codePoint <= 58132) {
                result = "d";
            } else if (codePoint <= 58135) {
                result = "q";
            } else if (codePoint <= 58141) {
                result = "j";
            } else if (codePoint <= 58145) {
                result = "y";
            } else if (codePoint <= 58152) {
                result = "r";
            } else if (codePoint <= 58156) {
                result = "w";
            } else if (codePoint <= 58162) {
                result = "f";
            } else if (codePoint <= 58171) {
                result = "k";
            } else if (codePoint <= 58174) {
                result = "kh";
            } else if (codePoint <= 58177) {
                result = "c";
            } else if (codePoint <= 58180) {
                result = "z";
            }
             else if (codePoint <= 58183) {
                 result = "hk";
            } else if (codePoint <= 58186) {
                 result = "zr";
            } else if (codePoint <= 58189) {
                 result = "lh";
            } else if (codePoint <= 58190) {
                 result = "zh";
            } else {
                // Only 58191, the top of the range, reaches this branch.
                result = "ch";
            }
        }

        return result;
    }
}
