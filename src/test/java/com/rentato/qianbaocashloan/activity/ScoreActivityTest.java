/*
 * Checks the credit score screen and its promotion screen. The panel must draw the score, its band
 * and the fixed scale. The promotion screen must show the next band and list authentication items
 * from the server, each opening its own authentication. drawn() renders the panel onto a bitmap
 * canvas and collects every text drawn through Robolectric's shadow canvas. openScore reaches the
 * screen from the personal tab and advances the clock past the panel's animation. item() and tap()
 * find and click rows in the promotion list.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.tools.TimeUtils;
import com.rentato.qianbaocashloan.view.score.ScoreCreditPanel;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.LoanApi;
import stubserver.LoanServer;

public class ScoreActivityTest extends AppTest {

    /** The texts the panel draws. */
    private List<String> drawn() {
        View panel = host.current().findViewById(R.id.panel);
        // The panel must already have a laid-out size, since a zero width or height makes
        // createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888));
        panel.draw(canvas);
        ShadowCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        // The shadow canvas records each drawText call in order, so the list keeps duplicates and
        // drawing order.
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** Opens the score from the personal tab, the user's info read again, and lets the panel's animation end. */
    private void openScore() {
        // Switching to the first tab and back makes the personal tab read the user's info again,
        // so a score changed on the server reaches the app.
        host.click(R.id.rb1);
        host.click(R.id.rb3);
        assertEquals(ScoreActivity.class, host.click(R.id.lly_fen).getClass());
        // Two seconds lets the panel's animation finish before its texts are read.
        host.clock(Duration.ofSeconds(2));
    }

    @Test
    public void theScoreAndItsBandShowOnThePanelAndAtThePromotion() {
        LoanServer.User user = server.addUser("13800000011", "abc123");
        homeAs(user);
        // Each row holds the server score, the score the panel shows, its band, the next score and
        // the next band. The shown score is clamped to the scale, so 250 shows as 300 and 990 as
        // 950.
        String[][] bands = {
                {"250", "300", "继续努力", "550", "信用中等"},
                {"600", "600", "信用良好", "650", "信用优秀"},
                {"700", "700", "信用极好", "950", "全球最棒"},
                {"990", "950", "全球最棒", "950", "全球最棒"}};
        for (String[] band : bands) {
            user.score = band[0];
            openScore();
            List<String> drawn = drawn();
            // The drawn list is the failure message. The scale labels and the end values 300 and
            // 950 must appear whatever the score.
            assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList(band[1], band[2], "钱包分越高 可借款额度越高",
                    "评估时间:" + TimeUtils.getSimpleCurrentDate1(), "较差", "中等", "良好", "优秀", "较好", "300", "950")));
            assertEquals(ScorePromoteActivity.class, host.click(R.id.btn_tifen).getClass());
            // subList(1, 5) drops the server score and compares the four values the promotion
            // screen shows.
            assertEquals(Arrays.asList(band).subList(1, 5), Arrays.asList(text(R.id.tv_score_now), text(R.id.tv_score_state),
                    text(R.id.tv_score_next), text(R.id.tv_score_state_next)));
            // Two backs return to the home screen, so the next openScore starts from the tabs
            // again.
            host.back();
            host.back();
        }
    }

    /** The row of an item, the list scrolled to its end when the row is below the screen. */
    private View item(String name) {
        ExpandableListView list = host.current().findViewById(R.id.listview);
        // The first pass searches the visible rows; the second searches again after scrolling to
        // the last position. A row missing after both passes fails the test.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView tv = list.getChildAt(i).findViewById(R.id.tv_score_authName);
                if (tv != null && tv.getText().toString().equals(name)) {
                    return list.getChildAt(i);
                }
            }
            // Selecting the last position brings later rows on screen, and settling lays them out
            // as children.
            list.setSelection(list.getCount() - 1);
            host.settle();
        }
        throw new AssertionError("no item " + name);
    }

    private void tap(String name) {
        ExpandableListView list = host.current().findViewById(R.id.listview);
        View v = item(name);
        // The position comes from the row view itself, so the click listener gets the same
        // position a real tap would give.
        list.performItemClick(v, list.getPositionForView(v), 0);
        host.settle();
    }

    @Test
    public void thePromotionWaitsForThePanelThenListsTheServersItemsWhichOpenTheirAuthentication() {
        LoanServer.User user = server.addUser("13800000012", "abc123");
        // Marking item "11" as done for this user makes exactly one listed item show as
        // authenticated.
        LoanApi.authDone.put(user.userNo, new java.util.HashSet<>(Arrays.asList("11")));
        homeAs(user);
        openScore();
        ScoreCreditPanel panel = host.current().findViewById(R.id.panel);
        View button = host.current().findViewById(R.id.btn_tifen);
        // Restarting the animation disables the button. It is still off at 1400 ms and on by 1600
        // ms, so it turns on between those times.
        panel.drawAnimation();
        assertFalse(button.isEnabled());
        host.clock(Duration.ofMillis(1400));
        assertFalse(button.isEnabled());
        host.clock(Duration.ofMillis(200));
        assertTrue(button.isEnabled());

        host.click(R.id.btn_tifen);
        // A done item shows its done status and hides its arrow.
        assertEquals("已认证", ((TextView) item("京东认证").findViewById(R.id.tv_score_status)).getText().toString());
        assertFalse(item("京东认证").findViewById(R.id.iv_icon_more).isShown());
        assertEquals("去认证", ((TextView) item("运营商认证").findViewById(R.id.tv_score_status)).getText().toString());
        // Tapping a done item stays on the promotion screen.
        tap("京东认证");
        assertEquals(ScorePromoteActivity.class, host.current().getClass());
        tap("运营商认证");
        assertEquals(AuthJDActivity.class, host.current().getClass());
        // An item not yet done opens the authentication screen with authType "01".
        assertEquals("01", host.current().getIntent().getStringExtra("authType"));
    }
}
