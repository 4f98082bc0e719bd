/*
 * Tests the app's update check on the splash screen, with versions and the download served by
 * StartApi. A forced update ends the app when cancelled, while an optional one lets startup go on.
 * The @Before method grants phone-state permission and deletes any earlier download.
 * sameSignatureOnDevice registers one signature for the installed package and for the download
 * path, so the downloaded archive passes the signature comparison. pressOkOnUpdateDialog accepts
 * the update dialog that launch shows.
 */
package com.rentato.qianbaocashloan.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.activity.GuideViewActivity;
import com.rentato.qianbaocashloan.activity.LoadingActivity;
import com.rentato.qianbaocashloan.view.UpdateDialog;
import com.rentato.qianbaocashloan.view.UpdateDownloadDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StartApi;

public class UpdateManagerTest extends AppTest {

    /**
     * The target is built from UpdateManager's own directory and file name, so the test inspects
     * the file the app writes.
     */
    private final File apk = new File(UpdateManager.destDir, UpdateManager.fileName);

    @Before
    public void phoneStateGranted() {
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Deleting first makes the later exists and length checks reflect this test's download
        // only.
        apk.delete();
    }

    /** The device knows the installed app and the downloaded archive as signed with the same key. */
    private void sameSignatureOnDevice() {
        // The same Signature object goes to both package infos; only their equality matters to the
        // comparison.
        Signature key = new Signature("3082010a0282010100c0ffee");
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).signatures = new Signature[]{key};
        PackageInfo archive = new PackageInfo();
        archive.packageName = host.app.getPackageName();
        archive.signatures = new Signature[]{key};
        // The archive info is registered at the exact download path, so looking up that archive
        // finds this package.
        shadowOf(host.app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
    }

    private Dialog pressOkOnUpdateDialog() {
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof UpdateDialog);
        update.findViewById(R.id.bt_ok).performClick();
        return update;
    }

    @Test
    public void newerVersionIsDownloadedWithProgressAndInstalled() {
        sameSignatureOnDevice();
        StartApi.versions("1.1", "0.9");
        Activity splash = host.launch();
        assertEquals(LoadingActivity.class, splash.getClass());
        // The dialog text must name the latest version and the download size.
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
        assertTrue(text, text.contains("最新版本:1.1") && text.contains("新版本大小:"));

        pressOkOnUpdateDialog();
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof UpdateDownloadDialog);
        // Settling runs the download to completion, after which the bar and its label read 100.
        host.settle();
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.pb_update)).getProgress());
        assertEquals("100%", ((TextView) download.findViewById(R.id.tv_progress)).getText().toString());
        // The last intent sent outside the app is the install request: a view action with the APK
        // MIME type pointing at the downloaded file.
        Intent install = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void aFileOfAnotherPackageIsDeleted() {
        // The served bytes are not a package, and no archive info is registered. The app must
        // therefore delete the file, show the error toast and go on to the guide without an
        // install intent.
        StartApi.apk("not an apk".getBytes());
        StartApi.versions("1.1", "0.9");
        host.launch();
        pressOkOnUpdateDialog();
        assertEquals(GuideViewActivity.class, host.settle().getClass());
        assertEquals("下载出错！", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
        assertTrue(host.outside.isEmpty());
    }

    @Test
    public void cancellingAForcedUpdateClosesTheSplashAndAnOptionalOneGoesOn() {
        // With these versions the update is forced. Cancel finishes the splash, and a single
        // started activity shows nothing else was opened.
        StartApi.versions("1.2", "1.0");
        Activity splash = host.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        host.settle();
        assertTrue(splash.isFinishing());
        assertEquals(1, host.started.size());

        StartApi.versions("1.2", "0.9");
        // A fresh AppHost launches the app anew with the changed versions, which make the update
        // optional.
        com.rentato.qianbaocashloan.AppHost again = new com.rentato.qianbaocashloan.AppHost();
        again.launch();
        TextView later = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel);
        assertEquals("以后再说", later.getText().toString());
        later.performClick();
        // The class is compared by name, and the later button lets startup go on to the guide.
        assertEquals("com.rentato.qianbaocashloan.activity.GuideViewActivity", again.settle().getClass().getName());
    }
}
