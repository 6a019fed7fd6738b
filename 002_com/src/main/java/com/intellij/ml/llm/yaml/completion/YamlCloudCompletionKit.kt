/*
 * Adds YAML to the cloud completion kit base. It supplies YAML-specific collaborators: context
 * from recently viewed files, YAML multiline and skip-location supporters, and no string literal
 * support. Every setting tied to release status reads isEAP, so the YAML kit is on by default and
 * not experimental only on EAP builds.
 */
package com.intellij.ml.llm.yaml.completion

import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionSkipLocationSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.RecentlyViewedContextCollector
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionKitSettings
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKitBase
import com.intellij.openapi.application.ApplicationManager
import org.jetbrains.yaml.YAMLLanguage

internal class YamlCloudCompletionKit : CloudCompletionLanguageKitBase() {
    override val contextCollector: ContextCollector by lazy { RecentlyViewedContextCollector }

    /**
     * This is a getter, not a stored value, so each access builds a new settings object and reads
     * isEAP again.
     */
    override val defaultLanguageSettings: CloudCompletionKitSettings
        get() = CloudCompletionKitSettings(
            language = YAMLLanguage.INSTANCE,
            isEnabledByDefault = ApplicationManager.getApplication().isEAP
        )

    override val multilineSupporter: MLCompletionMultilineSupporter by lazy { YamlMultilineSupporter() }

    override val stringLiteralSupporter: MLCompletionStringLiteralSupporter
        get() = MLCompletionStringLiteralSupporter.EMPTY

    /**
     * This is the inverse of isEnabledByDefault, so a build is either enabled and stable (EAP) or
     * disabled and experimental.
     */
    override val isExperimental: Boolean
        get() = !ApplicationManager.getApplication().isEAP

    override val skipLocation: MLCompletionSkipLocationSupporter by lazy { YamlSkipLocationSupporter() }
}
