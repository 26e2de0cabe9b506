/*
 * Holds a dictionary entry with its author, counters and a first page of translations, and doubles
 * as a Parcelable for passing between screens. Only id and subject cross a Parcel: writeToParcel
 * writes them and the Parcel constructor reads them back in the same order, so every other field
 * arrives as 0 or null.
 */
package com.solranor.dic.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 词条. 传给其他界面时只带 id 和 subject.
 */
public class Word implements Parcelable {

    private int id;
    private String subject;
    private long bainu_id;
    private User user;
    private int search_count;
    private int favorite_count;
    private int trans_count;
    private String description;
    private long create_time;
    private int favorite_id;
    private TranslatedMessage translations;  // 翻译的一页

    /**
     * Declared explicitly because the Parcel constructor would otherwise remove the default
     * no-argument one.
     */
    public Word() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getBainu_id() {
        return bainu_id;
    }

    public void setBainu_id(long bainu_id) {
        this.bainu_id = bainu_id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getSearch_count() {
        return search_count;
    }

    public void setSearch_count(int search_count) {
        this.search_count = search_count;
    }

    public int getFavorite_count() {
        return favorite_count;
    }

    public void setFavorite_count(int favorite_count) {
        this.favorite_count = favorite_count;
    }

    public int getTrans_count() {
        return trans_count;
    }

    public void setTrans_count(int trans_count) {
        this.trans_count = trans_count;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getFavorite_id() {
        return favorite_id;
    }

    public void setFavorite_id(int favorite_id) {
        this.favorite_id = favorite_id;
    }

    public TranslatedMessage getTranslations() {
        return translations;
    }

    public void setTranslations(TranslatedMessage translations) {
        this.translations = translations;
    }

    /**
     * Reads must match writeToParcel's order exactly, an int then a string; adding a field to one
     * side without the other shifts every later read.
     */
    protected Word(Parcel in) {
        id = in.readInt();
        subject = in.readString();
    }

    /**
     * Parcelable needs a public static CREATOR; Android uses it to rebuild a Word, and arrays of
     * them, from a Parcel.
     */
    public static final Creator<Word> CREATOR = new Creator<Word>() {
        @Override
        public Word createFromParcel(Parcel in) {
            return new Word(in);
        }

        @Override
        public Word[] newArray(int size) {
            return new Word[size];
        }
    };

    /**
     * Returns 0 because the parcel holds no file descriptors, only an int and a string.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(subject);
    }
}
