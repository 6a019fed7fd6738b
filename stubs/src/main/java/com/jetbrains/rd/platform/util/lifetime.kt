// Stand-in for the protocol platform's project lifetime: a lifetime that ends when the project is disposed.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.WeakHashMap

private val projectLifetimes = WeakHashMap<Project, Lifetime>()

val Project.lifetime: Lifetime
  get() = synchronized(projectLifetimes) { projectLifetimes.getOrPut(this) { defineNestedLifetime() } }
