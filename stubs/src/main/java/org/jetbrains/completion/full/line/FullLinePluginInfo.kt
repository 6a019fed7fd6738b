// Stand-in for the full-line core's facts about the installed plugin: bundled with the IDE or taken from the
// marketplace (system property full.line.marketplace), and whether remote development runs in a mode it can't serve.
package org.jetbrains.completion.full.line

object FullLinePluginInfo {
  val isMarketplaceBuild: Boolean get() = System.getProperty("full.line.marketplace").toBoolean()

  val isBundled: Boolean get() = !isMarketplaceBuild

  fun isInUnsupportedRemoteDevelopmentMode(): Boolean = System.getProperty("full.line.remote.dev.unsupported").toBoolean()
}
