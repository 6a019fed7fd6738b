// Stand-in for the host platform's inline-completion handler of an editor: on an event it starts a session, asks the
// first registered provider that is enabled for the event, and shows the elements of its suggestion's first variant.
package com.intellij.codeInsight.inline.completion

import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import com.intellij.codeInsight.inline.completion.session.InlineCompletionSession
import kotlinx.coroutines.flow.toList

object InlineCompletionHandler {
  /** The provider that answered [event] and the elements it gave; null when no provider is enabled for it. */
  suspend fun invoke(event: InlineCompletionEvent): Pair<InlineCompletionProviderID, List<InlineCompletionElement>>? {
    val provider = InlineCompletionProvider.EP_NAME.extensionList.firstOrNull { it.isEnabled(event) } ?: return null
    val request = event.toRequest() ?: return null
    InlineCompletionSession.start(request)
    val elements = provider.getSuggestion(request).variants.firstOrNull()?.second?.toList().orEmpty()
    return provider.id to elements
  }
}
