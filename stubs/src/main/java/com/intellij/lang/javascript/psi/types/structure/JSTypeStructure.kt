// Stand-in for the JavaScript plugin's structure of a type, as a type or its declaration gives it.
package com.intellij.lang.javascript.psi.types.structure

interface JSTypeStructure
