package com.intellij.aqua.runners.playwright.js

import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.openapi.project.Project
import java.io.File

/** A Playwright test run configuration: its settings, and the @playwright/test package it runs. */
class PlaywrightRunConfiguration(val project: Project, var settings: PlaywrightRunSettings) {
  /** The configured package, else the one installed in the working directory's node_modules. */
  fun getOrDetectPackage(): NodePackage =
    settings.frameworkPackage ?: PlaywrightUtil.PKG_DESCRIPTOR.createPackage(File(settings.workingDir, "node_modules/${PlaywrightUtil.PKG_DESCRIPTOR.name}").path)
}
