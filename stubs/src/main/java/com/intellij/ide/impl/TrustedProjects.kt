// Stand-in for the host platform's project trust: a project is trusted unless the system property "idea.trust.none" is set.
@file:JvmName("TrustedProjects")
package com.intellij.ide.impl

import com.intellij.openapi.project.Project

fun Project.isTrusted(): Boolean = !System.getProperty("idea.trust.none").toBoolean()
