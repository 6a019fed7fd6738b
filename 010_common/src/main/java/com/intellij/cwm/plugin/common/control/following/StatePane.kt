/*
 * Builds the Swing panes of the following overlay. The base pane lays out a label and an optional
 * button side by side. A user pane ties the button to the user last set, and each concrete pane
 * only picks its message keys. Labels stay empty until setUser or setFollowers fills them.
 */
package com.intellij.cwm.plugin.common.control.following

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.jetbrains.codeWithMe.model.RdUserModel
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/** The small pane in the corner of the followed editor: a text and, in most states, a button. */
abstract class StatePane(buttonKey: String?) {
  protected val label = JLabel()
  /**
   * Null when no key is given, as for the followed-by pane, whose view then holds only the label.
   */
  protected val button: JButton? = buttonKey?.let { JButton(CodeWithMeCommonBundle.message(it)) }
  private val view = JPanel(FlowLayout(FlowLayout.LEFT, 6, 2)).also { panel -> panel.add(label); button?.let { panel.add(it) } }

  fun getView(): JComponent = view

  /** The text the pane shows now. */
  val text: String get() = label.text
}

/** A pane about one user, whose button acts on that user. */
abstract class UserStatePane(private val textKey: String, buttonKey: String, onClick: (RdUserModel) -> Unit) : StatePane(buttonKey) {
  private var user: RdUserModel? = null

  init {
    // Every user pane passes a button key, so the button exists; a click acts on the user set at
    // that moment, and does nothing after the user is set to null.
    button!!.addActionListener { user?.let(onClick) }
  }

  fun setUser(user: RdUserModel?) {
    this.user = user
    label.text = user?.let { CodeWithMeCommonBundle.message(textKey, it.name) } ?: ""
  }
}

class FollowingPane(onStop: (RdUserModel) -> Unit) : UserStatePane("pane.following", "pane.stop", onStop)
class FullSyncPane(onStop: (RdUserModel) -> Unit) : UserStatePane("pane.full.sync", "pane.stop", onStop)
class FollowingStoppedPane(onResume: (RdUserModel) -> Unit) : UserStatePane("pane.following.stopped", "pane.resume", onResume)
class FullSyncStoppedPane(onResume: (RdUserModel) -> Unit) : UserStatePane("pane.full.sync.stopped", "pane.resume", onResume)

class FollowedByPane : StatePane(null) {
  fun setFollowers(followers: List<RdUserModel>) {
    label.text = if (followers.isEmpty()) "" else CodeWithMeCommonBundle.message("pane.followed.by", followers.joinToString { it.name })
  }
}
