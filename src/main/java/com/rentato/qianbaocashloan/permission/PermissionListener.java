/*
 * Callback with one hook for success and one that receives the denied permission names.
 */
package com.rentato.qianbaocashloan.permission;

import java.util.List;

public interface PermissionListener {

    void onGranted();

    void onDenied(List<String> deniedList);
}
