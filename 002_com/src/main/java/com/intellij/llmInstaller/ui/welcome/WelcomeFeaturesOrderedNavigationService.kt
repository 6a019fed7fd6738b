package com.intellij.llmInstaller.ui.welcome

import com.intellij.llmInstaller.ui.welcome.features.WelcomeFeatureDescriptor
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** The features of a project's welcome screen in the order shown, for the next/previous navigation. */
@Service(Service.Level.PROJECT)
class WelcomeFeaturesOrderedNavigationService {
  /**
   * Guarded by its own monitor. An index is the insertion position, so adding the same feature
   * twice gives it two indices.
   */
  private val features = ArrayList<WelcomeFeatureDescriptor>()

  /** Adds [feature] and answers its index. */
  fun addFeature(feature: WelcomeFeatureDescriptor): Int = synchronized(features) { features.add(feature); features.lastIndex }

  /**
   * Null for any index out of range, negative ones included.
   */
  fun getFeature(index: Int): WelcomeFeatureDescriptor? = synchronized(features) { features.getOrNull(index) }

  fun clearFeatures() = synchronized(features) { features.clear() }

  companion object {
    fun getInstance(project: Project): WelcomeFeaturesOrderedNavigationService = project.service()
  }
}
