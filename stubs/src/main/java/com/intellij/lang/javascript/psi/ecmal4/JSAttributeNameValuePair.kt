// Stand-in for the JavaScript plugin's PSI of an attribute's `name = value`.
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSElement

interface JSAttributeNameValuePair : JSElement
