// Stand-in for the JavaScript plugin's node type of type parameter default nodes, TYPE_PARAMETER_DEFAULT.
package com.intellij.lang.javascript.types

import com.intellij.psi.tree.IElementType

class TypeScriptTypeParameterDefaultElementType : IElementType("TYPE_PARAMETER_DEFAULT")
