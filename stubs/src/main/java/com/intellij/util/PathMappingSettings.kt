// Stand-in for the host platform's path mappings: local and remote path prefixes, mapped both ways.
package com.intellij.util

class PathMappingSettings(val mappings: List<Pair<String, String>> = emptyList()) {
  fun convertToRemote(local: String): String = mappings.firstOrNull { local.startsWith(it.first) }?.let { it.second + local.removePrefix(it.first) } ?: local
}
