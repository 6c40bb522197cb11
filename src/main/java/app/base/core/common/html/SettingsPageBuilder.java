/*
 * Writes the settings page as one HTML string from the project's setting list, with titles and
 * summaries run through the Translator in whatever language it holds at build time. The page is
 * built fresh from the settings' current state on each call.
 */
package app.base.core.common.html;

import app.base.core.common.Project;
import app.base.core.common.model.settings.Setting;
import app.base.core.common.model.settings.SettingList;
import app.base.core.common.model.settings.SettingType;
import app.base.core.common.util.Translator;

/**
 * Builds the settings page: one row per setting, linked "I-<index>", with its translated title and
 * summary, and a checkbox for CHECKBOX settings. The page's changeSummary(i, text) and
 * changeCheckbox(i, checked) update a row in place.
 */
public class SettingsPageBuilder {
    private final Project project;

    public SettingsPageBuilder(Project project) {
        this.project = project;
    }

    public String buildHtml() {
        final Translator translator = Translator.INSTANCE;
        final StringBuilder html = new StringBuilder();
        // The script functions find elements by the "summary-" and "checkbox-" ids written in the
        // loop below, so the ids and the functions must change together.
        html.append("<html><head><script>")
                .append("function changeSummary(i, text) {")
                .append(" document.getElementById('summary-' + i).textContent = text; }")
                .append("function changeCheckbox(i, checked) {")
                .append(" document.getElementById('checkbox-' + i).checked = checked; }")
                .append("</script></head><body class=\"settings\">");
        final SettingList settings = project.getSettingList();
        for (int i = 0; i < settings.size(); i++) {
            final Setting setting = settings.get(i);
            // The link is "I-" plus the setting's position in the list, e.g. "I-3" for the fourth,
            // which StringUtils.getLinkTarget cuts back out of a clicked link.
            html.append("<a href=\"I-").append(i).append("\"><div class=\"setting\">");
            if (setting.getType() == SettingType.CHECKBOX) {
                // Only CHECKBOX settings get an input, checked or not as the setting is when the
                // page is built.
                html.append("<input type=\"checkbox\" id=\"checkbox-").append(i).append('"')
                        .append(setting.isChecked() ? " checked" : "").append(">");
            }
            // When the Translator has no language or lacks the key, translate gives null and
            // StringBuilder appends the text "null".
            html.append("<div class=\"title\">").append(translator.translate(setting.getTitle()))
                    .append("</div><div class=\"summary\" id=\"summary-").append(i).append("\">")
                    .append(translator.translate(setting.getSummary())).append("</div></div></a>");
        }
        return html.append("</body></html>").toString();
    }
}
