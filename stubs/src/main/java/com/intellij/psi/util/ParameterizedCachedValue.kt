// Stand-in for the host platform's cached value computed from a parameter (the key type of such values).
package com.intellij.psi.util

interface ParameterizedCachedValue<T, P>
