// Stand-in for the host platform's settings-serializer annotation: the field is written as a tag of its own.
package com.intellij.util.xmlb.annotations

@Target(AnnotationTarget.FIELD, AnnotationTarget.CLASS, AnnotationTarget.PROPERTY_GETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Tag(val value: String = "")
