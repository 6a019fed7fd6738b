/*
 * Callback a welcome page runs when the user picks a feature, told where and how it was reached.
 */
package com.intellij.llmInstaller.ui.welcome

import com.intellij.llmInstaller.ui.welcome.features.WelcomeFeatureDescriptor

fun interface WelcomeFeatureSelectedAction {
  fun onFeatureSelected(featureDescriptor: WelcomeFeatureDescriptor?, index: Int, location: Class<*>, navigationType: NavigationType)
}
