// Stand-in for the host platform's place a file can be selected in (a view of the project).
package com.intellij.ide

interface SelectInTarget
