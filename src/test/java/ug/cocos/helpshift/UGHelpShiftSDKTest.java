/*
 * Checks UGHelpShiftSDK against the Helpshift Core stub by comparing the lines logged under the
 * Helpshift tag. Core's installed flag is reset before each test.
 */
package ug.cocos.helpshift;

import static org.junit.Assert.assertEquals;

import com.helpshift.Core;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import ug.AppTest;

public class UGHelpShiftSDKTest extends AppTest {
    @Before
    public void notInstalled() throws Exception {
        setStatic(Core.class, "installed", false);
    }

    private static List<String> shown() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Helpshift")) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void screensOpenAfterInstall() {
        UGHelpShiftSDK.init("key", "bigtwo.helpshift.com", "app_1");
        UGHelpShiftSDK.showFAQs();
        UGHelpShiftSDK.showFAQSection("7");
        UGHelpShiftSDK.showSingleFAQ("42");
        // Null metadata opens the plain conversation. The JSON object is passed on as a map,
        // logged as {level=3}.
        UGHelpShiftSDK.showConversation(null);
        UGHelpShiftSDK.showConversation("{\"level\":3}");
        assertEquals("[installed domain=bigtwo.helpshift.com appId=app_1, showFAQs, showFAQSection sectionId=7, "
                + "showSingleFAQ faqId=42, showConversation, showConversation metadata={level=3}]", shown().toString());
    }

    @Test
    public void nothingOpensWithoutInstallOrWithBadMetadata() {
        UGHelpShiftSDK.showFAQs();
        // An empty key leaves Core not installed, so the next screen is refused too.
        UGHelpShiftSDK.init("", "bigtwo.helpshift.com", "app_1");
        UGHelpShiftSDK.showConversation(null);
        UGHelpShiftSDK.init("key", "bigtwo.helpshift.com", "app_1");
        // Metadata that isn't valid JSON opens nothing and logs nothing under the tag, so the list
        // ends with the install line.
        UGHelpShiftSDK.showConversation("{level");
        assertEquals("[Helpshift is not installed, Helpshift is not installed, installed domain=bigtwo.helpshift.com appId=app_1]",
                shown().toString());
    }
}
