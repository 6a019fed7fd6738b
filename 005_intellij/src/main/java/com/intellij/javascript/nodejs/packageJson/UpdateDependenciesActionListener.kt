package com.intellij.javascript.nodejs.packageJson

import com.intellij.openapi.vfs.VirtualFile

/** Told when an install or update of the dependencies of a package.json ([packageJson], when known) has ended. */
interface UpdateDependenciesActionListener {
  /**
   * Called once per finished update, after the manager's running count drops.
   */
  fun updateActionFinished(packageJson: VirtualFile?)
}
