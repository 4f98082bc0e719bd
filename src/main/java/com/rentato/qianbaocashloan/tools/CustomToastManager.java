/*
 * Shows a Toast whose view is inflated from a custom layout. Both public overloads reduce the
 * requested duration to one of the two Toast lengths and then go through the single private show
 * method.
 */
package com.rentato.qianbaocashloan.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rentato.qianbaocashloan.R;

/**
 * 自定义样式的 Toast（R.layout.view_customtoast，文字在 R.id.tv_content）
 */
public class CustomToastManager {

    public static void showNDebug(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * @param duration 毫秒；Toast 只有短(2秒)/长(3.5秒)两档，超过2秒按长显示
     */
    public static void showNDebug(Context context, String msg, int duration) {
        // For example, 3000 or Toast.LENGTH_LONG give the long toast, while 1500 or
        // Toast.LENGTH_SHORT give the short one.
        show(context, msg, (duration == Toast.LENGTH_LONG || duration > 2000)
                ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    private static void show(Context context, String msg, int length) {
        if (context == null) {
            return;
        }
        // A null context shows nothing. Otherwise the application context, when present, is used
        // both to inflate the view and to build the toast.
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        View view = LayoutInflater.from(appContext).inflate(R.layout.view_customtoast, null);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(msg);
        Toast toast = Toast.makeText(appContext, msg, length);
        toast.setView(view);
        toast.show();
    }
}
