// Stand-in for the host platform's marker of an inspection message text.
package com.intellij.codeInspection.util

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.TYPE, AnnotationTarget.PROPERTY)
annotation class InspectionMessage
