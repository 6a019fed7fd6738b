// Stand-in for the host platform's data keys.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

object PlatformDataKeys {
  @JvmField val PROJECT: DataKey<Project> = CommonDataKeys.PROJECT
}
