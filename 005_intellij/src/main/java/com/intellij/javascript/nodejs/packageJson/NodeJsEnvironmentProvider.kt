package com.intellij.javascript.nodejs.packageJson

/** What the environment the IDE was started in asks of Node.js projects. */
object NodeJsEnvironmentProvider {
  /** The environment variable that answers the "Install dependencies" question ahead: "true" installs, "false" declines. */
  const val INSTALL_DEPENDENCIES_VARIABLE: String = "NODEJS_INSTALL_DEPENDENCIES"

  /** true to install the dependencies of a package.json, false to leave them, null when the environment doesn't say. */
  @JvmStatic
  fun getInstallActionFromEnvironment(): Boolean? = System.getenv(INSTALL_DEPENDENCIES_VARIABLE)?.trim()?.lowercase()?.toBooleanStrictOrNull()
}
