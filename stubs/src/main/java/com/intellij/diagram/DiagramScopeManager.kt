// Stand-in for the host's diagram scope manager: a strategy a diagram's data model holds.
package com.intellij.diagram

interface DiagramScopeManager<T>
