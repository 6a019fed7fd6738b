/*
 * Decides whether a local completion model may be downloaded for a language, and asks the user
 * through a balloon when it may not yet. Consent comes from an app-wide policy, a temporary
 * per-language set, or a multiline A/B rule. withRequestingConsent and withGrantingConsent run the
 * download callback only under that consent, adding the language to the set before the callback
 * and removing it after. The component is its own persisted state: the policy and the per-language
 * prompt times go to full.line.xml without roaming, and the temporary set is left out.
 */
package org.jetbrains.completion.full.line.impl.local.files

import com.intellij.lang.Language
import com.intellij.ml.inline.completion.impl.MLCompletionNotifications
import com.intellij.ml.inline.completion.impl.kit.MultilinePolicyType
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ConfigImportHelper
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.xmlb.XmlSerializerUtil
import com.intellij.util.xmlb.annotations.MapAnnotation
import com.intellij.util.xmlb.annotations.Property
import com.intellij.util.xmlb.annotations.Transient
import org.jetbrains.completion.full.line.FullLinePluginInfo
import org.jetbrains.completion.full.line.impl.FullLineNotifications
import org.jetbrains.completion.full.line.impl.settings.FullLineBundle
import org.jetbrains.completion.full.line.language.supporters.FullLineLanguageSupporter
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds

@Service(Service.Level.APP)
@State(name = "DownloadModelConsentState", storages = [Storage("full.line.xml", roamingType = RoamingType.DISABLED)])
class LocalModelsDownloadConsentManager : PersistentStateComponent<LocalModelsDownloadConsentManager> {
    // languages consented temporarily, only while a download action runs
    @Transient
    private val consentedLanguages = mutableSetOf<Language>()

    /**
     * Keys are language ids and values are epoch millis of the last prompt. Only
     * shouldNotificationBeShown writes this map.
     */
    @Property
    @MapAnnotation(keyAttributeName = "language", valueAttributeName = "lastNotificationTimestamp")
    private val lastNotificationTimestamps: MutableMap<String, Long> = mutableMapOf<String, Long>()

    /**
     * Volatile lets readers on other threads see a change made on the EDT. The initial value comes
     * from defaultPolicy, and loadState may replace it.
     */
    @Property
    @Volatile
    var consentPolicy: DownloadModelConsentPolicy = defaultPolicy()
        set(value) {
            // Any write off the event dispatch thread fails this assertion.
            ThreadingAssertions.assertEventDispatchThread()
            field = value
        }

    /**
     * These are matched case-insensitively against Language.id in isConsentedForReleaseAB.
     */
    private val languagesWithMultilineAB = listOf(
        "css", "go", "html", "java", "js", "kotlin", "php", "rust", "c++"
    )

    /**
     * One source of consent is enough. MANUALLY does not veto the temporary set or the A/B rule.
     */
    fun isConsented(language: Language): Boolean =
        consentPolicy == DownloadModelConsentPolicy.AUTOMATICALLY ||
            language in consentedLanguages ||
            isConsentedForReleaseAB(language)

    /**
     * A language with no full line settings yields null, which is not SUITABLE, so this returns
     * false.
     */
    private fun isConsentedForReleaseAB(lang: Language) =
        languagesWithMultilineAB.any { it.lowercase() == lang.id.lowercase() } &&
            FullLineLanguageSupporter.languageSettingsFor(lang)?.multilinePolicy == MultilinePolicyType.SUITABLE

    /**
     * Runs the callback at once when consented. Otherwise it may show a balloon offering allow
     * once, allow always, or manual only.
     */
    fun withRequestingConsent(language: Language, onConsentGranted: () -> Unit) {
        if (isConsented(language)) {
            return onConsentGranted()
        }
        // shouldNotificationBeShown stamps the current time as a side effect, so under MANUALLY
        // nothing is stamped. A stamp made here still counts even if the first-session check below
        // then returns.
        if (isConsentCompletelyRefused() || !shouldNotificationBeShown(language)) {
            return
        }

        // Skip asking the consent on the first session after IDE is installed or when the config was imported.
        if (ConfigImportHelper.isFirstSession() || ConfigImportHelper.isConfigImported()) {
            return
        }

        FullLineNotifications.showFullContentBalloon(
            project = null,
            title = FullLineBundle.message("full.line.ask.download.model.title"),
            content = FullLineBundle.message("full.line.ask.download.model.content", language.displayName),
            type = NotificationType.INFORMATION,
            actions = arrayOf(
                MLCompletionNotifications.action(
                    FullLineBundle.message("full.line.ask.download.model.action.consented.content")
                ) { _, notification ->
                    grantLanguageConsent(language)
                    // The language stays consented only while the callback runs. The finally block
                    // removes it and expires the balloon even if the callback throws.
                    try {
                        onConsentGranted()
                    } finally {
                        withdrawLanguageConsent(language)
                        notification.expire()
                    }
                },
                MLCompletionNotifications.action(
                    FullLineBundle.message("full.line.ask.download.model.action.consent.automatic.content")
                ) { _, notification ->
                    consentPolicy = DownloadModelConsentPolicy.AUTOMATICALLY
                    // With AUTOMATICALLY set, isConsented is true for every language from now on,
                    // so no temporary grant is needed.
                    try {
                        onConsentGranted()
                    } finally {
                        notification.expire()
                    }
                },
                MLCompletionNotifications.action(
                    FullLineBundle.message("full.line.ask.download.model.action.consent.manual.content")
                ) { _, notification ->
                    consentPolicy = DownloadModelConsentPolicy.MANUALLY
                    // This makes isConsentCompletelyRefused true, so later requests return quietly
                    // without a balloon.
                    notification.expire()
                }
            )
        )
    }

    /**
     * Grants consent without asking. A language that is already consented skips the grant, so the
     * set is left untouched.
     */
    fun withGrantingConsent(language: Language, onConsentGranted: () -> Unit) {
        if (isConsented(language)) {
            onConsentGranted()
        } else {
            // Under MANUALLY, with no other consent, the check in grantLanguageConsent throws
            // IllegalStateException here.
            grantLanguageConsent(language)
            try {
                onConsentGranted()
            } finally {
                withdrawLanguageConsent(language)
            }
        }
    }

    private fun grantLanguageConsent(language: Language) {
        check(!isConsentCompletelyRefused())
        consentedLanguages += language
    }

    private fun withdrawLanguageConsent(language: Language) {
        check(!isConsentCompletelyRefused())
        check(isConsented(language))
        consentedLanguages -= language
    }

    private fun isConsentCompletelyRefused(): Boolean {
        return consentPolicy == DownloadModelConsentPolicy.MANUALLY
    }

    private fun shouldNotificationBeShown(language: Language): Boolean {
        // A language that was never prompted counts from epoch 0, so its first check passes.
        val lastNotification = lastNotificationTimestamps[language.id] ?: 0L
        val current = System.currentTimeMillis()
        // Example: a prompt 10 days ago gives 10 days, which is not over 30, so false; 31 days
        // gives true; exactly 30 days is not exceeded.
        val isDurationExceeded = (current - lastNotification).milliseconds > notificationPeriodDuration
        return if (!isDurationExceeded) {
            false
        } else {
            // This stamp starts a new 30-day wait for this language.
            lastNotificationTimestamps[language.id] = current
            true
        }
    }

    override fun getState(): LocalModelsDownloadConsentManager = this

    override fun loadState(state: LocalModelsDownloadConsentManager) {
        // Copies the loaded policy and timestamps onto this live instance.
        XmlSerializerUtil.copyBean(state, this)
    }

    companion object {
        private val notificationPeriodDuration = 30.days

        fun getInstance(): LocalModelsDownloadConsentManager = service()

        /**
         * The first matching branch wins. Test runs get MANUALLY, non-Marketplace release builds
         * ask first, and Marketplace or EAP builds download automatically.
         */
        private fun defaultPolicy(): DownloadModelConsentPolicy = when {
            // When TEAMCITY_QUALITY_GATES is set, integration tests skip this branch and fall
            // through to the later rules.
            ApplicationManagerEx.isInIntegrationTest() && System.getenv("TEAMCITY_QUALITY_GATES") == null -> {
                DownloadModelConsentPolicy.MANUALLY
            }
            ApplicationManager.getApplication().isUnitTestMode -> {
                DownloadModelConsentPolicy.MANUALLY
            }
            !FullLinePluginInfo.isMarketplaceBuild && !ApplicationManager.getApplication().isEAP -> {
                DownloadModelConsentPolicy.ASK_BEFORE_DOWNLOAD
            }
            else -> DownloadModelConsentPolicy.AUTOMATICALLY
        }
    }
}
