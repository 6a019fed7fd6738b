// Stand-in for the host platform's project lifetime shorthand: the same lifetime as the protocol platform's.
package com.intellij.openapi.rd.util

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.platform.util.lifetime as projectLifetime

/**
 * Every project gets the same lifetime here, not one that ends with the project.
 */
val Project.lifetime: Lifetime get() = projectLifetime
