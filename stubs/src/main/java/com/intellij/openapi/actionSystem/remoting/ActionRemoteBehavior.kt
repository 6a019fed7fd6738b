// Stand-in for the host platform's sides an action runs on in remote development.
package com.intellij.openapi.actionSystem.remoting

enum class ActionRemoteBehavior { FrontendOnly, BackendOnly, Duplicated }
