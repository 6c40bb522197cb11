/*
 * Reports this device's Android ID as its identifier list and checks that every permission a
 * PermissionCheck lists is granted.
 */
package app.ui;

import android.content.Context;
import android.provider.Settings;

import app.base.core.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The identifiers of this device, as the device gives them, and whether it holds the permissions
 * that access needs.
 */
public class AccessState {
    private final Context context;

    public AccessState(Context context) {
        this.context = context;
    }

    public String getPrimaryIdentifier() {
        // May be null, as when the secure setting holds no value, and getIdentifiers filters that
        // out.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public List<String> getIdentifiers() {
        final List<String> ids = new ArrayList<>();
        final String id = getPrimaryIdentifier();
        if (StringUtils.isNotEmpty(id)) {
            ids.add(id);
        }
        // Holds zero or one entry, the Android ID, only when it is non-empty.
        return ids;
    }

    public List<String> getDeviceIds() {
        return getIdentifiers();
    }

    public boolean hasDeviceIds() {
        return !getDeviceIds().isEmpty();
    }

    public boolean hasPermissions(PermissionCheck check) {
        // Stops at the first permission not granted, and an empty list gives true.
        for (String permission : check.getPermissions()) {
            if (!check.isGranted(permission)) {
                return false;
            }
        }
        return true;
    }
}
