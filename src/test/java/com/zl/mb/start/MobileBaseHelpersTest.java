package com.zl.mb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.graphics.drawable.AnimationDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.rentato.qianbaocashloan.AppTest;
import com.zl.mb.application.MyApp;
import com.zl.mb.tools.dialog.DialogUtil;

import org.junit.Test;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/** The mobilebase helpers an app calls: AppUtils' digests and signed token, DialogUtil's dialogs. */
public class MobileBaseHelpersTest extends AppTest {

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private static String decrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes("UTF-8"))));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    @Test
    public void appUtilsSignsTheWebFilesTheAppsCertificateAndTheDeviceWithTheToken() throws Exception {
        Context ctx = host.app;
        File www = new File(AppUtils.getLocalPath(ctx));
        new File(www, "css").mkdirs();
        Files.write(new File(www, "index.html").toPath(), "a".getBytes());
        Files.write(new File(www, "css/app.css").toPath(), "b".getBytes());
        String files = md5((md5("b".getBytes()) + md5("a".getBytes())).getBytes());
        assertEquals(files, AppUtils.getFilesMD5Code(ctx));
        assertNull(MD5.allFilesMd5);

        KeyStore cacerts = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), (char[]) null);
        Certificate cert = cacerts.getCertificate(cacerts.aliases().nextElement());
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).signatures =
                new Signature[]{new Signature(cert.getEncoded())};
        String signature = md5(cert.getEncoded());
        assertEquals(signature, AppUtils.getAppSignature(ctx));

        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        UUID device = UUID.nameUUIDFromBytes("860000000000001".getBytes());
        assertEquals(device, AppUtils.getDeviceUUID(ctx));
        assertEquals(device.toString(), ctx.getSharedPreferences(ctx.getPackageName() + "_USER_INFO_SP", 0).getString("uuid", ""));

        String token = "0123456789abcdefghijklmn";
        assertEquals(files + "+" + signature + "+" + device + "+3+2", decrypt(token, AppUtils.getSignMsg(ctx, token, 3, 2)));
        MyApp.getInstance().TOKEN = token;
        long sent = Long.parseLong(decrypt(token, AppUtils.getSignRandom()));
        assertTrue(Math.abs(System.currentTimeMillis() - sent) < 60_000);
    }

    private static String shown(Dialog d) {
        AlertDialog a = (AlertDialog) d;
        List<String> texts = new ArrayList<>();
        texts.add(String.valueOf(shadowOf(a).getTitle()));
        texts.add(String.valueOf(shadowOf(a).getMessage()));
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (a.getButton(which).getVisibility() == View.VISIBLE) {
                texts.add(a.getButton(which).getText().toString());
            }
        }
        return String.join("|", texts);
    }

    @Test
    public void dialogUtilShowsOneErrorDialogAtATimeAndALoadingAnimation() {
        Activity activity = home();
        List<String> answers = new ArrayList<>();
        DialogInterface.OnClickListener pos = (d, w) -> answers.add("pos"), neg = (d, w) -> answers.add("neg");

        Dialog error = DialogUtil.connErrorDialog(activity, -1, "网络连接失败", pos, neg);
        assertEquals("系统提示|网络连接失败|重新连接|取消", shown(error));
        Dialog relogin = DialogUtil.reLoginDialog(activity, -1, pos, neg);
        assertFalse(error.isShowing());
        assertEquals("系统提示|会话超时,请重新登录！|去登录|返回首页", shown(relogin));
        assertFalse(shadowOf(relogin).isCancelableOnTouchOutside());
        ((AlertDialog) relogin).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Dialog busy = DialogUtil.connErrorDialog1(activity, -1, "服务器繁忙");
        assertEquals("|服务器繁忙|确定", shown(busy).replace("null", ""));
        assertEquals("提示|确认还款？|确定", shown(DialogUtil.showDialog(activity, -1, "提示", "确认还款？", pos, null)));
        Dialog confirm = DialogUtil.showDialog(activity, -1, "提示", "确认还款？", pos, neg);
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("[neg, pos]", answers.toString());
        assertTrue(busy.isShowing());

        Dialog loading = DialogUtil.showLoadingView(activity, android.R.style.Theme_Translucent_NoTitleBar);
        ImageView image = loading.findViewById(activity.getResources().getIdentifier("iv_loading", "id", activity.getPackageName()));
        AnimationDrawable animation = (AnimationDrawable) image.getDrawable();
        assertTrue(loading.isShowing() && animation.isRunning());
        DialogUtil.closeLoadDialog(loading);
        host.settle();
        assertFalse(loading.isShowing() || animation.isRunning());
    }
}
