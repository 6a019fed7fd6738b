/*
 * Lets a project fetch its fingerprint data by suspending on the diagnostics service instance
 * obtained for that project.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.FingerprintsData

suspend fun Project.fetchFingerprints(): FingerprintsData = ThinClientDiagnosticsService.getInstance(this).getFingerprints()
