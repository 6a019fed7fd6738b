/*
 * Puts a dev container gutter marker on the opening brace of a devcontainer file's top-level
 * object. The marker offers the children of the Dev.Container.Actions group.
 */
package com.intellij.clouds.docker.gateway.ui

import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.clouds.docker.gateway.DockerGatewayIcons
import com.intellij.clouds.docker.gateway.utils.isDevcontainerFile
import com.intellij.docker.agent.devcontainers.DevcontainerHostService
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.idea.AppMode
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class DevcontainerRunLineMarkerContributor : RunLineMarkerContributor() {
  /**
   * Computed once per contributor; when a host service instance can be created, no markers are
   * ever shown.
   */
  private val myIsInsideContainer = DevcontainerHostService.tryCreateInstance() != null

  override fun getInfo(element: PsiElement): Info? {
    // No marker inside a container, on a remote dev host, or in injected language fragments.
    if (
      myIsInsideContainer ||
      AppMode.isRemoteDevHost() ||
      InjectedLanguageManager.getInstance(element.project).getInjectionHost(element) != null
    ) {
      return null
    }

    val parent = element.parent ?: return null
    val parParent = parent.parent ?: return null
    // Only a "{" token whose parent is the file's first child, after skipping spaces and comments,
    // qualifies, so braces of nested objects get no marker.
    if (parParent !is PsiFile || parParent.getFirstChildExceptSpacesAndComments() != parent || element.text != "{") {
      return null
    }

    return if (element.containingFile.isDevcontainerFile()) {
      Info(
        DockerGatewayIcons.DevContainers,
        (ActionManager.getInstance().getAction("Dev.Container.Actions") as DefaultActionGroup).getChildren(ActionManager.getInstance())
      ) { _ -> DockerGatewayBundle.message("action.Dev.Container.Create.text") }
    }
    else null
  }
}
