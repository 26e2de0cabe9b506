/*
 * Adds to the inherited page of Word items a status t with message m, a single word, a second
 * words list and the ad list, so one response object can carry several kinds of search result next
 * to the page fields.
 */
package com.solranor.dic.bean;

import java.util.List;

/**
 * 搜索, 词条列表 (data, more, pageNo) 和广告的返回.
 * t: 0 找到, 1 没找到, 其他为错误, 提示 m.
 */
public class SearchMessage extends PageMessage<Word> {

    private int t;
    private String m;
    private Word word;
    private List<Word> words;
    private List<Advertisement> ad;

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public Word getWord() {
        return word;
    }

    public void setWord(Word word) {
        this.word = word;
    }

    public List<Word> getWords() {
        return words;
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }

    public List<Advertisement> getAd() {
        return ad;
    }

    public void setAd(List<Advertisement> ad) {
        this.ad = ad;
    }
}
