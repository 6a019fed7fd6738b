// Stand-in for the host platform's marker annotations of user-visible action texts.
package com.intellij.openapi.util

object NlsActions {
  @Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE, AnnotationTarget.PROPERTY)
  annotation class ActionText
}
