// Stand-in for the host platform's plugin info of usage statistics: which plugin's jar a class was loaded from, and its version.
package com.intellij.internal.statistic.utils

class PluginInfo(val id: String?, val version: String?)

/**
 * This stub reads the jar manifest; the platform finds the plugin by the class's loader.
 */
fun getPluginInfo(aClass: Class<*>): PluginInfo = aClass.`package`?.let { PluginInfo(it.implementationTitle, it.implementationVersion) } ?: PluginInfo(null, null)
