// Stand-in for the host platform's scope of a search: a set of files (global) or of elements (local).
package com.intellij.psi.search

interface SearchScope
