package com.quaviro.sled.util;

import java.util.regex.Pattern;

/**
 * Patterns of the text the app writes and reads: mentions "@{json}", the all-members mention, file links
 * "[file:path or json]", projects "$name$", web links, and checks of mobiles, mails and identity card numbers.
 */
public class PatternUtil {
    /** A mention as BlogHelper.makeAtJsonString writes it: group 1 is the JSON object (braces in names are full-width). */
    public static final Pattern LINK_AT_PATTERN = Pattern.compile("@(\\{[^{}]*\\})");
    /** The mention of all members, as AtSpan.AT_ALL and BlogHelper.createAtAllString() write it. */
    public static final Pattern LINK_AT_ALL_PATTERN = Pattern.compile(Pattern.quote("@#{_AT__ALL___FLAG____}#"));
    /** A file link "[file:...]": group 1 is the path or the file's JSON (brackets in names are full-width). */
    public static final Pattern LINK_FILE_PATTERN = Pattern.compile("\\[file:([^\\[\\]]+)\\]");
    /** A project "$name$": group 1 is the name. */
    public static final Pattern PROJECT_PATTERN = Pattern.compile("\\$([^$\\s][^$]*)\\$");
    /** A web link with its scheme: group 1 is the whole link. */
    public static final Pattern LINK_PATTERN = Pattern.compile("((?:https?|ftp)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|])");
    /** A web link as people write it, with a scheme or starting "www.". */
    public static final Pattern LINK_FOR_VISIBLE_PATTERN = Pattern.compile("(?:(?:https?|ftp)://|www\\.)[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]");
    /** A mail address (matches() checks one, find() finds them in text). */
    public static final Pattern EMAIL_PATTERN = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    /** A mainland mobile number: 11 digits from 13x to 19x (matches() checks one). */
    public static final Pattern MOBILE_PATTERN = Pattern.compile("1[3-9]\\d{9}");
    /** A mobile number within text, not part of a longer number. */
    public static final Pattern MOBILE_PATTERN_NEW = Pattern.compile("(?<!\\d)1[3-9]\\d{9}(?!\\d)");
    /** A mobile number anywhere in text, spoken digits run together included. */
    public static final Pattern MOBILE_PATTERN_INCLUDE = Pattern.compile("1[3-9]\\d{9}");
    /** A resident identity card number: 17 digits and a digit or X, or the old 15 digits. */
    public static final Pattern IDENTITY_CARD_PATTERN = Pattern.compile("(?<![0-9Xx])(\\d{17}[0-9Xx]|\\d{15})(?![0-9Xx])");
    /** A Chinese character. */
    public static final Pattern CHINESE_CHAR_PATTERN = Pattern.compile("[\\u4e00-\\u9fa5]");
    /** An emoji or other pictograph (find() tells whether text holds one). */
    public static final Pattern HAS_EMOJI_PATTERN = Pattern.compile("[\\x{1F000}-\\x{1FAFF}\\x{2600}-\\x{27BF}\\x{1F1E6}-\\x{1F1FF}\\uFE0F]");
}
