/*
 * Wraps the project fingerprint fetch in a fixed time limit.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.FingerprintsData
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

/**
 * If the fetch runs past ten seconds, it is cancelled and null is returned instead of a timeout
 * exception.
 */
suspend fun Project.fingerprintsWithTimeout(): FingerprintsData? = withTimeoutOrNull(10.seconds){fetchFingerprints()}
