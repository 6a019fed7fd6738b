// Stand-in for the host platform's settings-serializer annotation: a collection written as a tag of element tags.
package com.intellij.util.xmlb.annotations

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY_GETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class XCollection(val propertyElementName: String = "", val elementName: String = "")
