// Stand-in for the maker's licence verification (com.garnedor.hussar.core), which can't be had.
// It always refuses: no licence is ever verified here, so every getter gives null.
package com.garnedor.hussar.core.util;

import java.util.Date;

public final class DeployLicenseCheck {

    private DeployLicenseCheck() {
    }

    public static boolean check(String licFile) {
        return false;
    }

    public static String getProjectName() {
        return null;
    }

    public static String getUserName() {
        return null;
    }

    public static Date getStartDate() {
        return null;
    }

    public static Date getEndDate() {
        return null;
    }

    public static String getProjectGroupId() {
        return null;
    }

    public static String getProjectArtifactId() {
        return null;
    }

    public static String getProjectVersion() {
        return null;
    }
}
