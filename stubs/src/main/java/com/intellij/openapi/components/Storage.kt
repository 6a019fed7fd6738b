// Stand-in for the host platform's storage annotation: the settings file, under the config folder's options/.
package com.intellij.openapi.components

@Retention(AnnotationRetention.RUNTIME)
annotation class Storage(val value: String = "", val roamingType: RoamingType = RoamingType.DEFAULT)
