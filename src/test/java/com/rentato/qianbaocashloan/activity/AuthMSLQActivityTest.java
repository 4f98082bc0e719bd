/*
 * Tests the authentication centre reached after applying. It covers the identity item, the items
 * listed by name in an expandable list, and the submit button that moves the application from
 * CERTIFICATIONING to CHECK_ING. Rows are found by the text of tv_score_authName among the list's
 * child views, so only rows already laid out can be read or opened. The carrier and JD items share
 * one screen and send a code that the test reads back from the stub server. Contacts come from a
 * provider the test registers, and the credit item is completed through a page the stub server
 * serves.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.AppHost;
import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.CardApi;
import stubserver.LoanApi;
import stubserver.LoanServer;

public class AuthMSLQActivityTest extends AppTest {

    private static final String MOBILE = "13912345678";
    private LoanServer.User user;

    /** The phone's contacts: one person with one number. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same single row whatever the uri or selection. The row has two
            // values, so the projection must name exactly two columns or addRow throws.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {"王五", "13900001111"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void anApplicationJustMade() {
        user = server.addUser(MOBILE, "abc123");
        // One bound card gives the apply screen's card stage a card, so the third press in apply()
        // can apply.
        CardApi.bind(user, "6222020200112233445", "ICBC", MOBILE);
    }

    /** Applies from the 贷款 tab with the amount, term and card given: the authentication centre. */
    private void apply() {
        homeAs(user);
        // The first press goes from home to the apply screen, the second passes the default amount
        // on to the card stage, and the third applies with the bound card.
        host.click(R.id.bt_next);
        host.click(R.id.bt_next);
        assertEquals(AuthMSLQActivity.class, host.click(R.id.bt_next).getClass());
        assertEquals(LoanApi.CERTIFICATIONING, LoanApi.status(user.userNo));
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private View item(String name) {
        ExpandableListView list = (ExpandableListView) host.current().findViewById(R.id.listview);
        // Only the list's current child views are searched, not its adapter, so the row must be on
        // screen; rows without tv_score_authName are skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_score_authName);
            if (t != null && t.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // The message lists every text on screen so a failure shows which rows were there.
        throw new AssertionError("no item " + name + " in " + AppHost.texts(host.current()));
    }

    private String status(String name) {
        return ((TextView) item(name).findViewById(R.id.tv_score_status)).getText().toString();
    }

    private Activity open(String name) {
        ExpandableListView list = (ExpandableListView) host.current().findViewById(R.id.listview);
        View row = item(name);
        // Position and id are looked up from the row itself, so the list's listener gets the
        // values a tap on that row would give.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return host.settle();
    }

    /** Fills the carrier or JD screen in front and answers the code the server texts. */
    private void authenticate(int button, String account, boolean rightCode) {
        host.type(R.id.et_jd_name, account);
        host.type(R.id.et_jd_pwd, "123456");
        host.click(button);
        String code = smsCode(MOBILE);
        if (!rightCode) {
            // A wrong code is the right one with its sixth character set to '1' if it was '0' and
            // to '0' otherwise, so 123450 becomes 123451. The code must therefore have at least
            // six characters.
            code = code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');
        }
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_code_validate)).setText(code);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_code_validate).performClick();
        host.settle();
    }

    @Test
    public void theRequiredItemsThenSubmitPutTheApplicationUnderReview() {
        apply();
        assertTrue(AppHost.texts(host.current()).containsAll(Arrays.asList("必选认证", "可选认证")));
        assertEquals("去认证", text(R.id.tv_score_id_auth));
        // Identity is entered on its own screen and returns to the centre; the server's user then
        // carries the name typed.
        assertEquals(AuthIdActivity.class, host.click(R.id.lly_score_id_auth).getClass());
        host.type(R.id.et_personName, "张三");
        host.type(R.id.et_certNo, "11010519491231002X");
        assertEquals(AuthMSLQActivity.class, host.click(R.id.bt_id_auth).getClass());
        assertEquals("已认证", text(R.id.tv_score_id_auth));
        assertEquals("张三", user.personName);

        assertEquals("去认证", status("运营商认证"));
        // The carrier item opens AuthJDActivity, the same class as the JD item, but with its own
        // title.
        assertEquals(AuthJDActivity.class, open("运营商认证").getClass());
        assertEquals("运营商认证", text(R.id.tv_title));
        authenticate(R.id.bt_operator_auth, MOBILE, true);
        assertEquals(AuthMSLQActivity.class, host.current().getClass());
        assertEquals("已认证", status("运营商认证"));

        // The provider is registered under the contacts authority before the item is opened.
        // Granting the permission then gives the app this one row, and the server stores it as
        // name and mobile.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        open("通讯录认证");
        host.answerPermissions(true);
        assertEquals("已认证", status("通讯录认证"));
        assertEquals("{name=王五, mobile=13900001111}", LoanApi.contacts.get(user.userNo).get(0).toString());

        // With the required items done, submitting opens the result screen and the server's status
        // becomes CHECK_ING.
        assertEquals(LoanResultActivity.class, host.click(R.id.bt_mslq_auth).getClass());
        assertEquals(LoanApi.CHECK_ING, LoanApi.status(user.userNo));
        assertEquals("借款审核", text(R.id.tv_title));
    }

    @Test
    public void theOptionalItemsJdAndCreditAreShownDone() throws Exception {
        // Identity is set on the server beforehand, so the centre shows it done without its screen
        // being used.
        user.personName = "张三";
        user.certNo = "11010519491231002X";
        apply();
        assertEquals("已认证", text(R.id.tv_score_id_auth));

        assertEquals(AuthJDActivity.class, open("京东认证").getClass());
        assertEquals("京东认证", text(R.id.tv_title));
        authenticate(R.id.bt_jd_auth, "zhangsan_jd", true);
        assertEquals("已认证", status("京东认证"));

        Activity web = open("芝麻信用");
        assertEquals(OtherWebActivity.class, web.getClass());
        WebView view = (WebView) web.findViewById(R.id.pull_webview);
        String page;
        // The shadow WebView only records the URL it was given, so the test fetches that page
        // itself from the stub server.
        try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher agree = Pattern.compile("id=\"agree\" href=\"([^\"]+)\"").matcher(page);
        // The page is the failure message, so a failed match shows what was served.
        assertTrue(page, agree.find());
        // Handing the agree link's href to the WebViewClient stands in for a tap on that link.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, agree.group(1));
        assertEquals(AuthMSLQActivity.class, host.settle().getClass());
        assertEquals("已认证", status("芝麻信用"));
        // Finishing the optional items leaves the required carrier item not done.
        assertEquals("去认证", status("运营商认证"));
    }

    @Test
    public void aWrongCodeOrAMissingItemIsRefused() {
        apply();
        // Submitting before identity is done is refused with a toast, and the centre stays in
        // front.
        host.click(R.id.bt_mslq_auth);
        assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
        assertEquals(AuthMSLQActivity.class, host.current().getClass());

        open("运营商认证");
        authenticate(R.id.bt_operator_auth, MOBILE, false);
        assertEquals("验证码错误，请重新认证", ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the carrier screen in front; going back shows the item still not
        // done.
        assertEquals(AuthJDActivity.class, host.current().getClass());
        host.back();
        assertEquals("去认证", status("运营商认证"));

        // After a click on the agreement row, submit is disabled and the application stays at
        // CERTIFICATIONING.
        host.click(R.id.lly_mslq_agree);
        assertFalse(host.current().findViewById(R.id.bt_mslq_auth).isEnabled());
        assertEquals(LoanApi.CERTIFICATIONING, LoanApi.status(user.userNo));
    }
}
