/*
 * Builds the stages of a multistage devcontainer deploy wizard from its context and acts on how
 * the wizard ends. The init block chooses the stages once: setup when the context has no config,
 * building when withBuildingStage is set, then any subclass stages. MultistagePanelContainer gets
 * this view as its delegate, so finishing calls onMultistagePanelDone and going back calls
 * onMultistagePanelBack. On finish, the subclass either connects to a devcontainer built by the
 * wizard or creates one and then connects.
 */
package com.intellij.clouds.docker.gateway.ui

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.clouds.docker.gateway.GatewayUiUtils
import com.intellij.clouds.docker.gateway.ui.stages.build.DevcontainerBuildingStagePanel
import com.intellij.clouds.docker.gateway.ui.stages.setup.DevcontainerSetupBuildContextStagePanel
import com.intellij.clouds.docker.gateway.ui.stages.setup.DevcontainerSetupBuildContextStagePanel.BuildSource
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.jetbrains.gateway.api.GatewayConnectorView
import com.jetbrains.gateway.api.GatewayUI
import com.jetbrains.gateway.welcomeScreen.WELCOME_SCREEN_SELECT_TAB_TOPIC
import com.jetbrains.gateway.welcomeScreen.MultistagePanel
import com.jetbrains.gateway.welcomeScreen.MultistagePanelContainer
import com.jetbrains.gateway.welcomeScreen.MultistagePanelDelegate
import com.jetbrains.gateway.welcomeScreen.WelcomeScreenTabSelectionListener
import com.jetbrains.rd.util.lifetime.Lifetime
import org.jetbrains.annotations.ApiStatus
import javax.swing.JComponent

@ApiStatus.Internal
abstract class DevcontainerAbstractDeployView<T : DevcontainerDeployContext>(
  project: Project?,
  private val withBuildingStage: Boolean,
  lifetime: Lifetime,
  context: T,
): GatewayConnectorView, MultistagePanelDelegate<T> {
  val component: JComponent

  init {
    val panels = buildList {
      // The building stage's last argument receives the negation of this value, so it is told when
      // setup was skipped.
      val setupRequired = context.config == null

      if (setupRequired) {
        // The build source is preselected: VCS when gitData is set, else the local project when
        // buildFromLocalSources is set, else none.
        add(DevcontainerSetupBuildContextStagePanel(lifetime,
                                                    if (context.gitData != null) BuildSource.VCS_PROJECT
                                                    else if (context.buildFromLocalSources != null) BuildSource.LOCAL_PROJECT
                                                    else null))
      }

      if (withBuildingStage) {
        add(DevcontainerBuildingStagePanel(project, this@DevcontainerAbstractDeployView, lifetime, !setupRequired))
      }
    } + additionalPanels()

    component = MultistagePanelContainer(panels, context, this@DevcontainerAbstractDeployView)
  }

  /**
   * Called from the init block, so an override runs before the subclass's own properties are
   * initialized and must not depend on them.
   */
  protected open fun additionalPanels(): List<MultistagePanel<T>> {
    return emptyList()
  }

  /**
   * The dialog is closed or the welcome screen reset before connecting, whichever branch runs.
   */
  final override fun onMultistagePanelDone(context: T) {
    GatewayUiUtils.closeDialogOrResetWelcomeScreen()

    if (withBuildingStage) {
      // The building stage must have produced a devcontainer, while without that stage none may
      // exist yet; a mismatch throws IllegalStateException.
      check(context.devcontainer != null)
      connectToDevcontainer(context)
    }
    else {
      check(context.devcontainer == null)
      createDevcontainerAndConnect(context)
    }
  }

  protected abstract fun connectToDevcontainer(context: T)

  protected abstract fun createDevcontainerAndConnect(context: T)

  final override fun onMultistagePanelBack(context: T) {
    GatewayUI.getInstance().reset()

    // When no connector was visited before, the reset alone is done.
    val lastVisited: String? = GatewayUI.getInstance().lastConnectorId
    if (lastVisited != null) {
      ApplicationManager.getApplication()
        .messageBus
        .syncPublisher<WelcomeScreenTabSelectionListener>(WELCOME_SCREEN_SELECT_TAB_TOPIC)
        .selectRecentConnectionsTab(lastVisited)
    }
  }
}
