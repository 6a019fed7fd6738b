// Stand-in for the host platform's icon set; here only the class whose loader finds icon files.
package com.intellij.icons

class AllIcons private constructor()
