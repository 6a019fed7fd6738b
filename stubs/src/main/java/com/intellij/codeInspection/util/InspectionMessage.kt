// Stand-in for the host platform's marker annotation of inspection messages.
package com.intellij.codeInspection.util

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE, AnnotationTarget.PROPERTY)
annotation class InspectionMessage
