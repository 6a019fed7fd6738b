// Stand-in for the JavaScript plugin's inspection that colours the names whose type a type guard narrows.
package com.intellij.lang.typescript.inspections

import com.intellij.lang.javascript.inspections.JSInspection

class TypeScriptSmartCastInspection : JSInspection()
