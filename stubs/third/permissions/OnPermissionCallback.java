// Stand-in for the XXPermissions library's grant callback: (granted permissions, all granted).
package third.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);
}
