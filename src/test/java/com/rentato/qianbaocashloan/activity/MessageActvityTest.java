/*
 * Drives the message list under the personal tab: pages of twenty, pull-to-refresh, deleted
 * messages, opening text and web messages, and read state. Helpers find on-screen rows by title
 * and tap them through performItemClick. drag sends synthetic touch events so the pull-to-refresh
 * library sees real gestures. messagesOpenedBy creates the user and messages before opening the
 * list, so messages added on HomeApi afterwards show only after a refresh.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentato.qianbaocashloan.AppHost;
import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.HomeApi;
import stubserver.LoanServer;

public class MessageActvityTest extends AppTest {

    private ListView list() {
        // The pull-to-refresh view wraps a ListView, and getRefreshableView returns that inner
        // list.
        return ((PullToRefreshListView) host.current().findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
    }

    /** The message rows the list holds (without the pull header and footer rows). */
    private int rows() {
        // Header and footer rows hold the pull indicators, so subtracting them counts message rows
        // only; for 45 messages fully loaded this gives 45.
        return list().getCount() - list().getHeaderViewsCount() - list().getFooterViewsCount();
    }

    /** The row showing a title, among those on screen. */
    private TextView row(String title) {
        // Only child views currently on screen are searched, so a title scrolled out of view is
        // not found and the helper throws.
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView tv = list().getChildAt(i).findViewById(R.id.tv_title);
            if (tv != null && tv.getText().toString().equals(title)) {
                return tv;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void tap(String title) {
        // The title's parent is the row view, and the list maps it to its adapter position so the
        // click reaches the right item.
        View v = (View) row(title).getParent();
        list().performItemClick(v, list().getPositionForView(v), 0);
        host.settle();
    }

    /** A finger drags the view by dy pixels in small steps, then rests before lifting (no fling). */
    private void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        // An upward drag (dy < 0) starts 10px above the bottom edge and a downward one 10px below
        // the top, so the finger's path stays over the view.
        float x = v.getWidth() / 2f, y = dy < 0 ? v.getHeight() - 10 : 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves go in steps of about 20px, 5ms apart; for example, dy = 400 gives 20 steps of 20px
        // each.
        for (int i = 1, steps = Math.abs(dy) / 20; i <= steps; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, MotionEvent.ACTION_MOVE, x, y + dy * i / steps, 0));
        }
        // A last move at 900ms repeats the end point, so the speed at lift is near zero and no
        // fling follows.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, y + dy, 0));
        host.settle();
    }

    private void scrollToTheEnd() {
        // Drags up 100px per item the list holds, far enough to reach the last row and start
        // loading the next page.
        drag(list(), -100 * list().getCount());
    }

    private LoanServer.User messagesOpenedBy(int count) {
        LoanServer.User user = server.addUser("13600000001", "abc123");
        for (int i = 1; i <= count; i++) {
            HomeApi.message(user.userNo, "消息" + i, "内容" + i, "01");
        }
        homeAs(user);
        host.click(R.id.rb3);
        assertEquals(MessageActvity.class, host.click(R.id.ll_message).getClass());
        return user;
    }

    @Test
    public void pagesOfTwentyLoadAtTheEndUntilTheLastAndPullingDownReloadsPageOne() {
        messagesOpenedBy(45);
        // With 45 messages the list shows 20 rows, then 40, then 45. The count of shown dialogs is
        // taken before one more scroll so the test can check that nothing loads after the last
        // page.
        assertEquals(20, rows());
        row("消息45");
        scrollToTheEnd();
        assertEquals(40, rows());
        // After the second page loads, the list is left at position 20 rather than jumping back to
        // the top.
        assertEquals(20, list().getFirstVisiblePosition());
        scrollToTheEnd();
        assertEquals(45, rows());
        int loads = ShadowDialog.getShownDialogs().size();
        scrollToTheEnd();
        assertEquals(45, rows());
        assertEquals(loads, ShadowDialog.getShownDialogs().size());

        HomeApi.message(null, "消息46", "给所有人", "01");
        // The inner list is first dragged back to the top; then pulling the wrapper down 400px
        // refreshes, which reloads only page one, now including the message sent to everyone.
        drag(list(), 100 * list().getCount());
        drag(host.current().findViewById(R.id.pullToRefreshListView1), 400);
        assertEquals(20, rows());
        row("消息46");
    }

    @Test
    public void aDeletedMessageIsNotShown() {
        // The deleted message exists on the server, but the list must not show it.
        HomeApi.message(null, "已删除的消息", "内容", "01").deleted = true;
        messagesOpenedBy(2);
        row("消息2");
        assertFalse(AppHost.texts(host.current()).contains("已删除的消息"));
    }

    @Test
    public void openingAnUnreadMessageMarksItReadAndShowsItsTextOrPage() {
        LoanServer.User user = messagesOpenedBy(0);
        // With no messages, a toast reports that there is no data.
        assertEquals("暂无数据！", ShadowToast.getTextOfLatestToast());
        HomeApi.Msg text = HomeApi.message(user.userNo, "还款提醒", "您的借款明日到期", "01");
        String about = server.url() + "/cash_loan/views/about.html";
        HomeApi.message(user.userNo, "关于我们", about, "02");
        drag(host.current().findViewById(R.id.pullToRefreshListView1), 400);
        // Unread rows use color_text_black and read rows use color_text_hint.
        int unread = host.app.getResources().getColor(R.color.color_text_black);
        assertEquals(unread, row("还款提醒").getCurrentTextColor());

        tap("还款提醒");
        assertEquals(MsgTextActivity.class, host.current().getClass());
        assertEquals("还款提醒", ((TextView) host.current().findViewById(R.id.tv_title_text)).getText().toString());
        assertEquals("您的借款明日到期", ((TextView) host.current().findViewById(R.id.tv_content_text)).getText().toString());
        // A message from today shows "今天" followed by the hour and minutes taken from
        // effectiveTime.
        assertEquals("今天 " + text.effectiveTime.substring(8, 10) + ":" + text.effectiveTime.substring(10, 12),
                ((TextView) host.current().findViewById(R.id.tv_time_text)).getText().toString());
        assertTrue(HomeApi.read(text, user.userNo));
        host.click(R.id.iv_back);
        assertEquals(host.app.getResources().getColor(R.color.color_text_hint), row("还款提醒").getCurrentTextColor());

        // The message of type "02", whose content is a URL, opens OtherWebActivity with that URL
        // and the message title.
        tap("关于我们");
        assertEquals(OtherWebActivity.class, host.current().getClass());
        assertEquals(about, host.current().getIntent().getStringExtra("url"));
        assertEquals("关于我们", ((TextView) host.current().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void withoutALoginMessagesToEveryoneShowButStayUnread() {
        HomeApi.Msg all = HomeApi.message(null, "新用户专享", "注册即可借款", "01");
        home();
        host.click(R.id.rb3);
        host.click(R.id.ll_message);
        tap("新用户专享");
        assertEquals(MsgTextActivity.class, host.current().getClass());
        // Without a login, opening the message records no read under the empty user number.
        assertFalse(HomeApi.read(all, ""));
    }
}
