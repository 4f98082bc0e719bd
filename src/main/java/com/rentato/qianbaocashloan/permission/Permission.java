/*
 * Exposes one lazily created shared instance that owns a PermissionManager and passes each
 * request's options and listener on to it.
 */
package com.rentato.qianbaocashloan.permission;

import android.content.Context;

public class Permission {

    private static volatile Permission mInstance;
    private PermissionManager mPermissionManager;

    /**
     * Uses double-checked locking on the volatile field. The context matters only on the first
     * call, and later calls ignore their argument.
     */
    public static Permission getInstance(Context context){
        if(mInstance==null){
            synchronized (Permission.class){
                if(mInstance==null){
                    mInstance=new Permission(context);
                }
            }
        }
        return mInstance;
    }

    private Permission(Context context) {
        // Only the application context is passed on, not the caller's own context.
        mPermissionManager=new PermissionManager(context.getApplicationContext());
    }

    public void request(PermissionOptions options, PermissionListener listener) {

        if(options==null){
            new NullPointerException("PermissionOptions is null...");
        }

        if(listener==null){
            new NullPointerException("PermissionListener is null...");
        }

        mPermissionManager.request(options,listener);

    }


    PermissionManager getPermissionManager() {
        return mPermissionManager;
    }

}
