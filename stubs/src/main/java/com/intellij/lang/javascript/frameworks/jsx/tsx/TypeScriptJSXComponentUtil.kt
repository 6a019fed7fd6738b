// Stand-in for the JavaScript plugin's typing of JSX components from tags: the props a tag's attributes give.
package com.intellij.lang.javascript.frameworks.jsx.tsx

import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag

object TypeScriptJSXComponentUtil {
  @JvmStatic
  fun createRecordTypeFromTag(tag: XmlTag, component: PsiElement?): JSRecordTypeImpl {
    val source = JSTypeSource(tag, true)
    return JSRecordTypeImpl(source, tag.attributes.map { PropertySignatureImpl(it.name, JSAnyType.get(source), false, false, it) })
  }

  /** The tag's generic arguments for the component; the stand-in reads none. */
  @JvmStatic
  fun getGenericSubstitutorForTag(component: PsiElement?, tag: XmlTag): JSTypeSubstitutor = JSTypeSubstitutor()
}
