/*
 * Turns an inline completion request into a full-line completion request, or drops it when the
 * caret location should be skipped. The companion's of resolves the possibly injected language
 * inside a pipeline read action, picks the supporter holder, builds MLCompletionParameters and
 * checks for a skip reason; a skip is reported to a session reporter and yields null. Later,
 * snapshot evaluates the supporter's multiline policy, then captures the file path, indent options
 * and logging handles inside one read action.
 */
package org.jetbrains.completion.full.line.request

import com.intellij.application.options.CodeStyle
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.logs.InlineCompletionLogsContainer
import com.intellij.lang.Language
import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.MLCompletionRequest
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionSessionEventsReporter
import com.intellij.ml.inline.completion.impl.diagnostic.MultilineApplicability
import com.intellij.ml.inline.completion.impl.diagnostic.SkipReason
import com.intellij.ml.inline.completion.impl.inline.MLCompletionInlineCompletionUtils
import com.intellij.ml.inline.completion.impl.kit.SkipLocationReason
import com.intellij.ml.inline.completion.impl.lang.MLCompletionInjectedLangUtils
import com.intellij.ml.inline.completion.impl.lock.completionPipelineReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.completion.full.line.projectFilePath
import org.jetbrains.completion.full.line.language.supporters.FullLineLanguageSupportHolder
import org.jetbrains.completion.full.line.language.supporters.FullLineLanguageSupporter

class FullLineRequest(
    parameters: MLCompletionParameters,
    val supporterHolder: FullLineLanguageSupportHolder,
) : MLCompletionRequest(parameters) {
    override val languageKit: FullLineLanguageSupporter
        get() = supporterHolder.supporter

    /**
     * Values captured for later pipeline stages: the multiline decision, the supporter-customized
     * file path and the file's indent options, plus the project and logger handed to the base
     * snapshot.
     */
    class Snapshot(
        project: Project,
        val language: Language,
        val isMultilineEnabled: Boolean,
        val filename: String,
        val indentOptions: CommonCodeStyleSettings.IndentOptions,
        val logsContainer: InlineCompletionLogsContainer?,
        sessionLogger: MLCompletionSessionEventsReporter,
    ) : MLCompletionRequest.Snapshot(project, sessionLogger)

    suspend fun snapshot(): Snapshot {
        /**
         * Computed first and outside the read action; each snapshot call re-runs the policy and
         * logs its result again.
         */
        val multilineSuitable = isMultilineSuitable()
        return completionPipelineReadAction(parameters.editor) {
            // The project-relative path passes through the supporter's customizeFilePath, so a
            // language can rewrite the name stored in the snapshot.
            val filename = supporterHolder.supporter.customizeFilePath(projectFilePath(parameters.file))
            Snapshot(
                parameters.file.project,
                supporterHolder.language,
                multilineSuitable,
                filename,
                CodeStyle.getIndentOptions(parameters.file),
                logsContainer,
                sessionLogger
            )
        }
    }

    private suspend fun isMultilineSuitable(): Boolean {
        val languageSettings = supporterHolder.supporter.languageSettings
        val policy = multiLinePolicy(languageSettings.multilinePolicy)
        val result = policy.check()
        // The applicability result is logged whether or not multiline applies; only its boolean is
        // returned.
        sessionLogger.fire { MultilineApplicability(result) }
        return result.isApplicable
    }

    companion object {
        suspend fun of(request: InlineCompletionRequest): FullLineRequest? {
            return completionPipelineReadAction(request.editor) {
                val language = MLCompletionInjectedLangUtils.getInjectedLanguageOrLanguage(request)
                // A language with no registered holder throws IllegalArgumentException instead of
                // returning null as a skipped location does.
                val supporterHolder = FullLineLanguageSupporter.getHolder(language)
                    ?: throw IllegalArgumentException("Required value was null.")

                val parameters = MLCompletionParameters.buildFrom(
                    request,
                    supporterHolder.supporter,
                    language,
                )

                // The skip reason is reported to the session log before the request is dropped
                val skipReason = skipReason(parameters)
                if (skipReason != null) {
                    MLCompletionSessionEventsReporter.create(parameters.inlineRequest).fire { SkipReason(skipReason) }
                    return@completionPipelineReadAction null
                } else {
                    FullLineRequest(parameters, supporterHolder)
                }
            }
        }

        @RequiresReadLock
        private fun skipReason(parameters: MLCompletionParameters): SkipLocationReason? {
            // Looked up by parameters.accurateLanguage rather than the holder's language; no
            // supporter means DISABLED_LANGUAGE.
            val supporter = FullLineLanguageSupporter.getInstance(parameters.accurateLanguage)
                ?: return SkipLocationReason.DISABLED_LANGUAGE

            // Checks run in order and the first non-null reason wins: disabled language, location
            // rejected under the mid-line invocation policy, then the supporter's own skip rules.
            if (!MLCompletionInlineCompletionUtils.isApplicableLocation(parameters.inlineRequest, supporter.languageSettings.midLineInvocationPolicy)) {
                return SkipLocationReason.NOT_APPLICABLE
            }

            return supporter.skipLocation.getReasonOrNull(parameters)
        }
    }
}
