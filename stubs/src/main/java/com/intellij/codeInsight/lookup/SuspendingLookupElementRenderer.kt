// Stand-in for the host platform's renderer that computes a completion item's look in the background.
package com.intellij.codeInsight.lookup

abstract class SuspendingLookupElementRenderer<T : LookupElement> {
  abstract suspend fun renderElementSuspending(element: T, presentation: LookupElementPresentation)
}
