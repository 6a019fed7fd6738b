// Stand-in for the host platform's settings serialization annotation of a map: the attribute names of keys and values.
package com.intellij.util.xmlb.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class MapAnnotation(val keyAttributeName: String = "key", val valueAttributeName: String = "value")
