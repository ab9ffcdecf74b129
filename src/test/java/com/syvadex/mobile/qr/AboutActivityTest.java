/*
 * Opens the about screen the way the scanner's menu button does, by replaying the intent that
 * click started, and checks its text and license link. It then clicks each row and reads the
 * intent it started from the activity shadow: the version row starts nothing, the rating row wraps
 * a market view intent, and the support row opens a chooser around a mailto intent. The expected
 * mail subject is rebuilt from the same AppInfo fields the screen uses.
 */
package com.syvadex.mobile.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.AppInfo;
import app.device.DeviceUtils;

/** J10: the about screen, as the scanner's menu button opens it. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsTheVersionAndOpensMarketRatingAndSupport() {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // Device info is collected before the about screen exists, so the AppInfo values used for
        // the expected subject below are the same ones the screen reads.
        DeviceUtils.collectDeviceInfo(scanner);
        scanner.findViewById(R.id.ivMenu).performClick();
        // The intent recorded from the menu click builds the about activity, so any extras the
        // scanner adds reach it as in a real launch.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get();

        assertEquals("QR Scanner\n\nV1.0", ((TextView) about.findViewById(R.id.tv_info)).getText().toString());
        assertEquals("About", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
        TextView license = about.findViewById(R.id.tv_license);
        assertTrue(license.getMovementMethod() instanceof LinkMovementMethod);
        // The license text carries spans, and its first URLSpan must point at the Apache license
        // address.
        URLSpan[] links = ((Spanned) license.getText()).getSpans(0, license.length(), URLSpan.class);
        assertEquals("https://www.apache.org/licenses/LICENSE-2.0", links[0].getURL());

        // While activity checking is on, starting an intent that nothing resolves throws, and the
        // version row must still leave no started activity. Checking is switched off afterwards so
        // the unresolved market and mail intents are simply recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.findViewById(R.id.rl_version).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        about.findViewById(R.id.rl_assess).performClick();
        // The started intent holds the market view intent in its EXTRA_INTENT extra, so the inner
        // intent is unpacked before it is checked.
        Intent rate = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.syvadex.mobile.qr", rate.getDataString());

        about.findViewById(R.id.rl_customer).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        Uri mailto = mail.getData();
        assertEquals("mailto", mailto.getScheme());
        // The subject joins app name, Customer, version, model, system version and id with
        // hyphens, and it is compared URI-encoded at the end of the mailto string.
        String subject = "QR Scanner-Customer-1.0-" + AppInfo.model + "-" + AppInfo.sysVersion + "-" + AppInfo.androidId;
        assertTrue(mailto.toString().endsWith("?subject=" + Uri.encode(subject)));

        // The back arrow finishes the about activity.
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }
}
