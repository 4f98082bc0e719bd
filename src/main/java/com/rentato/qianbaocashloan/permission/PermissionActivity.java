/*
 * Performs one runtime permission request on behalf of PermissionManager. onCreate may first toast
 * the rationale, then asks for the permissions passed in the intent. When the result for its
 * request code arrives, it finishes without animation and calls PermissionManager.onResult, which
 * re-checks the permissions and notifies the listener. If anything is still denied, it toasts the
 * denied message.
 */
package com.rentato.qianbaocashloan.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 透明的权限申请界面：申请 PermissionManager 交来的权限，结果交回 PermissionManager 后关闭
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionActivity extends Activity {

    /**
     * Extra keys shared with PermissionManager, which fills them when it starts this activity.
     */
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONAL_MESSAGE = "rationalMessage";
    static final String EXTRA_DENIED_MESSAGE = "deniedMessage";
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the pending request still delivers its result here, so asking again
        // would open a second dialog.
        if (savedInstanceState != null) {
            // 重建时申请已在进行，等待结果即可
            return;
        }
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        String rationalMessage = getIntent().getStringExtra(EXTRA_RATIONAL_MESSAGE);
        if (!TextUtils.isEmpty(rationalMessage)) {
            // One toast is enough, so the loop stops at the first permission the system says needs
            // a rationale.
            for (String permission : permissions) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    Toast.makeText(getApplicationContext(), rationalMessage, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // The screen closes before the result is handed back, so the listener runs while this
        // activity is finishing; passing 0, 0 removes the close animation.
        finish();
        overridePendingTransition(0, 0);
        PermissionManager manager = Permission.getInstance(this).getPermissionManager();
        // onResult clears the stored listener, so a second result callback would get an empty list
        // and show no toast.
        if (!manager.onResult().isEmpty()) {
            String deniedMessage = getIntent().getStringExtra(EXTRA_DENIED_MESSAGE);
            if (!TextUtils.isEmpty(deniedMessage)) {
                Toast.makeText(getApplicationContext(), deniedMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
