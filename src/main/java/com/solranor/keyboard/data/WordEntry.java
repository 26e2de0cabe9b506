package com.solranor.keyboard.data;

/**
 * Represents a word of the user dictionary.
 *
 * Each word has 3 components: the word itself, its reading and the code
 * used to input the word.
 */
public class WordEntry
{
	/**
	 * Saved as column a of the words table, where it is the primary key, so one row per distinct
	 * word.
	 */
	private String word;
	private String reading;
	private String code;

	public String getWord() { return word; }
	public void setWord(String word) { this.word = word; }

	public String getReading() {
		return reading;
	}

	public void setReading(String reading) {
		this.reading = reading;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
