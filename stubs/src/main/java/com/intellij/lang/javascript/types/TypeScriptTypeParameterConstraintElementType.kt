// Stand-in for the JavaScript plugin's node type of type parameter constraint nodes, TYPE_PARAMETER_CONSTRAINT.
package com.intellij.lang.javascript.types

import com.intellij.psi.tree.IElementType

class TypeScriptTypeParameterConstraintElementType : IElementType("TYPE_PARAMETER_CONSTRAINT")
