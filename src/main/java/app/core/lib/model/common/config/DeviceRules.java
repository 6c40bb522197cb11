package app.core.lib.model.common.config;

import org.json.JSONObject;

/**
 * Rules that depend on the device, such as which Android versions count as legacy.
 */
public class DeviceRules {
    private final LegacyRule legacyRule;

    public DeviceRules(JSONObject data) {
        // A missing section or key gives 0, so no real Android version counts as legacy.
        legacyRule = new LegacyRule(data != null ? data.optInt("legacy-max-sdk", 0) : 0);
    }

    public LegacyRule getLegacyRule() {
        return legacyRule;
    }

    public static class LegacyRule {
        private final int maxSdk;

        LegacyRule(int maxSdk) {
            this.maxSdk = maxSdk;
        }

        public boolean isLegacy(int sdk) {
            // The bound is inclusive. With maxSdk 19, SDK 19 is legacy and SDK 20 is not.
            return sdk <= maxSdk;
        }
    }
}
