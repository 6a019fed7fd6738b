// Stand-in for the host platform's renderer of a completion item.
package com.intellij.codeInsight.lookup

abstract class LookupElementRenderer<T : LookupElement> {
  abstract fun renderElement(element: T?, presentation: LookupElementPresentation)
}
