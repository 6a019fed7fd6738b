/*
 * Declares read and write access to cloud completion settings and a way to open the LLM settings
 * page. It also keeps deprecated hooks tied to a SharedFlow, a MutableBooleanProperty and UI
 * objects. The UI hooks take Any, so the compiler checks no argument type there.
 */
package com.intellij.fullLine.api

import com.intellij.openapi.observable.properties.MutableBooleanProperty
import kotlinx.coroutines.flow.SharedFlow

interface CloudCompletionSettingsAPI {

    fun isEnabled(): Boolean

    fun isInlineCompletionEnabled(): Boolean

    fun isCompletionFallbackEnabled(): Boolean

    /**
     * Ignored extensions are held as one nullable String, while setIgnoredCompletionExtensions
     * accepts only a non-null value.
     */
    fun getIgnoredCompletionExtensions(): String?

    fun setIgnoredCompletionExtensions(value: String)

    /**
     * Experimental option that adds suggestion in languages that don't have code completion engine support yet.
     * For supported languages `isUniversalCompletionEnabled` has no effect.
     */
    var isUniversalCompletionEnabled: Boolean

    fun navigateToLLMConfigurable()

    @Deprecated("Incorrect usage of Flow in API")
    val settingsUpdatedFlow: SharedFlow<Unit>

    @Deprecated("Incorrect usage of MutableBooleanProperty in API")
    fun isInlineCompletionEnabledState(): MutableBooleanProperty

    @Deprecated("Incorrect usage of Panel in API, temporary replaced with any")
    fun listenToCompletionDisabled(any: Any)

    @Deprecated("Incorrect usage of Row in API, temporary replaced with any")
    fun activationButton(any: Any)


    companion object {
        @Deprecated(level = DeprecationLevel.ERROR, message = "will be rollbacked after AIA april release")
        fun getInstance(): CloudCompletionSettingsAPI {
            TODO("left for compatibility due to fast releases")
        }
    }
}
