package app.core.lib.model.common.config;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * A trial of some days from the first start. Once a check finds the days elapsed, the trial is
 * expired.
 */
public class TrialPeriod {
    private final boolean enabled;
    private final int days;
    private final String message;
    /**
     * This changes only when hasElapsed runs, and it reads false before the first check.
     */
    private boolean expired = false;

    public TrialPeriod(JSONObject data) {
        // A missing section gives a disabled trial with 0 days and an empty message.
        enabled = data != null && data.optBoolean("enabled");
        days = data != null ? data.optInt("days") : 0;
        message = data != null ? data.optString("message") : "";
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasElapsed(Calendar start, Calendar current) {
        final Calendar end = (Calendar)start.clone();
        end.add(Calendar.DAY_OF_MONTH, days);
        // The end instant itself counts as elapsed. Starting at noon on day 1 with 3 days, the end
        // is noon on day 4, and a check at that moment or later expires the trial.
        expired = !current.before(end);
        return expired;
    }

    public boolean isExpired() {
        return expired;
    }

    public String getMessage() {
        return message;
    }
}
