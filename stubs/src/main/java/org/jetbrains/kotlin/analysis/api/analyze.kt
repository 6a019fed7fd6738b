// Stand-in for the Kotlin analysis API's entry: runs [action] in a session on the module of [useSiteElement].
package org.jetbrains.kotlin.analysis.api

import org.jetbrains.kotlin.psi.KtElement

/**
 * This stub ignores useSiteElement and opens a new session each time, unlike the Kotlin analysis
 * API, which analyzes in that element's module.
 */
fun <R> analyze(useSiteElement: KtElement, action: KaSession.() -> R): R = KaSession().action()
