/*
 * Small static helpers that hand a phone number or message to the system dialer or SMS composer,
 * write a byte array to a file, and size a ListView to a fixed number of rows. Each method stands
 * alone and shares no state with the others.
 */
package com.rentato.qianbaocashloan.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 通用工具
 */
public class CommUtils {

    /**
     * 打开短信编辑界面，收件人与内容已填好
     */
    public static void sendSMS(Context context, String number, String body) {
        // The "smsto:" URI fills in the recipient and the "sms_body" extra pre-fills the text, but
        // the user still has to press send.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", body);
        context.startActivity(intent);
    }

    /**
     * 把已解码的 PDF 字节写入 file 并返回 file；写入失败时删除残缺的文件
     */
    public static File base64StringToPdf(File file, byte[] data) {
        FileOutputStream out = null;
        try {
            // Missing parent directories are created first. If writing fails the partial file is
            // deleted, yet the same File is still returned, so callers should check exists()
            // before using it.
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * 打开拨号界面并填好号码
     */
    public static void DialCall(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * 按前 rows 行的高度设置 ListView 高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int rows) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Only the first rows items are measured. For example, rows 3 with five items of 48 px and
        // a 1 px divider gives 3*48 + 2*1 = 146 px, and an adapter with no items gives a height of
        // 0.
        int count = Math.min(rows, adapter.getCount());
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes unspecified size specs, so each item reports its natural
            // height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0);
        listView.setLayoutParams(params);
    }
}
