/*
 * Tests of every code-creator screen: they fill in fields, press submit, and check the code each
 * screen shows by decoding it. They also cover the validation toasts, and the intents that carry
 * contact and schedule data to the big-code screen. The CreatorTests helpers do the typing,
 * clicking, decoding, centre-colour reading and final checks, and the FileImageDecoder shadow is
 * installed for each test here. Expected payloads are spelt out in full, so any change to a
 * creator's field order, escaping or line endings fails here.
 */
package com.syvadex.mobile.qr.create;

import static com.syvadex.mobile.qr.create.CreatorTests.centre;
import static com.syvadex.mobile.qr.create.CreatorTests.checkCreated;
import static com.syvadex.mobile.qr.create.CreatorTests.cursorStaysWhereTyped;
import static com.syvadex.mobile.qr.create.CreatorTests.click;
import static com.syvadex.mobile.qr.create.CreatorTests.decode;
import static com.syvadex.mobile.qr.create.CreatorTests.open;
import static com.syvadex.mobile.qr.create.CreatorTests.pickDate;
import static com.syvadex.mobile.qr.create.CreatorTests.pickTime;
import static com.syvadex.mobile.qr.create.CreatorTests.shown;
import static com.syvadex.mobile.qr.create.CreatorTests.submitEmpty;
import static com.syvadex.mobile.qr.create.CreatorTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;
import com.syvadex.mobile.qr.FileImageDecoder;
import com.syvadex.mobile.qr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J8 and J9: every creator screen, on input made here, checked by decoding what it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoder.class)
public class CreateActivitiesTest {
    /**
     * These are the row ids that the single-code screens pass to checkCreated; the event and
     * big-code checks pass ll_bar alone.
     */
    private static final int[] ROWS = {R.id.ll_link, R.id.ll_color};

    @Before
    public void setUp() {
        // The shared helper state is reset so that no test depends on one that ran before it.
        CreatorTests.resetHost();
    }

    @Test
    public void wifi() throws Exception {
        CreateWifiActivity activity = open(CreateWifiActivity.class, null);
        submitEmpty(activity, R.id.ll_link);
        type(activity, R.id.et_name, "Home");
        type(activity, R.id.et_pwd, "abc123");
        ((Spinner) activity.findViewById(R.id.sp_spinner)).setSelection(0);
        click(activity, R.id.iv_submit);
        checkCreated(activity, "WIFI:S:Home;T:WPA;P:abc123;;", Color.parseColor("#00897B"), ROWS);

        type(activity, R.id.et_name, "Cafe: Mill");
        type(activity, R.id.et_pwd, "a;b,c");
        click(activity, R.id.iv_submit);
        // SSID and password hold ':', ';' and ','; parsing them back through ZXing checks the
        // escaping by round trip instead of by exact text.
        WifiParsedResult wifi = (WifiParsedResult) ResultParser.parseResult(decode(shown(activity)));
        assertEquals("Cafe: Mill", wifi.getSsid());
        assertEquals("a;b,c", wifi.getPassword());
    }

    @Test
    public void website() throws Exception {
        CreateWebsiteActivity activity = open(CreateWebsiteActivity.class, null);
        submitEmpty(activity, R.id.ll_link);
        type(activity, R.id.et_name, "example");
        click(activity, R.id.bt4);
        click(activity, R.id.bt1);
        cursorStaysWhereTyped(activity, 8);
        type(activity, R.id.et_name, "https://example.com");
        click(activity, R.id.iv_submit);
        checkCreated(activity, "https://example.com", Color.parseColor("#3949AB"), ROWS);
    }

    @Test
    public void email() throws Exception {
        CreateEmailActivity activity = open(CreateEmailActivity.class, null);
        submitEmpty(activity, R.id.ll_link);
        type(activity, R.id.et_name, "ann");
        click(activity, R.id.bt1);
        type(activity, R.id.et_name, "ann@example");
        click(activity, R.id.bt2);
        cursorStaysWhereTyped(activity, 3);
        type(activity, R.id.et_name, "ann@example.com");
        click(activity, R.id.iv_submit);
        checkCreated(activity, "ann@example.com", Color.parseColor("#D81B60"), ROWS);
    }

    @Test
    public void phone() throws Exception {
        CreatePhoneActivity activity = open(CreatePhoneActivity.class, null);
        submitEmpty(activity, R.id.ll_link);
        type(activity, R.id.et_name, "5550100");
        click(activity, R.id.iv_submit);
        // The screen adds the tel: prefix to the digits typed.
        checkCreated(activity, "tel:5550100", Color.parseColor("#43A047"), ROWS);
    }

    @Test
    public void sms() throws Exception {
        CreateSMSActivity activity = open(CreateSMSActivity.class, null);
        // The message is filled in before the empty submit, so that submit lacks only the number.
        type(activity, R.id.et_content, "see you");
        submitEmpty(activity, R.id.ll_link);
        type(activity, R.id.et_name, "12345");
        click(activity, R.id.iv_submit);
        // The payload joins number and message as smsto:number:message.
        checkCreated(activity, "smsto:12345:see you", Color.parseColor("#00ACC1"), ROWS);
    }

    @Test
    public void text() throws Exception {
        CreateTextActivity activity = open(CreateTextActivity.class, null);
        submitEmpty(activity, R.id.ll_link);
        type(activity, R.id.et_name, "100% plain text");
        click(activity, R.id.iv_submit);
        checkCreated(activity, "100% plain text", Color.parseColor("#1E88E5"), ROWS);
    }

    @Test
    public void barcode() throws Exception {
        // BAR_TYPE 4 selects EAN-13, as the asserted title shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateBarcodeActivity.class).putExtra("BAR_TYPE", 4);
        CreateBarcodeActivity activity = open(CreateBarcodeActivity.class, intent);
        assertEquals("Create EAN 13", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        submitEmpty(activity, R.id.ll_link);
        // Input that is not digits shows no code and toasts toast_code_check.
        type(activity, R.id.et_name, "12ab");
        click(activity, R.id.iv_submit);
        assertNull(shown(activity));
        assertEquals(activity.getString(R.string.toast_code_check), ShadowToast.getTextOfLatestToast());
        // The last digit is a valid check digit: 6+0+2+4+6+8=26 plus 3×(9+1+3+5+7+9)=102 gives
        // 128, and 130−128=2.
        type(activity, R.id.et_name, "6901234567892");
        click(activity, R.id.iv_submit);
        assertEquals(BarcodeFormat.EAN_13, decode(shown(activity)).getBarcodeFormat());
        // For the barcode the expected colour argument is 0.
        checkCreated(activity, "6901234567892", 0, ROWS);
    }

    @Test
    public void calendarEventWithTimesAndAllDay() throws Exception {
        CreateNoticeActivity activity = open(CreateNoticeActivity.class, null);
        submitEmpty(activity, R.id.ll_bar);
        type(activity, R.id.et_name, "Meeting");
        // A summary alone already decodes as a calendar event.
        click(activity, R.id.iv_submit);
        assertEquals(ParsedResultType.CALENDAR, ResultParser.parseResult(decode(shown(activity))).getType());
        type(activity, R.id.et_location, "Room 4");
        type(activity, R.id.et_description, "Plans");
        // Month 2 shows as "2099-3-7" and becomes 0307 in DTSTART, so the month argument counts
        // from zero.
        pickDate(activity, R.id.tv_sday, 2099, 2, 7);
        pickTime(activity, R.id.tv_stime, 9, 5);
        pickDate(activity, R.id.tv_eday, 2099, 2, 8);
        pickTime(activity, R.id.tv_etime, 17, 30);
        assertEquals("2099-3-7", ((TextView) activity.findViewById(R.id.tv_sday)).getText().toString());
        click(activity, R.id.iv_submit);
        // Lines come in a fixed order: start, end, summary, description, location.
        checkCreated(activity, "BEGIN:VEVENT\nDTSTART:20990307T090500\nDTEND:20990308T173000\nSUMMARY:Meeting\n"
                + "DESCRIPTION:Plans\nLOCATION:Room 4\nEND:VEVENT\n", Color.parseColor("#FB8C00"), R.id.ll_bar);

        ((CheckBox) activity.findViewById(R.id.cb_allday)).setChecked(true);
        click(activity, R.id.iv_submit);
        assertEquals("BEGIN:VEVENT\nDTSTART;VALUE=DATE:20990307\nDTEND;VALUE=DATE:20990308\nSUMMARY:Meeting\n"
                + "DESCRIPTION:Plans\nLOCATION:Room 4\nEND:VEVENT\n", decode(shown(activity)).getText());
    }

    @Test
    public void contactOpensTheBigCodeWithItsVCard() throws Exception {
        CreateContactActivity activity = open(CreateContactActivity.class, null);
        // Submitting an empty contact starts nothing.
        click(activity, R.id.iv_submit);
        assertNull(shadowOf(activity).getNextStartedActivity());
        type(activity, R.id.et_name, "Doe");
        type(activity, R.id.et_name1, "Jane");
        type(activity, R.id.et_org, "Acme");
        type(activity, R.id.et_post, "Engineer");
        type(activity, R.id.et_tel, "5550100");
        type(activity, R.id.et_email, "jane@example.com");
        type(activity, R.id.et_url, "example.com");
        type(activity, R.id.et_location, "12 Mill Lane, Leeds");
        type(activity, R.id.et_description, "Card");
        click(activity, R.id.iv_submit);
        Intent big = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateQrBigActivity.class.getName(), big.getComponent().getClassName());
        // Contacts are sent to the big-code screen with QR_TYPE 2; schedules use 1.
        assertEquals(2, big.getIntExtra("QR_TYPE", 0));
        // The description joins the description, the given name followed by the family name with
        // no space, the phone and the email, one per line.
        assertEquals("Card\nJaneDoe\n5550100\njane@example.com", big.getStringExtra("CODE_DESCRIPTION"));

        // N lists family then given name, while FN runs given and family names together, matching
        // the description.
        String vcard = "BEGIN:VCARD\nVERSION:2.1\nN;CHARSET=UTF-8:Doe;Jane\nFN;CHARSET=UTF-8:JaneDoe\n"
                + "ORG;CHARSET=UTF-8:Acme\nTITLE;CHARSET=UTF-8:Engineer\nTEL:5550100\nEMAIL:jane@example.com\n"
                + "ADR;CHARSET=UTF-8:;;12 Mill Lane, Leeds\nURL;CHARSET=UTF-8:example.com\nEND:VCARD";
        assertEquals(vcard, big.getStringExtra("CODE_CONTENT"));
        CreateQrBigActivity shownBig = open(CreateQrBigActivity.class, big);
        assertEquals(activity.getString(R.string.page_create_contact), ((TextView) shownBig.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Card\nJaneDoe\n5550100\njane@example.com", ((TextView) shownBig.findViewById(R.id.tv_content)).getText().toString());
        ParsedResult card = ResultParser.parseResult(decode(shown(shownBig)));
        assertEquals(ParsedResultType.ADDRESSBOOK, card.getType());
        // The display result follows ZXing's address-book order, not the order in the vCard.
        assertEquals("JaneDoe\nEngineer\nAcme\n12 Mill Lane, Leeds\n5550100\njane@example.com\nexample.com", card.getDisplayResult());
        checkCreated(shownBig, vcard, Color.parseColor("#5E35B1"), R.id.ll_bar);
        bigCodeWithoutLogo(activity, Color.parseColor("#5E35B1"));
    }

    @Test
    public void scheduleOpensTheBigCodeWithItsEvent() throws Exception {
        CreateScheduleActivity activity = open(CreateScheduleActivity.class, null);
        type(activity, R.id.et_name, "Trip");
        click(activity, R.id.iv_submit);
        // Submitting without picked dates still yields a payload that parses as a calendar event;
        // the Result is built with no bytes or points just to parse the text.
        String unpicked = shadowOf(activity).getNextStartedActivity().getStringExtra("CODE_CONTENT");
        assertEquals(ParsedResultType.CALENDAR, ResultParser.parseResult(new Result(unpicked, null, null, null)).getType());
        // Month 6 counts from zero and becomes 07 in the dates.
        pickDate(activity, R.id.tv_sday, 2099, 6, 1);
        pickTime(activity, R.id.tv_stime, 8, 0);
        pickDate(activity, R.id.tv_eday, 2099, 6, 2);
        pickTime(activity, R.id.tv_etime, 20, 15);
        // Picked times show with seconds, as HH:mm:ss.
        assertEquals("20:15:00", ((TextView) activity.findViewById(R.id.tv_etime)).getText().toString());
        click(activity, R.id.iv_submit);
        Intent big = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, big.getIntExtra("QR_TYPE", 0));
        String event = "BEGIN:VEVENT\nDTSTART:20990701T080000\nDTEND:20990702T201500\nSUMMARY:Trip\n"
                + "DESCRIPTION:\nLOCATION:\nEND:VEVENT\n";
        assertEquals(event, big.getStringExtra("CODE_CONTENT"));
        CreateQrBigActivity shownBig = open(CreateQrBigActivity.class, big);
        assertEquals(activity.getString(R.string.page_create_schedule), ((TextView) shownBig.findViewById(R.id.tv_title)).getText().toString());
        Result decoded = decode(shown(shownBig));
        assertEquals(event, decoded.getText());
        // With the logo on, the centre pixel of the big code has the creator's logo colour.
        assertEquals(Color.parseColor("#FB8C00"), centre(shown(shownBig)));
        ((CheckBox) activity.findViewById(R.id.cb_allday)).setChecked(true);
        click(activity, R.id.iv_submit);
        // All-day is checked on the creator after the big screen opened, and a resubmit sends
        // date-only values.
        assertEquals("BEGIN:VEVENT\nDTSTART;VALUE=DATE:20990701\nDTEND;VALUE=DATE:20990702\nSUMMARY:Trip\n"
                + "DESCRIPTION:\nLOCATION:\nEND:VEVENT\n", shadowOf(activity).getNextStartedActivity().getStringExtra("CODE_CONTENT"));
        bigCodeWithoutLogo(activity, Color.parseColor("#FB8C00"));
    }

    /** With the creator's logo box cleared, the big code has no logo, also after a recolour. */
    private static void bigCodeWithoutLogo(Activity creator, int logoColor) {
        ((CheckBox) creator.findViewById(R.id.cb_logo)).setChecked(false);
        // The submit after clearing the logo box must still start the big-code screen, whose
        // intent is opened next.
        click(creator, R.id.iv_submit);
        CreateQrBigActivity big = open(CreateQrBigActivity.class, shadowOf(creator).getNextStartedActivity());
        assertNotEquals(logoColor, centre(shown(big)));
        click(big, R.id.rb4);
        // Choosing rb4 redraws the code, and the centre must still differ from the logo colour.
        assertNotEquals(logoColor, centre(shown(big)));
    }

    @Test
    public void theBigCodeWarnsWhenItsContentCannotBeEncoded() {
        // Empty content with QR_TYPE 2 makes the big screen show no image and toast
        // toast_code_check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateQrBigActivity.class)
                .putExtra("QR_TYPE", 2).putExtra("CODE_CONTENT", "").putExtra("CODE_DESCRIPTION", "");
        CreateQrBigActivity activity = open(CreateQrBigActivity.class, intent);
        assertNull(shown(activity));
        assertEquals(activity.getString(R.string.toast_code_check), ShadowToast.getTextOfLatestToast());
    }
}
