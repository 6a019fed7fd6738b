/*
 * Reports the full line completion state as one application-level usage statistics event named
 * "settings". getMetrics builds three values fresh on each call: a per-language list of enabled
 * flags, whether a third-party completion conflict exists, and the hardware compatibility state.
 * The field objects are declared first and registered with the group, and the metric can only be
 * filled from those registered fields.
 */
package org.jetbrains.completion.full.line.impl.platform.logs

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.ObjectEventData
import com.intellij.internal.statistic.eventLog.events.ObjectListEventField
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.intellij.lang.Language
import com.intellij.ml.inline.completion.impl.thirdparty.MLCompletionThirdPartyConflictSupport
import org.jetbrains.completion.full.line.impl.hardware.FullLineHardwareInfoService
import org.jetbrains.completion.full.line.language.supporters.FullLineLanguageSupporter
import org.jetbrains.completion.full.line.settings.FullLineSettings

class FullLineStateLogs : ApplicationUsagesCollector() {
    /**
     * The group id and its version together identify the event schema this collector reports.
     */
    private val GROUP = EventLogGroup("full.line.code.completion.state", 5)

    /**
     * Each list entry pairs one language with its enabled flag. This lets a single event carry the
     * settings for all supported languages.
     */
    private val LANG_SETTINGS = ObjectListEventField(
        "lang_settings",
        EventFields.Language, EventFields.Enabled
    )

    private val THIRD_PARTY_CONFLICT = EventFields.Boolean("third_party_conflict")

    private val HARDWARE_COMPATIBILITY_STATE =
        EventFields.Enum<FullLineHardwareInfoService.CompatibilityState>("hardware_compatible_state")

    /**
     * Registering the vararg event binds these three fields to the group. Any value passed to
     * metric below must come from one of them.
     */
    private val SETTINGS_STATE = GROUP.registerVarargEvent(
        "settings",
        LANG_SETTINGS,
        THIRD_PARTY_CONFLICT,
        HARDWARE_COMPATIBILITY_STATE,
    )

    override fun getGroup(): EventLogGroup = GROUP

    override fun getMetrics(): Set<MetricEvent> {
        // Supported language IDs with no registered Language are dropped by mapNotNull. The list
        // can therefore be shorter than supportedLanguages, or empty.
        val langSetting = FullLineLanguageSupporter.supportedLanguages().mapNotNull {
            Language.findLanguageByID(it)?.let { lang ->
                ObjectEventData(
                    EventFields.Language.with(lang),
                    EventFields.Enabled.with(FullLineSettings.getInstance().isEnabled(lang))
                )
            }
        }

        // The returned set always holds exactly one metric.
        return setOf(
            SETTINGS_STATE.metric(
                LANG_SETTINGS.with(langSetting),

                THIRD_PARTY_CONFLICT.with(MLCompletionThirdPartyConflictSupport.getInstance().conflictExists()),
                HARDWARE_COMPATIBILITY_STATE.with(FullLineHardwareInfoService.getInstance().compatibilityState),
            )
        )
    }
}
