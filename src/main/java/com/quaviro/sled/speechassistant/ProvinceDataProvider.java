/*
 * Supplies province short names and derives licence-plate data from them through one lazily
 * created shared instance. getShortList builds the list of one-character abbreviations once and
 * caches it in shortList. getCarNumberPrefixList and getCarNumberPattern both read that list: the
 * first lists every abbreviation-plus-letter prefix, and the second builds a regex for finding a
 * plate inside free text.
 */
package com.quaviro.sled.speechassistant;

import com.quaviro.sled.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 省份的部分信息，比如简称，车牌号
 */

public class ProvinceDataProvider {
    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static ProvinceDataProvider getInstance() {
        if (instance == null) {
            instance = new ProvinceDataProvider();
        }
        return instance;
    }

    /**
     * Fills the 34 abbreviations only while shortList is still null, so later calls return the
     * same list object rather than building a new one.
     */
    public List<String> getShortList() {
        if (shortList == null) {
            shortList = new ArrayList<>();
            shortList.add("京");
            shortList.add("津");
            shortList.add("冀");
            shortList.add("晋");
            shortList.add("蒙");
            shortList.add("辽");
            shortList.add("吉");
            shortList.add("黑");
            shortList.add("沪");
            shortList.add("苏");
            shortList.add("浙");
            shortList.add("皖");
            shortList.add("闽");
            shortList.add("赣");
            shortList.add("鲁");
            shortList.add("豫");
            shortList.add("鄂");
            shortList.add("湘");
            shortList.add("粤");
            shortList.add("桂");
            shortList.add("琼");
            shortList.add("川");
            shortList.add("贵");
            shortList.add("云");
            shortList.add("渝");
            shortList.add("藏");
            shortList.add("陕");
            shortList.add("甘");
            shortList.add("青");
            shortList.add("宁");
            shortList.add("新");
            shortList.add("港");
            shortList.add("澳");
            shortList.add("台");
        }
        return shortList;
    }


    /**
     * Pairs every abbreviation with each letter A to Z in province-major order, giving 34 × 26 =
     * 884 entries such as "京A", "京B", … "台Z"; a fresh list is built on each call.
     */
    public List<String> getCarNumberPrefixList() {
        List<String> result = new ArrayList<>();
        List<String> shortList = getShortList();
        for (String shortProvince : shortList) {
            String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            int len = abc.length();
            for (int i = 0; i < len; i++) {
                char c = abc.charAt(i);
                result.add(shortProvince + c);
            }
        }
        return result;
    }

    /**
     * The joined abbreviations become a character class in the second alternative, which accepts
     * text like "京A-12345": an abbreviation or capital letter, one alphanumeric, an optional
     * hyphen, four alphanumerics, then an alphanumeric or one of the listed suffix characters. The
     * first alternative takes one CJK character and one letter, then either D or F plus four
     * digits, or five digits plus D or F. The pattern is compiled again on every call.
     */
    public Pattern getCarNumberPattern() {
        String shortString = ArrayUtil.join(getShortList(), "");
        String patternString = String.format(
                "[\\u4e00-\\u9fa5][a-zA-Z](([DF](?![a-zA-Z0-9]*[IO])[0-9]{4})|([0-9]{5}[DF]))|[%sA-Z]{1}[a-zA-Z0-9]{1}[-]{0,1}[a-zA-Z0-9]{4}[a-zA-Z0-9挂学警港澳]{1}",
                shortString);
        return Pattern.compile(patternString);
    }


    public static ProvinceDataProvider instance;

    protected List<String> shortList;
}
