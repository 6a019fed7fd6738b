// Stand-in for the host platform's graph of nodes joined by edge objects.
package com.intellij.util.graph

interface Network<N, E>
