// Stand-in for the host platform's inspection profiles of a project: the current one.
package com.intellij.profile.codeInspection

import com.intellij.codeInspection.ex.InspectionProfileImpl
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class InspectionProjectProfileManager {
  val currentProfile = InspectionProfileImpl()

  companion object {
    @JvmStatic
    fun getInstance(project: Project): InspectionProjectProfileManager = project.getService(InspectionProjectProfileManager::class.java)
  }
}
