/*
 * Lays out one feature's page only when init is called; the links read the back, feature and
 * discover-all handlers when clicked, so those may be set before or after init.
 */
package com.intellij.llmInstaller.ui.welcome

import com.intellij.llmInstaller.LLMInstallerBundle
import com.intellij.llmInstaller.ui.welcome.features.WelcomeFeatureDescriptor
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.panel
import java.awt.BorderLayout

/** The page of one feature: its description, back, and the features before and after it. */
class FeatureWelcomePanel(private val project: Project, private val featureDescriptor: WelcomeFeatureDescriptor, private val index: Int) : BaseWelcomePanel() {
  private var onDiscoverAll: () -> Unit = {}

  fun setOnDiscoverAll(action: () -> Unit) { onDiscoverAll = action }

  fun init() {
    val navigation = WelcomeFeaturesOrderedNavigationService.getInstance(project)
    add(panel {
      row { link(LLMInstallerBundle.message("welcome.back")) { backAction.run() } }
      row { text(featureDescriptor.title) }
      row { text(featureDescriptor.description) }
      // Offers the neighbours at index minus one and plus one in the project's navigation service;
      // a missing neighbour, such as no previous one at index 0, gets no link.
      for ((step, type) in listOf(-1 to NavigationType.PREVIOUS, 1 to NavigationType.NEXT)) {
        val other = navigation.getFeature(index + step) ?: continue
        row { link(other.title) { featureSelectedAction.onFeatureSelected(other, index + step, javaClass, type) } }
      }
      row { link(LLMInstallerBundle.message("welcome.discover.all")) { onDiscoverAll() } }
    }, BorderLayout.CENTER)
  }
}
