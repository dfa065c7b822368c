/*
 * Update-check data: new version, download value, description text, update type and a separate
 * version string.
 */
package com.sysavex.doctor.model;

public class UpdateCheck {
    /**
     * "newinver": "1.0.2",
     * "download": "",
     * "description": "1.新增线路故障上报功能\n2.新增升级功能",
     * "uptype": "1"
     */

    public String newinver;
    public String download;
    public String description;
    public String uptype;
    public String version;
}
