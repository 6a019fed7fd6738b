// Stand-in for the host platform's list popup step: the values of the list and the text shown for each.
package com.intellij.openapi.ui.popup

interface ListPopupStep<T> : PopupStep<T> {
  fun getValues(): List<T>
  fun getTextFor(value: T): String
}
