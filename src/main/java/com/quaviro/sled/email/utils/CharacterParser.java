package com.quaviro.sled.email.utils;

import android.icu.text.Transliterator;

/**
 * Spells Chinese characters in pinyin (letters only, no tones or spaces), for sorting and searching
 * contact names; other text passes through in ASCII form.
 */
public class CharacterParser {
	private static CharacterParser instance;
	private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * "张三" gives "zhangsan"; "Bob Li" gives "BobLi".
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		return transliterator.transliterate(chs).replaceAll("\\s+", "");
	}
}
