// Stand-in for the JavaScript plugin's reference of the qualifier of a JSX tag `<A.B>`.
package com.intellij.lang.javascript.frameworks.jsx.references

import com.intellij.psi.PsiReference

interface JSXNamespaceReference : PsiReference
