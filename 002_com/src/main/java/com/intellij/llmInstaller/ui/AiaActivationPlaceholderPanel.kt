/*
 * Builds a non-opaque tool-window panel that shows a title or logo, three placeholders other code
 * fills, and a list of AI features, and can swap itself for a welcome or feature-description
 * panel. Construction builds one DialogPanel through createPanel, and init wraps it in a
 * transparent scroll pane. showWelcomeFeatureDescriptor replaces that scroll pane with a
 * BaseWelcomePanel, whose back callback rebuilds the scroll pane around the same DialogPanel. A
 * registry flag decides both the layout and whether a branded background is painted.
 */
package com.intellij.llmInstaller.ui

import com.intellij.llmInstaller.LLMIcons
import com.intellij.llmInstaller.LLMInstallerAIAssistantBranding
import com.intellij.llmInstaller.LLMInstallerBundle
import com.intellij.llmInstaller.api.AiPluginCoreConstants
import com.intellij.llmInstaller.ui.welcome.AIAssistantWelcomeExtension
import com.intellij.llmInstaller.ui.welcome.AIAssistantWelcomeLogger
import com.intellij.llmInstaller.ui.welcome.BaseWelcomePanel
import com.intellij.llmInstaller.ui.welcome.FeatureWelcomePanel
import com.intellij.llmInstaller.ui.welcome.NavigationType
import com.intellij.llmInstaller.ui.welcome.createShortDiscoverAI
import com.intellij.llmInstaller.ui.welcome.features.WelcomeFeatureDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.DslComponentProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Placeholder
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.VerticalComponentGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.util.ui.JBFont
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls
import java.awt.BorderLayout
import java.awt.Graphics
import javax.swing.Icon
import javax.swing.JEditorPane
import javax.swing.JPanel

@ApiStatus.Internal
class AiaActivationPlaceholderPanel(
  private val project: Project,
  private val configureFeatureWelcomePanel: (BaseWelcomePanel) -> Unit = {}
) : JPanel(BorderLayout()) {

  // All three placeholders are assigned while createPanel runs; topPlaceholder is assigned in
  // exactly one of two spots depending on the flag, so each is set once construction finishes.
  lateinit var topPlaceholder: Placeholder
    private set
  lateinit var buttonsPlaceholder: Placeholder
    private set
  lateinit var bottomPlaceholder: Placeholder
    private set
  // Stays null when the flag is on, because the logo row replaces the title text.
  var title: JEditorPane? = null
    private set

  private val shouldPaintBackground = Registry.`is`("llm.support.llm.15059")

  // Must be initialized before the init block, since resetContent reads it; property initializers
  // and init run in declaration order.
  private val panel: DialogPanel = createPanel()

  init {
    isOpaque = false
    resetContent()
  }

  override fun paint(g: Graphics?) {
    if (shouldPaintBackground) {
      // Anchors the background at the bottom-right corner: with width 400 and an icon 300 wide, x
      // = 400 - 300 = 100. It is drawn before super.paint so children render on top.
      LLMInstallerAIAssistantBranding.ToolwindowBackground
        .paintIcon(this, g, -LLMInstallerAIAssistantBranding.ToolwindowBackground.iconWidth + width, height -
                                                                                                LLMInstallerAIAssistantBranding.ToolwindowBackground.iconHeight)
    }
    super.paint(g)
  }

  // Opens the full discovery guide: a null descriptor with index -1, logged with this class as the
  // location.
  fun showWelcomeFeatureDescriptor() {
    showWelcomeFeatureDescriptor(null, -1, javaClass, NavigationType.DIRECT)
  }

  // Called from init and from the back callback. It does not remove existing children itself, so
  // it relies on removeAll having run first.
  internal fun resetContent() {
    panel.isOpaque = false

    val wrapper = WrapperPatch(panel, LLMInstallerUIUtil.minimumToolWindowContentWidth)
    wrapper.isOpaque = false

    // The scroll pane and its viewport are made non-opaque so the background painted in paint
    // shows through.
    val scrollPane = ScrollPaneFactory.createScrollPane(wrapper, true) as JBScrollPane
    scrollPane.setOverlappingScrollBar(true)
    scrollPane.isOpaque = false
    scrollPane.getViewport().setOpaque(false)
    add(scrollPane, BorderLayout.CENTER)
  }

  private fun createFeatureDescriptionsPanel(contentPanel: Panel) {
    // With the welcome extension available, a short discovery widget is embedded whose callbacks
    // open a feature page or the full guide. Otherwise static rows from activateSuggestions are
    // listed, followed by a plans message.
    if (AIAssistantWelcomeExtension.getExtension().isAvailable) {
      contentPanel.row {
        cell(createShortDiscoverAI(this@AiaActivationPlaceholderPanel, project, { featureDescriptor,
                                                                                 index,
                                                                                 location,
                                                                                 navigationType ->
          showWelcomeFeatureDescriptor(featureDescriptor, index, location, navigationType)
        }, { showWelcomeFeatureDescriptor() }, false, 12))
          .align(AlignX.FILL)
      }.customize(UnscaledGapsY(bottom = 18))
    }
    else {
      for (suggestion in activateSuggestions) {
        contentPanel.row {
          icon(suggestion.icon)
            .gap(RightGap.SMALL)
            .applyToComponent {
              // Drops the icon's vertical gap so it lines up with the text in the same row.
              putClientProperty(DslComponentProperty.VERTICAL_COMPONENT_GAP, VerticalComponentGap.NONE)
            }
          // Int.MAX_VALUE as the maximum line length leaves wrapping to the available width.
          text(suggestion.text, Int.MAX_VALUE)
        }
      }

      contentPanel.row {
        text(LLMInstallerBundle.message("panel.activate.all.features", AiPluginCoreConstants.landingPlansAugmented))
      }.customize(UnscaledGapsY(bottom = 18))
    }
  }

  private fun createPanel(): DialogPanel = panel {
    // With the flag off, topPlaceholder sits above the banner; with it on, it is created below the
    // buttons instead.
    if (!Registry.`is`("llm.support.llm.15059")) {
      row {
        topPlaceholder = placeholder().align(AlignX.FILL)
      }
    }

    contentWithBanner {
      if (Registry.`is`("llm.support.llm.15059")) {
        row {
          icon(LLMInstallerAIAssistantBranding.LogoFull)
        }.customize(UnscaledGapsY(bottom = 48))
      }
      else {
        row {
          title = text(LLMInstallerAIAssistantBranding.Name).applyToComponent {
            font = JBFont.h3().asBold()
            putClientProperty(DslComponentProperty.VERTICAL_COMPONENT_GAP, VerticalComponentGap(bottom = false))
          }.component
        }.mediumSpaceAfter()
      }

      row {
        buttonsPlaceholder = placeholder().align(AlignX.FILL).run {
          if (Registry.`is`("llm.support.llm.15059")) {
            customize(UnscaledGaps(bottom=20))
          }
          else {
            this
          }
        }
      }

      if (Registry.`is`("llm.support.llm.15059")) {
        row {
          topPlaceholder = placeholder().align(AlignX.FILL)
        }.customize(UnscaledGapsY(bottom=35))
      }

      createFeatureDescriptionsPanel(this)

      // This empty resizable row absorbs spare height, pushing bottomPlaceholder to the bottom.
      row {
        label("").customize(UnscaledGaps.EMPTY)
      }.resizableRow()

      row {
        bottomPlaceholder = placeholder().align(AlignX.FILL)
      }
    }
  }

  private fun showWelcomeFeatureDescriptor(
    featureDescriptor: WelcomeFeatureDescriptor?,
    index: Int,
    location: Class<*>,
    navigationType: NavigationType,
  ) {
    val featureWelcomePanel: BaseWelcomePanel
    if (featureDescriptor == null) {
      AIAssistantWelcomeLogger.logWelcomeGuideOpened(location)
      featureWelcomePanel = AIAssistantWelcomeExtension.getExtension().createDiscoverAI(project)
    }
    else {
      AIAssistantWelcomeLogger.logFeatureDescriptionOpened(location, featureDescriptor, index, navigationType)
      val featurePanel = FeatureWelcomePanel(project, featureDescriptor, index)
      // "Discover all" on a feature page opens the full guide and records the feature panel class
      // as the location.
      featurePanel.setOnDiscoverAll {
        showWelcomeFeatureDescriptor(null, -1, featurePanel.javaClass, NavigationType.DIRECT)
      }
      featurePanel.init()
      featureWelcomePanel = featurePanel
    }

    // Removes the scroll pane, or any previously shown welcome panel, so at most one welcome panel
    // is in this container at a time.
    removeAll()
    // Back restores the preserved DialogPanel, so placeholder contents survive the round trip.
    featureWelcomePanel.setOnBack(Runnable {
      remove(featureWelcomePanel)
      resetContent()
      revalidate()
      repaint()
    })
    // Selecting a feature inside the welcome panel re-enters this method, which replaces the
    // current panel.
    featureWelcomePanel.setOnFeatureSelected { f, i, l, n -> showWelcomeFeatureDescriptor(f, i, l, n) }

    // Runs after the default callbacks are set, so the hook can override them before the panel is
    // added.
    configureFeatureWelcomePanel(featureWelcomePanel)

    add(featureWelcomePanel)
    revalidate()
    repaint()
  }

  data class ActivateSuggestion(val icon: Icon, val text: @Nls String)

  companion object {
    /**
     * Used only when the welcome extension is unavailable; the messages are resolved once, when
     * the companion loads.
     */
    val activateSuggestions = listOf(
      ActivateSuggestion(LLMIcons.Login.FeatureContext, LLMInstallerBundle.message("panel.activate.suggestion.enjoy.ai.features")),
      ActivateSuggestion(LLMIcons.Login.FeatureComment, LLMInstallerBundle.message("panel.activate.suggestion.ask.anything")),
      ActivateSuggestion(LLMIcons.Login.FeatureCodeBlock, LLMInstallerBundle.message("panel.activate.suggestion.generate.code")),
      ActivateSuggestion(LLMIcons.Login.FeatureAnswer, LLMInstallerBundle.message("panel.activate.suggestion.explain.errors")),
      ActivateSuggestion(LLMIcons.Login.FeatureDocs, LLMInstallerBundle.message("panel.activate.suggestion.generate.commit.messages")),
    )
  }
}
