// Stand-in for the JavaScript plugin's member search: the members of the same name in the inheritors of the
// member's class.
package com.intellij.lang.javascript.search

import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.psi.util.descendants
import com.intellij.util.Query

/**
 * Both searches give the same results, and only from the member's own file, while the plugin's
 * searches look beyond one file.
 */
object JSMembersSearch {
  @JvmStatic
  fun searchImplementingMembers(member: JSPsiElementBase, deep: Boolean): Query<JSPsiElementBase> = membersOfInheritors(member, deep)

  @JvmStatic
  fun searchOverridingMembers(member: JSPsiElementBase, deep: Boolean): Query<JSPsiElementBase> = membersOfInheritors(member, deep)

  private fun membersOfInheritors(member: JSPsiElementBase, deep: Boolean) = Query {
    var owner = member.parent
    while (owner != null && owner !is JSClass) owner = owner.parent
    val inheritors = (owner as? JSClass)?.let { JSClassSearch.searchClassInheritors(it, deep).findAll() } ?: emptyList()
    inheritors.flatMap { c -> c.descendants().filterIsInstance<JSPsiElementBase>().filter { it.name == member.name }.toList() }
  }
}
