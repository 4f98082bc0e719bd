/*
 * Tests the guide that appears when the app is launched with the phone-state permission granted.
 * Its pager has three pages, and a left swipe on the first page keeps the guide in front. A left
 * swipe on the last page opens HomeActivity, and so does Back.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;

import org.junit.Before;
import org.junit.Test;

public class GuideViewActivityTest extends AppTest {

    private Activity guide;

    @Before
    public void firstRun() {
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        guide = host.launch();
        assertEquals(GuideViewActivity.class, guide.getClass());
    }

    private void swipeLeft() {
        // One gesture from x 400 through 250 to 20 at y 300, lasting 40 ms, sent through the
        // activity so it reaches the pager as a touch would.
        long t = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 300, 0));
    }

    @Test
    public void threePagesAndALeftFlingPastTheLastOpensHome() {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_view);
        assertEquals(3, pager.getAdapter().getCount());
        swipeLeft();
        host.settle();
        // The same activity is still in front after swiping on the first page.
        assertSame(guide, host.current());
        // Jumps to the last page, whose only text is the hint, and swipes left from there.
        pager.setCurrentItem(2);
        assertEquals("[左滑有惊喜]", com.rentato.qianbaocashloan.AppHost.texts(guide).toString());
        swipeLeft();
        assertEquals(HomeActivity.class, host.settle().getClass());
    }

    @Test
    public void backOpensHome() {
        assertEquals(HomeActivity.class, host.back().getClass());
    }
}
