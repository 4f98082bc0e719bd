/*
 * Keeps one lazily created instance holding a list of dialogs pushed by callers, so they can be
 * cancelled together or one at a time.
 */
package com.zl.mb.tools.uichange;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理当前弹出的对话框，新对话框弹出前可关闭旧的
 */
public class DialogManager {
    private static DialogManager instance;
    private final List<Dialog> dialogs = new ArrayList<Dialog>();

    private DialogManager() {
    }

    public static synchronized DialogManager getManager() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public void pushDialog(Dialog dialog) {
        if (dialog != null) {
            dialogs.add(dialog);
        }
    }

    /**
     * 关闭所有记录的对话框
     */
    public void cancelDialog() {
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        }
        // Clearing after the loop also drops dialogs that had already been dismissed.
        dialogs.clear();
    }

    public void cancelDialog(Dialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            // Only the first matching entry is removed, so a dialog pushed twice stays listed
            // once.
            dialogs.remove(dialog);
        }
    }
}
