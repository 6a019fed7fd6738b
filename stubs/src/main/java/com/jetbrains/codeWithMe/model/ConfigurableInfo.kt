// Stand-in for the remote-development protocol's description of one backend settings page.
package com.jetbrains.codeWithMe.model

data class ConfigurableInfo(
  val id: String,
  val displayName: String,
  val description: String? = null,
  val parentId: String? = null,
  val children: List<ConfigurableInfo>? = null,
  val weight: Int = 0,
  val projectId: String? = null,
  val isTopComponentProvider: Boolean = false,
)
