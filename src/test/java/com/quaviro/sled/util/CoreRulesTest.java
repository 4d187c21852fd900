package com.quaviro.sled.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.sled.ui.linear.DataGridView;
import com.quaviro.sled.ui.linear.FormView;
import com.quaviro.sled.view.AlphabetBar2;

import com.almetix.iapppdf.signature.SignatureUtil;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;

import org.json.JSONObject;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules of the shared utilities that lists, forms and messages rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class CoreRulesTest {

    private static Date date(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, 5);
        return c.getTime();
    }

    @Test
    public void dateTextsHaveTheServerAndDisplayForms() {
        Date d = date(2021, 3, 7, 9, 5);
        assertEquals("2021-03-07", DateUtil.dateToStr(d));
        assertEquals("2021-03-07 09:05:05", DateUtil.dateToString(d));
        assertEquals("2021-03-07 09:05", DateUtil.dateToYearMonthDayHourMinuteStr(d));
        assertEquals(DateUtil.longToDate(d.getTime()), DateUtil.longToDate(date(2021, 3, 7, 23, 59).getTime()));
        assertEquals("00:00", DateUtil.formatDisplayTime(0));
        assertEquals("01:05", DateUtil.formatDisplayTime(65));
        assertEquals("75:00", DateUtil.formatDisplayTime(4500));
    }

    @Test
    public void messageDatesAreRelativeToToday() throws Exception {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 8);
        now.set(Calendar.MINUTE, 30);
        assertEquals("08:30", DateUtil.getDateContent(now.getTime()));
        now.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals(DateUtil.YESTERDAY, DateUtil.getDateContent(now.getTime()));
        assertEquals(DateUtil.YESTERDAY + " 08:30", DateUtil.getDateContent(now.getTime(), true));
        Date lastYear = date(Calendar.getInstance().get(Calendar.YEAR) - 1, 12, 31, 8, 30);
        assertEquals(DateUtil.dateToStr(lastYear), DateUtil.getDateContent(lastYear.getTime()));
        assertEquals(DateUtil.dateToStr(lastYear) + " 08:30", DateUtil.displayTimeNew(lastYear));
        assertEquals("", DateUtil.displayTime1("not a date"));
    }

    @Test
    public void stringChecksTreatEmptyAndNullAlike() {
        assertTrue(StringUtil.isNullOrWhiteSpace(null));
        assertTrue(StringUtil.isNullOrWhiteSpace(" \t"));
        assertFalse(StringUtil.isNullOrWhiteSpace(" a "));
        assertTrue(StringUtil.isEqualsNoCaseEmptyOrNull(null, ""));
        assertTrue(StringUtil.isEqualsNoCaseEmptyOrNull("MP4", "mp4"));
        assertFalse(StringUtil.isEqualsNoCaseEmptyOrNull("", "a"));
        assertFalse(StringUtil.isEqualsNoCaseEmptyOrNull("a", null));
        assertTrue(StringUtil.toBoolean(" TRUE "));
        assertFalse(StringUtil.toBoolean("1"));
        assertEquals("Resend (9 s)", StringUtil.format("Resend (%s s)", "9"));
        assertEquals("", StringUtil.format(null));
    }

    @Test
    public void unitsFollowTheScreenDensity() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(20, UnitConverter.dip2px(app, 10));
        assertEquals(3, UnitConverter.dip2px(app, 1.8f, 0));
        assertEquals(4, UnitConverter.dip2px(app, 1.8f, 1));
        assertEquals(15, UnitConverter.px2dip(app, 30f, 1));
        assertEquals(24f, UnitConverter.applyDimension(app, android.util.TypedValue.COMPLEX_UNIT_DIP, 12), 0.01f);
        AlphabetBar2 bar = new AlphabetBar2(app);
        bar.setAlphabet(new String[] {"A", "B"});
        bar.setSelected("B");
        bar.setAlphabet(AlphabetBar2.ALPHABET);
        bar.setSelected("B");
        assertEquals(AlphabetBar2.ALPHABET.length, bar.getChildCount());
        assertEquals(android.graphics.Color.WHITE, ((TextView) bar.getChildAt(1)).getCurrentTextColor());
        assertEquals(16f, ((TextView) bar.getChildAt(0)).getTextSize(), 0.01f);
    }

    @Test
    public void messageGridsAndFormsShowTheirRowsOnceWhenRenderedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataGridView grid = new DataGridView(app);
        grid.render(null, new JSONObject().put("content", "{\"column\":[{\"title\":\"Name\",\"width\":\"70%\"},{\"title\":\"Room\",\"align\":\"left\"}],\"data\":[[\"Ann\"],[\"Bob\",\"5\"]]}"));
        assertEquals(3, grid.getChildCount());
        assertEquals("Name", ((TextView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getText().toString());
        JSONObject data = new JSONObject().put("content", "{\"column\":[{\"title\":\"Name\",\"align\":\"left\"}],\"data\":[[\"Ann\"],[\"Bob\"]]}");
        grid.render(null, data);
        grid.render(null, data);
        assertEquals(3, grid.getChildCount());
        FormView form = new FormView(app);
        data = new JSONObject().put("content", "{\"key\":{\"width\":\"30\"},\"value\":{\"align\":\"left\"},\"data\":[{\"key\":\"Room\",\"value\":\"5\"}]}");
        form.render(null, data);
        form.render(null, data);
        assertEquals(1, form.getChildCount());
    }

    @Test
    public void patternsFindTheMarkupTheAppWrites() {
        Matcher at = PatternUtil.LINK_AT_PATTERN.matcher("hi @{\"id\":\"u1\",\"name\":\"Ann\",\"type\":1} and @Bob");
        assertTrue(at.find());
        assertEquals("{\"id\":\"u1\",\"name\":\"Ann\",\"type\":1}", at.group(1));
        assertFalse(at.find());
        Matcher file = PatternUtil.LINK_FILE_PATTERN.matcher(" [file:/sdcard/a b.pdf] ");
        assertTrue(file.find());
        assertEquals("/sdcard/a b.pdf", file.group(1));
        assertTrue(PatternUtil.LINK_AT_ALL_PATTERN.matcher("x @#{_AT__ALL___FLAG____}#").find());
        assertTrue(PatternUtil.MOBILE_PATTERN.matcher("13912345678").matches());
        assertFalse(PatternUtil.MOBILE_PATTERN.matcher("12912345678").matches());
        assertFalse(PatternUtil.MOBILE_PATTERN_NEW.matcher("call 139123456789").find());
        assertTrue(PatternUtil.EMAIL_PATTERN.matcher("ann.lee@example.com").matches());
        assertFalse(PatternUtil.EMAIL_PATTERN.matcher("ann@example").matches());
        Matcher id = PatternUtil.IDENTITY_CARD_PATTERN.matcher("id 11010519491231002X ok");
        assertTrue(id.find());
        assertEquals("11010519491231002X", id.group());
        Matcher link = PatternUtil.LINK_PATTERN.matcher("see https://a.example/x?y=1.");
        assertTrue(link.find());
        assertEquals("https://a.example/x?y=1", link.group(1));
    }

    @Test
    public void iniTextIsReadBySections() throws Exception {
        IniReader reader = new IniReader("[OpenUrl]\r\nurl=http://h/a?b=c\n; note\n[RequestAnswer]\nkey = k1\n");
        assertTrue(reader.containSection("OpenUrl"));
        assertEquals("http://h/a?b=c", reader.getValue("OpenUrl", "url"));
        assertEquals("k1", reader.getValue("RequestAnswer", "key"));
        assertEquals("RequestAnswer", reader.getCurrentSecion());
        assertEquals(null, reader.getValue("Missing", "key"));
    }

    @Test
    public void pathsAndListsJoinWithOneSeparator() {
        assertEquals("http://h/sso/v2?", PathUtil.combine("http://h/sso/", "/v2?"));
        assertEquals("http://h/api", PathUtil.combine("http://h", "api"));
        assertEquals("/a.txt", PathUtil.combineWithSeparator('/', "/", "a.txt"));
        assertEquals("a_b_c.txt", PathUtil.convertFilenameFromUrl("a/b:c.txt"));
        assertEquals("a,b,c", ArrayUtil.join(java.util.Arrays.asList("a", "b", "c"), ","));
        assertEquals("", ArrayUtil.join((Object[]) null, ","));
        assertEquals(1, ArrayUtil.indexOf(new String[]{"x", null, "y"}, null));
    }

    @Test
    public void sm2SignatureDerBecomesRAndSOf32BytesEach() throws Exception {
        byte[] r = new byte[32], s = new byte[32];
        Arrays.fill(r, 1, 32, (byte) 0x11); // r has a leading zero byte, so its DER integer is shorter
        Arrays.fill(s, (byte) 0x88);
        byte[] der = new DERSequence(new ASN1Encodable[]{new ASN1Integer(new BigInteger(1, r)), new ASN1Integer(new BigInteger(1, s))}).getEncoded();
        assertEquals(Hex.toHexString(r) + Hex.toHexString(s), Hex.toHexString(SignatureUtil.getInstance().ofdDealSignData(der)));
    }
}
