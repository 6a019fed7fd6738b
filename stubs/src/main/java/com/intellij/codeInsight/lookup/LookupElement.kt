// Stand-in for the host platform's item of a completion lookup.
package com.intellij.codeInsight.lookup

abstract class LookupElement
