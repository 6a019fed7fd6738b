// Stand-in for the host platform's group of Settings pages.
package com.intellij.openapi.options

class ConfigurableGroup(val displayName: String, val configurables: List<Configurable>)
