// Stand-in for the host platform's annotation naming where a persistent component's state is stored.
package com.intellij.openapi.components

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class State(val name: String, val storages: Array<Storage> = [], val category: SettingsCategory = SettingsCategory.OTHER)
