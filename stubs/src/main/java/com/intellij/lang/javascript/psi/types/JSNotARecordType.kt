// Stand-in for the JavaScript plugin's mark of a record type that stands for no object (its members unknown).
package com.intellij.lang.javascript.psi.types

interface JSNotARecordType
