/*
 * Pairs two int codes for a launch: which app launches (desktop 0, security service 1) and which
 * slot type it shows (native banner 0, banner 1). The constructor and setters accept any int
 * without checking it against these constants.
 */
package com.fenvezo.polyunion.bean;

public class OTALaunchInfo {

    private int launchApp = LAUNCH_APP_SECURITYSERVICE;

    public static final int LAUNCH_APP_DESKTOP = 0;
    public static final int LAUNCH_APP_SECURITYSERVICE = 1;

    private int launchSlotType = LAUNCH_SLOTTYPE_BANNER;
    public static final int LAUNCH_SLOTTYPE_NATIVEBANNER = 0;
    public static final int LAUNCH_SLOTTYPE_BANNER = 1;

    public OTALaunchInfo(int launchApp,int launchSlotType){
        this.launchApp = launchApp;
        this.launchSlotType = launchSlotType;
    }

    public int getLaunchApp() {
        return launchApp;
    }

    public void setLaunchApp(int launchApp) {
        this.launchApp = launchApp;
    }

    public int getLaunchSlotType() {
        return launchSlotType;
    }

    public void setLaunchSlotType(int launchSlotType) {
        this.launchSlotType = launchSlotType;
    }
}
