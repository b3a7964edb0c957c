/*
 * Callback with one method for granted permissions and one that receives the list of denied
 * permission names.
 */
package com.u2.sdk.domain;

import java.util.List;

public interface PermissionListener {

    //授权成功的处理
   public void onGranted();
    //授权失败的处理
   public void onDenied(List<String> deniedPermission);
}
