/*
 * Reads the required permissions from the activity's access config on each call and asks the
 * activity whether each one is granted, so a change to the config is seen at once.
 */
package app.ui;

import android.content.pm.PackageManager;

/**
 * Checks the permissions that the activity's access config requires.
 */
public class PermissionCheck {
    private final BaseActivity activity;

    public PermissionCheck(BaseActivity activity) {
        this.activity = activity;
    }

    public String[] getPermissions() {
        return activity.getSettings().getSession().getAccessConfig().getPermissions();
    }

    public boolean isGranted(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
