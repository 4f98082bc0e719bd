/*
 * Static helpers that build an explicit Intent for a target Activity class, optionally add a
 * Bundle and flags, start it from an Activity, Fragment or Context, apply an enter and exit
 * transition, and optionally finish the caller. The finish helpers call popActivity on
 * ActivityManager.getScreenManager() before finishing the activity, and finishApplication calls
 * popAllActivity. Most overloads cast ctx to Activity, so callers must pass an Activity there.
 * CountJump delays a plain gotoActivity through a Handler.
 */
package com.rentato.qianbaocashloan.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

/*************************************************************
 * Description ：通用界面跳转
 *
 *************************************************************/
public class ActivityJumpManager {
    /**
     * Replaced on every CountJump call; jumps posted earlier still run, since replacing the field
     * does not remove them from the queue.
     */
    private static Handler handler_jump;

    /**
     * The cast means ctx must be an Activity, or a ClassCastException is thrown. When finish is
     * true the caller's own finish() runs directly, without the popActivity call that finish(ctx)
     * makes.
     */
    public static void gotoActivity(final Context ctx, final Class<? extends Activity> clazz, boolean finish) {
        Intent intent = new Intent((Activity) ctx, clazz);

        ((Activity) ctx).startActivity(intent);

        if (finish) {
            ((Activity) ctx).finish();
        }
    }

    /**
     * overridePendingTransition right after startActivity applies animIn to the entering screen
     * and animOut to the leaving one.
     */
    public static void gotoActivity(final Context ctx, final Class<? extends Activity> clazz, boolean finish, int animIn, int animOut) {
        Intent intent = new Intent((Activity) ctx, clazz);

        ((Activity) ctx).startActivity(intent);
        ((Activity) ctx).overridePendingTransition(animIn, animOut);

        if (finish) {
            ((Activity) ctx).finish();
        }
    }

    public static void gotoActivityForResult(final Context ctx, final Class<? extends Activity> clazz, boolean finish, int animIn, int animOut, int requestCode) {
        Intent intent = new Intent((Activity) ctx, clazz);

        ((Activity) ctx).startActivityForResult(intent, requestCode);
        ((Activity) ctx).overridePendingTransition(animIn, animOut);

        if (finish) {
            ((Activity) ctx).finish();
        }
    }

    /**
     * A null bundle is skipped; otherwise its extras are copied into the intent before starting.
     */
    public static void gotoActivityForResult(final Context ctx, final Class<? extends Activity> clazz, boolean finish, Bundle pBundle, int animIn, int animOut, int requestCode) {
        Intent intent = new Intent((Activity) ctx, clazz);

        if (null != pBundle) {
            intent.putExtras(pBundle);
        }

        ((Activity) ctx).startActivityForResult(intent, requestCode);
        ((Activity) ctx).overridePendingTransition(animIn, animOut);

        if (finish) {
            ((Activity) ctx).finish();
        }
    }

    /**
     * Starting through the fragment routes the result to the fragment's onActivityResult; the
     * transition and optional finish act on the fragment's host activity, so the fragment must be
     * attached.
     */
    public static void gotoActivityFromFragmentForResult(final Fragment fragment, final Class<? extends Activity> clazz, boolean finish, Bundle pBundle, int animIn, int animOut, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), clazz);

        if (null != pBundle) {
            intent.putExtras(pBundle);
        }

        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(animIn, animOut);

        if (finish) {
            fragment.getActivity().finish();
        }
    }

    public static void gotoActivityFromFragmentForResult(Fragment fragment, final Class<? extends Activity> clazz, boolean finish, Bundle pBundle, int animIn, int animOut, int flag, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), clazz);

        if (null != pBundle) {
            intent.putExtras(pBundle);
        }

        // setFlags replaces any flags already on the intent with exactly this value.
        intent.setFlags(flag);
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(animIn, animOut);

        if (finish) {
            fragment.getActivity().finish();
        }
    }

    /**
     * Waits mills milliseconds, then jumps with no bundle or animation; ctx is held by the
     * Runnable until then.
     */
    public static void CountJump(final Context ctx, long mills, final Class<? extends Activity> clazz, final boolean finish) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        handler_jump = new Handler();

        handler_jump.postDelayed(new Runnable() {

            @Override
            public void run() {
                ActivityJumpManager.gotoActivity(ctx, clazz, finish);
            }

        }, mills);
    }

    /**
     * 无转场动画
     *
     * @param ctx
     * @param clazz
     * @param finish
     * @param pBundle
     */
    public static void gotoActivity(Context ctx, Class<? extends Activity> clazz, boolean finish, Bundle pBundle) {
        Intent intent = new Intent((Activity) ctx, clazz);
        if (null != pBundle) {
            intent.putExtras(pBundle);
        }
        ((Activity) ctx).startActivity(intent);
        if (finish) {
            // Unlike the overloads without a bundle, this goes through finish(ctx), so popActivity
            // runs as well.
            finish(ctx);
        }
    }

    public static void gotoActivity(Context ctx, Class<? extends Activity> clazz, boolean finish, Bundle pBundle, int animIn, int animOut) {
        Intent intent = new Intent((Activity) ctx, clazz);
        if (null != pBundle) {
            intent.putExtras(pBundle);
        }
        ((Activity) ctx).startActivity(intent);
        ((Activity) ctx).overridePendingTransition(animIn, animOut);
        if (finish) {
            finish(ctx);
        }
    }

    public static void gotoActivity(Context ctx, Class<? extends Activity> clazz, boolean finish, Bundle pBundle, int flag, int animIn, int animOut) {
        Intent intent = new Intent((Activity) ctx, clazz);
        if (null != pBundle) {
            intent.putExtras(pBundle);
        }
        intent.setFlags(flag);
        ((Activity) ctx).startActivity(intent);
        ((Activity) ctx).overridePendingTransition(animIn, animOut);
        if (finish) {
            finish(ctx);
        }
    }

    public static void gotoActivity(Context ctx, Class<? extends Activity> clazz, Bundle pBundle, int flag) {
        // ctx is not cast here; with a non-Activity context Android requires
        // FLAG_ACTIVITY_NEW_TASK in flag to start the activity.
        Intent intent = new Intent(ctx, clazz);
        if (null != pBundle) {
            intent.putExtras(pBundle);
        }
        intent.setFlags(flag);
        ctx.startActivity(intent);
    }

    public static void gotoActivityForResult(Context ctx, Class<? extends Activity> clazz, Bundle pBundle, int flag, int requestCode) {
        Intent intent = new Intent(ctx, clazz);
        if (null != pBundle) {
            intent.putExtras(pBundle);
        }
        intent.setFlags(flag);
        ((Activity) ctx).startActivityForResult(intent, requestCode);
    }

    /**
     * 包名+类名跳转
     * @param context
     * @param clsName
     */
    public static void gotoActivity(Context context, String clsName) {
        Intent intent = new Intent();
        // clsName must be the fully qualified class name; the package is always this app's own, so
        // only its activities can be reached this way.
        ComponentName cn = new ComponentName(context.getPackageName(), clsName);
        intent.setComponent(cn);
        context.startActivity(intent);
    }

    public static void finish(Context ctx, int animIn, int animOut) {
        // The transition is overridden after finish so the platform uses animIn and animOut for
        // the closing animation.
        ActivityManager.getScreenManager().popActivity((Activity) ctx);
        finish(ctx);
        ((Activity) ctx).overridePendingTransition(animIn, animOut);
    }

    public static void finish(Context ctx) {
        ActivityManager.getScreenManager().popActivity((Activity) ctx);
        ((Activity) ctx).finish();
    }

    public static void finishForResult(Context ctx, int resultCode) {
        // setResult comes before finish so the result code is delivered to the activity that
        // started this one.
        ActivityManager.getScreenManager().popActivity((Activity) ctx);
        ((Activity) ctx).setResult(resultCode);
        ((Activity) ctx).finish();
    }

    public static void finishApplication() {
        ActivityManager.getScreenManager().popAllActivity();
    }

    public static void gotoMainFinishOthers(Context ctx, Class<? extends Activity> clazz, boolean finish, Bundle pBundle, int animIn, int animOut) {
        // popAllActivity runs before the new activity starts; the bundle-and-animation jump
        // follows, with finish applied to ctx as in that overload.
        finishApplication();
        gotoActivity(ctx, clazz, finish, pBundle, animIn, animOut);
    }

}
