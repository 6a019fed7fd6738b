// Stand-in for the host platform's marker of where an action runs in remote development.
package com.intellij.openapi.actionSystem.remoting

interface ActionRemoteBehaviorSpecification {
  val behavior: ActionRemoteBehavior get() = ActionRemoteBehavior.BackendOnly

  interface Frontend : ActionRemoteBehaviorSpecification {
    override val behavior: ActionRemoteBehavior get() = ActionRemoteBehavior.FrontendOnly
  }
}
