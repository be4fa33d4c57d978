// Stand-in for XXPermissions (not served by any registry): see README.md.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    void hasPermission(List<String> granted, boolean isAll);

    void noPermission(List<String> denied, boolean quick);
}
