/*
 * Reads the cloud completion switches from IntelliJ Registry keys each time a property is
 * accessed, so a registry change takes effect on the next read. Several toggles are chained: text
 * completion needs its registry flag plus a nightly or unit-test build, and both comment and
 * text-file completion also require text completion. Some toggles are nullable, where null means
 * the registry does not force a value.
 */
package com.intellij.ml.llm.completion.cloud.settings

import com.intellij.ml.inline.completion.NightlySupport
import com.intellij.ml.inline.completion.impl.kit.MultilinePolicyType
import com.intellij.ml.llm.completion.impl.CloudCompletionAuthImpl
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.text.nullize

object FeatureToggles {
    val textCompletionEnabled : Boolean
        get() = Registry.get("completion.cloud.enableTextCompletion").asString().toBoolean() && NightlySupport.isNightlyOrUnitTest()

    val completionInCommentsEnabled : Boolean
        get() {
            // A strict parse accepts only "true" or "false" and lets the registry override the
            // persisted setting; any other value falls through to the saved textCompletion state.
            Registry.get("completion.cloud.allowInComments").asString().toBooleanStrictOrNull()?.let {
                return it && textCompletionEnabled
            }
            return CloudCompletionSettings.Companion.instance.state.textCompletion && textCompletionEnabled && NightlySupport.isNightlyOrUnitTest()
        }

    val useGrazieForTextCompletionInComments: Boolean
        get() = Registry.get("completion.cloud.useGrazieForTextCompletionInComments").asString().toBoolean()

    val useGrazieForTextCompletionInText: Boolean
        get() = Registry.get("completion.cloud.useGrazieForTextCompletionInText").asString().toBoolean()

    val completionInTextFileEnabled : Boolean
        get() = Registry.get("completion.cloud.enableCompletionInTextFile").asString().toBoolean() && textCompletionEnabled

    /**
     * nullize turns an empty registry value into null, meaning no model is forced.
     */
    val forcedCompletionModel : String?
        get() = Registry.get("completion.cloud.forceModelSelection").asString().nullize()

    /**
     * A three-way result: null unless the registry holds exactly "true" or "false".
     */
    val serverControlModelOverrideUsage: Boolean?
        get() = Registry.get("completion.cloud.use.server.control").asString().toBooleanStrictOrNull()

    /**
     * Multiline policy forced via the registry; the selected option is checked before the raw value.
     */
    val forcedMultiLinePolicy: MultilinePolicyType?
        get() = sequenceOf(
            Registry.get("completion.cloud.forceMultiLinePolicy")
        ).flatMap {
            // Names must match an enum entry exactly, and a value matching no entry is dropped, so
            // the result is null when neither source matches.
            sequenceOf(it.selectedOption?.nullize(), it.asString().nullize())
        }.mapNotNull { option ->
            MultilinePolicyType.entries.find { policy -> policy.name == option }
        }.firstOrNull()
    
    val isStaging: Boolean
        get() = CloudCompletionAuthImpl.isStaging()
}
