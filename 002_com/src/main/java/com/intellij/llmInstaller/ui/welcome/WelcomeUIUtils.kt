/*
 * Builds the compact AI welcome panel: an optional logo, heading and description, then one
 * disclosure button per feature, then a link to the full feature list. createShortDiscoverAI picks
 * the feature set for the running IDE, calls clearFeatures on the project's ordered navigation
 * service, and then calls createFeaturesButtons. That function adds each feature to the same
 * service and wires the feature's button to report the index the service returned. Several layout
 * and text choices switch on the same registry flag.
 */
package com.intellij.llmInstaller.ui.welcome

import com.intellij.llmInstaller.LLMInstallerAIAssistantBranding
import com.intellij.llmInstaller.LLMInstallerBundle
import com.intellij.llmInstaller.getJBADisplayName
import com.intellij.llmInstaller.ui.welcome.features.AskAboutCodeDescriptor
import com.intellij.llmInstaller.ui.welcome.features.CodeGenerationDescriptor
import com.intellij.llmInstaller.ui.welcome.features.ExplainRuntimeErrorDescriptor
import com.intellij.llmInstaller.ui.welcome.features.GenerateCommitMessagesDescriptor
import com.intellij.llmInstaller.ui.welcome.features.SqlAskInsightsDescriptor
import com.intellij.llmInstaller.ui.welcome.features.SqlAttachSchemaDescriptor
import com.intellij.llmInstaller.ui.welcome.features.SqlCorrectSyntaxDescriptor
import com.intellij.llmInstaller.ui.welcome.features.SqlGenerateByNLRequestDescriptor
import com.intellij.llmInstaller.ui.welcome.features.WelcomeFeatureDescriptor
import com.intellij.llmInstaller.ui.welcome.features.WriteDocumentationDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.components.DisclosureButton
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.EmptySpacingConfiguration
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.impl.DslComponentPropertyInternal
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.util.IconUtil
import com.intellij.util.PlatformUtils
import com.intellij.util.ui.JBFont
import javax.swing.JComponent

/**
 * The small button variant is used only when the registry flag is on and the button is on the home
 * screen; every other case gets the default button.
 */
private fun createDisclosureButton(isHomeScreen: Boolean): DisclosureButton {
  if ((Registry.`is`("llm.support.llm.15059")) && isHomeScreen) {
    return DisclosureButton.createSmallButton()
  }
  else {
    return DisclosureButton()
  }
}

fun Panel.createFeaturesButtons(
  featureDescriptors: List<WelcomeFeatureDescriptor>,
  showIcons: Boolean,
  topGap: Int,
  bottomGap: Int,
  location: JComponent,
  project: Project,
  isHomeScreen: Boolean = false,
  onFeatureSelected: WelcomeFeatureSelectedAction
) {
  // The index reported on click comes from the navigation service's addFeature, while
  // forEachIndexed's index is used only to pick the first and last gaps.
  featureDescriptors.forEachIndexed { index, featureDescriptor ->
    val featureIndex = WelcomeFeaturesOrderedNavigationService.getInstance(project).addFeature(featureDescriptor)
    row {
      // On the home screen with the flag on, the cell keeps its natural width; otherwise it fills
      // the row. Only the first button gets topGap and only the last gets bottomGap, so three
      // descriptors get (topGap, 6), (0, 6), (0, bottomGap), and a single descriptor gets both
      // topGap and bottomGap.
      val cell = cell(createDisclosureButton(isHomeScreen))
      (if (isHomeScreen && Registry.`is`("llm.support.llm.15059")) cell else cell.align(AlignX.FILL))
        .customize(UnscaledGaps(
        top = if (index == 0) topGap else 0,
        bottom = if (index == featureDescriptors.lastIndex) bottomGap else 6)
        ).applyToComponent {
          // Not opaque, so the surrounding panel's background shows behind the button.
          isOpaque = false
          text = featureDescriptor.title
          if (showIcons) icon = featureDescriptor.getIcon()
          // Each click passes the class of location rather than the component itself, and always
          // uses NavigationType.DIRECT.
          addActionListener {
            onFeatureSelected.onFeatureSelected(
              featureDescriptor = featureDescriptor,
              index = featureIndex,
              location = location.javaClass,
              navigationType = NavigationType.DIRECT)
          }
        }
    }
  }
}

/**
 * DataGrip gets four SQL features and every other IDE gets five coding features; the list order is
 * the order in which features are registered and buttons are laid out.
 */
private fun welcomeFeatureDescriptors(): List<WelcomeFeatureDescriptor> {
  return if (PlatformUtils.isDataGrip()) {
    listOf(
      SqlGenerateByNLRequestDescriptor,
      SqlAttachSchemaDescriptor,
      SqlAskInsightsDescriptor,
      SqlCorrectSyntaxDescriptor
    )
  } else {
    listOf(
      CodeGenerationDescriptor,
      WriteDocumentationDescriptor,
      GenerateCommitMessagesDescriptor,
      AskAboutCodeDescriptor,
      ExplainRuntimeErrorDescriptor
    )
  }
}

fun createShortDiscoverAI(
  component: JComponent,
  project: Project,
  onFeatureSelected: WelcomeFeatureSelectedAction,
  onDiscoverAll: Runnable,
  showTopPanel: Boolean,
  topGap: Int = 20
): JComponent {
  return panel {
    // With the flag on, a bold h3 heading sits above everything else.
    if (Registry.`is`("llm.support.llm.15059")) {
      row {
        text(LLMInstallerBundle.message("welcome.short.discover.title.features.title")).applyToComponent {
          font = JBFont.h3().asBold()
        }
      }
    }

    // Default spacing is emptied inside this block, so the vertical gaps here come only from the
    // explicit customize calls.
    customizeSpacingConfiguration(EmptySpacingConfiguration()) {
      if (showTopPanel) {
        row {
          val logoDimension = 48f
          val icon = LLMInstallerAIAssistantBranding.LogoToolWindow
          // The scale makes the logo 48 units wide; for example, a 24-wide icon gets a scale of 2.
          val scale = logoDimension / icon.iconWidth
          icon(IconUtil.scale(icon, component, scale))
        }.customize(UnscaledGapsY(bottom = 30))

        row {
          text(LLMInstallerBundle.message("welcome.short.discover.title", LLMInstallerAIAssistantBranding.Name)).applyToComponent {
            font = JBFont.h1()
          }
        }.customize(UnscaledGapsY(bottom = 8))

        row {
          val name = getJBADisplayName()
          // A blank display name selects the description that takes no name argument.
          text(if (name.isBlank()) LLMInstallerBundle.message("welcome.short.discover.noname.description")
               else LLMInstallerBundle.message("welcome.short.discover.description", name)).applyToComponent {
            putClientProperty(DslComponentPropertyInternal.PREFERRED_COLUMNS_LABEL_WORD_WRAP, 10)
          }
        }
      }

      // This must run before createFeaturesButtons, which adds each descriptor to this same
      // service and uses the index it returns.
      WelcomeFeaturesOrderedNavigationService.getInstance(project).run { clearFeatures() }
      // Passes icons on, a bottom gap of 22 and home-screen mode.
      createFeaturesButtons(welcomeFeatureDescriptors(), true, topGap, 22, component, project,
                            isHomeScreen = true, onFeatureSelected = onFeatureSelected)
    }

    row {
      // Both branches run onDiscoverAll; the flag only selects which message text the link shows.
      if (Registry.`is`("llm.support.llm.15059")) {
        link(LLMInstallerBundle.message("welcome.short.discover.link.discover.all.short")) {
          onDiscoverAll.run()
        }
      }
      else {
        link(LLMInstallerBundle.message("welcome.short.discover.link.discover.all")) {
          onDiscoverAll.run()
        }
      }

    }
  }.apply {
    // The outer panel is also made non-opaque, like each button.
    isOpaque = false
  }
}
