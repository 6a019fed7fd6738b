// Stand-in for the host platform's destructuring of its two-value holder.
package com.intellij.openapi.util

operator fun <A> Pair<A, *>.component1(): A = first

operator fun <B> Pair<*, B>.component2(): B = second
