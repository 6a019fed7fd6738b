// Stand-in for the host platform's settings serialization annotation Transient.
package com.intellij.util.xmlb.annotations

@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Transient
