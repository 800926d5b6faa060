/*
 * Checks the about screen and the rule screen by building each activity with Robolectric and
 * reading the TextViews they fill. The about test sets the static AppConfig.contactInfo before
 * setup, so the activity can read it while being created. The @After method clears it again, so
 * later tests start without it. The rule test starts RuleServiceActivity once per rule code,
 * passed as the int extra "rule".
 */
package com.valmevex.app.activity;

import android.content.Intent;
import android.widget.TextView;

import com.valmevex.app.store.R;
import com.valmevex.app.util.AppConfig;
import com.valmevex.app.widget.TitleBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutAndRulesTest {

    @After
    public void clearContact() {
        AppConfig.contactInfo = null;
    }

    @Test
    public void aboutShowsLabelVersionAndContactValues() {
        // The three values are matched one by one against the address, weixin and phone fields
        // below; the middle one is left empty on purpose.
        AppConfig.contactInfo = new AppConfig.ContactInfo("http://localhost/store", "", "400-123");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("Valmevex游戏", text(about.findViewById(R.id.tv_about_appname)));
        assertEquals("版本号：1.0.0", text(about.findViewById(R.id.tv_about_version)));
        assertEquals("http://localhost/store", text(about.findViewById(R.id.tv_net_address_value)));
        // an empty value leaves the layout's own text
        assertEquals("valmevex", text(about.findViewById(R.id.tv_weixin_value)));
        assertEquals("400-123", text(about.findViewById(R.id.tv_phone_value)));
    }

    @Test
    public void eachRuleShowsItsTitleAndText() {
        assertRule(201, "隐私政策", "隐私政策（占位文本）");
        assertRule(202, "服务条款", "服务条款与用户协议");
        assertRule(203, "用户协议", "服务条款与用户协议");
    }

    /**
     * Only the start of the content is compared, so the rule text may go on with anything after
     * it.
     */
    private void assertRule(int rule, String title, String textStart) {
        Intent intent = new Intent().putExtra("rule", rule);
        RuleServiceActivity activity = Robolectric.buildActivity(RuleServiceActivity.class, intent).setup().get();
        TitleBar bar = (TitleBar) activity.findViewById(R.id.iw_title_panel);
        assertEquals(title, text(bar.findViewById(R.id.tv_title)));
        String content = text(activity.findViewById(R.id.tv_ruleContent));
        assertTrue(content, content.startsWith(textStart));
        // Fails if a two-character backslash-n sequence reaches the screen unconverted.
        assertTrue("the literal \\n reads as a space", !content.contains("\\n"));
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
