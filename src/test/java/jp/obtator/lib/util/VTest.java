/*
 * Checks that V.lang maps the default locale to "ja" only for Japan and "zh" only for Simplified
 * Chinese, and to "en" for plain Japanese, Traditional Chinese and US.
 */
package jp.obtator.lib.util;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class VTest {

    @Test
    public void langKnowsJapaneseAndChineseOnly() {
        Locale saved = Locale.getDefault();
        String got = "";
        for (Locale l : new Locale[]{Locale.JAPAN, Locale.SIMPLIFIED_CHINESE, Locale.JAPANESE, Locale.TRADITIONAL_CHINESE, Locale.US}) {
            Locale.setDefault(l);
            got += V.lang() + " ";
        }
        // Restored before the assert, so a failure still leaves the default locale as it was.
        Locale.setDefault(saved);
        assertEquals("ja zh en en en ", got);
    }
}
