package com.rentato.qianbaocashloan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.base.CommInfo;
import com.rentato.qianbaocashloan.base.SPComm;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.permission.Permission;
import com.rentato.qianbaocashloan.tools.JsonUtil;
import com.rentato.qianbaocashloan.tools.LocateService;
import com.zl.mb.application.MyApp;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;

import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.LoanServer;

/**
 * Plays the Android host under Robolectric: starts the activities the app starts, runs the main
 * looper (and its clock) while the app's network threads answer, and reads what the screen shows.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** Intents for components outside this app (install, dial, SMS…), in the order they were sent. */
    public final List<Intent> outside = new ArrayList<>();

    public AppHost() {
        // A new process: the app's statics start as the class gives them.
        UIApplication.isLogin = false;
        UIApplication.userInfo = null;
        UIApplication.cookieList = null;
        UIApplication.isLocateSuccess = false;
        UIApplication.applyNo = "";
        CommInfo.commInfo = null;
        forget(Permission.class, "mInstance");
        // Android creates the app's bound service when it is bound.
        LocateService service = Robolectric.buildService(LocateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocateService.class),
                service.onBind(new Intent(app, LocateService.class)));
    }

    /** Clears a static singleton field, as a new process starts without it. */
    private static void forget(Class<?> cls, String field) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A login saved as the app saves it: the session cookie and the login flag. */
    public void savedLogin(String sessionId) {
        HttpCookie cookie = new HttpCookie("JSESSIONID", sessionId);
        cookie.setPath("/");
        cookie.setVersion(0);
        URI domain = URI.create(System.getProperty(LoanServer.SETTING));
        MyApp.getInstance().getPersistentCookieStore().add(domain, cookie);
        AssistTool.PreferenceManager pm = new AssistTool.PreferenceManager(app, SPComm.LOGIN);
        pm.savePreferenceBoolean(SPComm.LOGIN_INFO_ISLOGIN, true);
        pm.savePreferenceBoolean(SPComm.LOGIN_INFO_FIRST, true);
        pm.savePreferenceString(SPComm.LOGIN_COOKIE, JsonUtil.toJson(OkHttpClientManager.getInstance().getHttpCookies(domain)));
    }

    /** Answers the permission request of the screen in front (the app's PermissionActivity). */
    public Activity answerPermissions(boolean grant) {
        Activity a = current();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return settle();
    }

    /** Presses Back on the screen in front and runs until the app settles. */
    public Activity back() {
        Activity a = current();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        if (!a.onKeyDown(KeyEvent.KEYCODE_BACK, down)) {
            a.onBackPressed();
        }
        return settle();
    }

    /** Clicks a view of the screen in front and runs until the app settles. */
    public Activity click(int id) {
        View v = current().findViewById(id);
        if (!v.isShown() || !v.isEnabled()) {
            throw new AssertionError("not a view a person can press: " + v);
        }
        v.performClick();
        return settle();
    }

    /** Types text into a field of the screen in front. */
    public void type(int id, String text) {
        ((TextView) current().findViewById(id)).setText(text);
        settle();
    }

    /** Comes back from an outside screen (the dialer…): the screen in front stops, starts again and resumes. */
    public Activity returnFromOutside() {
        controllerOf(current()).pause().stop().restart().resume();
        return settle();
    }

    /** Recreates the screen in front from its saved state, as a rotation does, and runs until the app settles. */
    public Activity recreate() {
        controllerOf(current()).recreate();
        return settle();
    }

    /** Launches the manifest's launcher intent and runs until the app settles. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        return settle();
    }

    /** Lets the app's clock run on by the given time. */
    public void clock(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Runs the main looper in steps of 100 ms until nothing new happens for a while. */
    public Activity settle() {
        int quiet = 0;
        for (int i = 0; i < 300 && quiet < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet = followStarts() | followFinishes() || httpBusy() ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return current();
    }

    /** Runs the app until the condition holds (a server-side effect of a background thread). */
    public void until(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            settle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app never got there");
        }
        settle();
    }

    /** Whether the app's HTTP client still has calls running or queued. */
    private static boolean httpBusy() {
        try {
            Field f = OkHttpClientManager.class.getDeclaredField("mOkHttpClient");
            f.setAccessible(true);
            Dispatcher d = ((OkHttpClient) f.get(OkHttpClientManager.getInstance())).getDispatcher();
            return d.getRunningCallCount() + d.getQueuedCallCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The screen in front: the last started activity that is not finishing. */
    public Activity current() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    private boolean followStarts() {
        boolean any = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
            any = true;
        }
        return any;
    }

    /** Destroys finished activities; when the one in front finished, hands its result back and resumes the one below. */
    private boolean followFinishes() {
        boolean any = false;
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = started.get(i);
            if (c.get().isFinishing() && !destroyed.contains(c)) {
                destroyed.add(c);
                any = true;
                Activity below = current();
                unanswered.add(c);
                if (i == started.size() - 1 || below == null || started.indexOf(controllerOf(below)) < i) {
                    c.pause();
                    if (below != null) {
                        handBackResults(below);
                    }
                    if (below != null && stopped.remove(controllerOf(below))) {
                        controllerOf(below).restart().resume();
                    }
                }
                c.stop().destroy();
            }
        }
        return any;
    }

    /** Hands an activity coming to the front the results of those it started that have finished since. */
    private void handBackResults(Activity front) {
        for (java.util.Iterator<ActivityController<? extends Activity>> it = unanswered.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (starters.get(c) == front) {
                it.remove();
                try {
                    shadowOf(front).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a request code: no result to hand back
                }
            }
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : started) {
            if (c.get() == a) {
                return c;
            }
        }
        return null;
    }

    private final List<ActivityController<? extends Activity>> destroyed = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    /** Finished activities whose result their starter has not had yet (it gets it when it comes to the front). */
    private final List<ActivityController<? extends Activity>> unanswered = new ArrayList<>();
    private final java.util.Map<ActivityController<? extends Activity>, Activity> starters = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null || !name.startsWith(app.getPackageName())) {
            outside.add(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            Activity below = current();
            ActivityController<? extends Activity> belowController = below == null ? null : controllerOf(below);
            if (belowController != null) {
                belowController.pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            // The starter is the activity on top, even when it finishes as it starts this one.
            ActivityController<? extends Activity> top = null;
            for (ActivityController<? extends Activity> s : started) {
                top = destroyed.contains(s) ? top : s;
            }
            starters.put(c, top == null ? null : top.get());
            started.add(c);
            c.setup();
            if (belowController != null && !below.isFinishing()) {
                belowController.stop();
                stopped.add(belowController);
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Pulls a view of the screen in front (a pull-to-refresh list) down with a finger, lets go and settles. */
    public Activity pullDown(int id) {
        View v = current().findViewById(id);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 640; y += 40) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 640, 0));
        return settle();
    }

    /** The dialog in front: the last shown that still shows, or null. */
    public static Dialog dialog() {
        Dialog front = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            front = d.isShowing() ? d : front;
        }
        return front;
    }

    /**
     * Presses what shows the text in the dialog in front, else in the screen in front, as a finger
     * does: the view or its nearest ancestor with a click listener, or else the list row it is in.
     */
    public Activity clickText(String text) {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : current().getWindow().getDecorView();
        View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text + ": " + texts(current()));
        }
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            AbsListView list = (AbsListView) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        return settle();
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the visible TextViews (buttons included) of an activity's window. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws an activity's window at phone size into a PNG file. */
    public static void png(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
