/*
 * Drives the library's UpdateManager directly from an activity, with each report arriving as a
 * message on a main-looper handler. web() builds an UpdateResponse pointing at the web archive on
 * the test server. answer() reads the latest notice dialog and clicks one of its buttons. next()
 * waits for a given report. The single test depends on its order, with report numbers counting up
 * through it. It copies the assets twice, then accepts, postpones and refuses web updates. It then
 * cancels a download that never answers, and ends with an APK update that sends an install intent.
 */
package com.zl.mb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.rentato.qianbaocashloan.AppTest;
import com.zl.mb.domain.UpdateResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.WebApi;

/** The mobilebase updater as an app calls it: from an activity, reporting to the caller's handler. */
public class LibraryUpdateManagerTest extends AppTest {

    /**
     * Every message's what is appended in arrival order, while lastData keeps only the latest
     * bundle.
     */
    private final List<Integer> reports = new ArrayList<>();
    private Bundle lastData;
    private final Handler caller = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            reports.add(msg.what);
            lastData = msg.getData();
        }
    };

    private UpdateResponse web(String force) {
        // Gson's fromJson parses leniently, so unquoted keys and single-quoted values are
        // accepted. A webSize of 2048 later shows as 2KB.
        return new Gson().fromJson("{version:{webVersion:'" + WebApi.WEB_VERSION + "',webPath:'" + server.url()
                + "/app/web.zip',webSize:'2048',webForce:'" + force + "'}}", UpdateResponse.class);
    }

    /** The notice dialog's title and message, then the answer given with one of its buttons. */
    private String answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Title, message and button text are joined with spaces, so one string comparison covers
        // all three.
        String shown = shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage() + " " + dialog.getButton(button).getText();
        dialog.getButton(button).performClick();
        host.settle();
        return shown;
    }

    private int next(int count) {
        // next(n) waits until exactly n reports exist, so each call must follow exactly one new
        // report.
        host.until(() -> reports.size() == count);
        return reports.get(count - 1);
    }

    @Test
    public void copiesItsAssetsAndUpdatesTheWebResourcesOrTheApkAsTheCallersResponseSays() throws IOException {
        Activity activity = home();
        // External storage is marked mounted before the local path is read and the copy runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File www = new File(AppUtils.getLocalPath(activity));
        // Copying with false and then with true each reports 0, and afterwards the web directory
        // exists.
        new UpdateManager(activity, caller).CopyFromAssets(false);
        assertEquals(0, next(1));
        new UpdateManager(activity, caller).CopyFromAssets(true);
        assertEquals(0, next(2));
        assertTrue(www.isDirectory());

        new UpdateManager(activity, caller).update(web("0"), activity);
        assertEquals("资源更新 检测到新资源，立即更新吗？ 文件大小: 2KB 更新", answer(AlertDialog.BUTTON_POSITIVE));
        // An accepted web update reports 3, with the new version in the data. The archive is
        // unpacked into the web directory and then removed.
        assertEquals(3, next(3));
        assertEquals(Integer.parseInt(WebApi.WEB_VERSION), lastData.getInt("webVersion"));
        assertTrue(new String(Files.readAllBytes(new File(www, "index.html").toPath()), StandardCharsets.UTF_8)
                .contains("web " + WebApi.WEB_VERSION));
        assertTrue(new File(www, "css/app.css").isFile());
        assertFalse(new File(www, "web.zip").exists());

        new UpdateManager(activity, caller).update(web("0"), activity);
        // Declining an optional update with the later button reports 2. Declining a forced one
        // with cancel reports 5.
        assertTrue(answer(AlertDialog.BUTTON_NEGATIVE).endsWith("稍后更新"));
        assertEquals(2, next(4));
        new UpdateManager(activity, caller).update(web("1"), activity);
        assertTrue(answer(AlertDialog.BUTTON_NEGATIVE).endsWith("取消"));
        assertEquals(5, next(5));
        // Port 0 binds a free port that never answers, so the download hangs. Its in-progress
        // dialog's negative button cancels it, which reports 2.
        try (ServerSocket silent = new ServerSocket(0)) {
            new UpdateManager(activity, caller).update(new Gson().fromJson("{version:{webVersion:'2',webPath:'http://127.0.0.1:"
                    + silent.getLocalPort() + "/web.zip',webSize:'2048',webForce:'0'}}", UpdateResponse.class), activity);
            answer(AlertDialog.BUTTON_POSITIVE);
            assertTrue(answer(AlertDialog.BUTTON_NEGATIVE).startsWith("正在更新"));
            assertEquals(2, next(6));
        }

        // The APK size is the length of target/resources.ap_. The dialog shows it in KB by integer
        // division, and the downloaded file must match that length.
        new UpdateManager(activity, caller).update(new Gson().fromJson("{version:{apkVersion:'1.1',apkPath:'" + server.url()
                + "/app/cashLoan.apk',apkSize:'" + new File("target/resources.ap_").length() + "',apkForce:'1'}}",
                UpdateResponse.class), activity);
        assertEquals("软件更新 检测到新版本，立即更新吗？ 文件大小: " + new File("target/resources.ap_").length() / 1024 + "KB 更新",
                answer(AlertDialog.BUTTON_POSITIVE));
        // The download runs asynchronously, so the test waits until the install intent has been
        // sent.
        host.until(() -> !host.outside.isEmpty());
        Intent install = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("cashLoan.apk", apk.getName());
        assertEquals(new File("target/resources.ap_").length(), apk.length());
    }
}
