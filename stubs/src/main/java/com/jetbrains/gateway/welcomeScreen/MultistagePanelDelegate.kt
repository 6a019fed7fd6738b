// Stand-in for the remote-development launcher's owner of a multi-stage panel: told when it is done or backed out of.
package com.jetbrains.gateway.welcomeScreen

interface MultistagePanelDelegate<T> {
  fun onMultistagePanelDone(context: T)
  fun onMultistagePanelBack(context: T)
}
