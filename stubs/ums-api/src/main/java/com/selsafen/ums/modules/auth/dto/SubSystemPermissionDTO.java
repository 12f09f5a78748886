package com.selsafen.ums.modules.auth.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the ums auth API's SubSystemPermissionDTO: the apps of a subsystem with all their business functions.
 */
public class SubSystemPermissionDTO implements Serializable {

    private static final long serialVersionUID = -5182513832886728665L;

    private List<SimpleAppDTO> relateApps;

    public List<SimpleAppDTO> getRelateApps() {
        return relateApps;
    }

    public void setRelateApps(List<SimpleAppDTO> relateApps) {
        this.relateApps = relateApps;
    }
}
