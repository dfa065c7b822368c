/*
 * Holds the custom permission name string used for this package's push service.
 */
package com.sysavex.doctor;

/**
 *  自动生成权限类
 * @see android.Manifest
 */
public final class Manifest {
    public static final class permission {
        /**
         *  推送使用权限
         */
        public static final String doctor="getui.permission.GetuiService.com.sysavex.doctor";
    }
}
