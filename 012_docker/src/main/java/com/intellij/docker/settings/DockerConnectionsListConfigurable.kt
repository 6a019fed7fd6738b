/*
 * Shows Docker connections as a master-details settings tree, where each node wraps a
 * DockerNamedConnectionConfigurable around one RemoteServer. The tree is filled from
 * RemoteServersManager in initUi and rebuilt in reset. A message-bus listener keeps nodes in step
 * with servers added or removed elsewhere. apply writes the tree back: it first drops registered
 * servers that have no node, then registers new initialized nodes, then applies modified ones.
 * Node configurables are registered as children of this disposable, so disposing the list also
 * disposes them.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.MasterDetailsComponent
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.remoteServer.CloudBundle
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServerListener
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.ui.TreeSpeedSearch
import com.intellij.util.IconUtil
import com.intellij.util.text.UniqueNameGenerator

import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

/**
 * serverToSelect, when given, is selected by name after every reset.
 */
class DockerConnectionsListConfigurable(private val serverToSelect: RemoteServer<DockerCloudConfiguration>? = null) :
  MasterDetailsComponent(), SearchableConfigurable, CheckedDisposable {

  /**
   * Read once at construction; it decides whether nodes carry a container management tool and
   * whether adding goes through a tool-choosing group.
   */
  private val isNewUI = Registry.`is`("use.new.container.management.tools.ui")

  /**
   * init sets this after building the tree, so createComponent skips a second initTree call.
   */
  private var myIsTreeInitialized = false

  private val myServersManager: RemoteServersManager = RemoteServersManager.getInstance()

  private val myType: DockerCloudType = DockerCloudType.getInstance()

  /**
   * Captured in disposeUIResources so callers can still read the selection after the page closes.
   */
  var lastSelectedServer: RemoteServer<DockerCloudConfiguration>? = null
    private set

  /**
   * Written by dispose and read through isDisposed, which lets disposeUIResources avoid disposing
   * twice.
   */
  @Volatile
  private var myIsDisposed = false

  init {
    initTree()
    myIsTreeInitialized = true
  }

  override fun initUi() {
    // connect(this) ends the subscription when this object is disposed. serverAdded skips servers
    // that already back a node, so no server gets two nodes.
    ApplicationManager.getApplication().messageBus.connect(this).subscribe(RemoteServerListener.TOPIC, object : RemoteServerListener {
      override fun serverAdded(server: RemoteServer<*>) {
        if (server.configuration is DockerCloudConfiguration) {
          val existing = getConfiguredServers().map { it.editableObject }.contains(server)
          if (!existing) {
            @Suppress("UNCHECKED_CAST")
            addNodeForExistingConfiguration(server as RemoteServer<DockerCloudConfiguration>)
          }
        }
      }

      // Removes every top-level node whose configurable holds this server.
      override fun serverRemoved(server: RemoteServer<*>) {
        if (server.configuration is DockerCloudConfiguration) {
          @Suppress("UNCHECKED_CAST")
          removeNode(server as RemoteServer<DockerCloudConfiguration>)
        }
      }
    })
    // Initial fill, done before super.initUi so the tree already has its nodes.
    myServersManager.getServers(myType).forEach {
      @Suppress("UNCHECKED_CAST")
      addNodeForExistingConfiguration(it as RemoteServer<DockerCloudConfiguration>)
    }
    super.initUi()
  }

  override fun getId(): String = ID

  /**
   * With the new UI, the node uses the tool stored in the server's configuration; otherwise it
   * gets no tool.
   */
  private fun addNodeForExistingConfiguration(server: RemoteServer<DockerCloudConfiguration>): MyNode {
    return if (isNewUI) {
      val nodeContainerManagementTool = server.configuration.containerManagementTool
      addNode(server, nodeContainerManagementTool)
    }
    else addNode(server)
  }

  /**
   * The name-change listener refreshes the tree row, so the label follows edits made in the
   * details pane.
   */
  private fun addNode(server: RemoteServer<DockerCloudConfiguration>, nodeContainerManagementTool: ContainerManagementTool? = null): MyNode {
    val namedConnectionConfigurable = DockerNamedConnectionConfigurable(server, nodeContainerManagementTool)
    val node = MyNode(namedConnectionConfigurable)
    Disposer.register(this, namedConnectionConfigurable)
    namedConnectionConfigurable.withNameChangeListener {
      ((myTree.model) as DefaultTreeModel).nodeChanged(node)
    }
    addNode(node, myRoot)
    return node
  }

  /**
   * The children are copied into a list before removal, so removing nodes does not disturb the
   * enumeration being read.
   */
  private fun removeNode(server: RemoteServer<DockerCloudConfiguration>) {
    val enumeration = myRoot.children()
    @Suppress("UNCHECKED_CAST")
    removeNodes(enumeration.asSequence().toList().map { it as MyNode }.filter {
      (it.userObject as DockerNamedConnectionConfigurable).server == server
    }.toMutableList())
  }

  override fun isDisposed(): Boolean = myIsDisposed

  override fun dispose() {
    myIsDisposed = true
  }

  /**
   * The selection is saved before super tears down the UI. Disposing this afterwards also releases
   * the node configurables and the bus connection.
   */
  override fun disposeUIResources() {
    @Suppress("UNCHECKED_CAST")
    lastSelectedServer = selectedObject as RemoteServer<DockerCloudConfiguration>?
    super<MasterDetailsComponent>.disposeUIResources()
    if (!isDisposed) {
      Disposer.dispose(this)
    }
  }

  override fun createComponent(): JComponent {
    if (!myIsTreeInitialized) {
      initTree()
      myIsTreeInitialized = true
    }
    return super.createComponent()
  }

  override fun initTree() {
    super.initTree()
    // Speed search matches on each node's display name.
    TreeSpeedSearch.installOn(myTree, true, { path: TreePath -> (path.lastPathComponent as MyNode).displayName })
  }

  override fun getEmptySelectionString(): String = CloudBundle.message("clouds.configure.empty.selection.string", displayName)

  override fun getHelpTopic(): String = DockerCloudType.getInstance().helpTopic

  override fun getDisplayName(): String = DockerCloudType.getInstance().presentableName

  /**
   * Drops from the manager every Docker server that has no node. Example: the manager holds A, B
   * and C and the tree holds A and C, so B is removed.
   */
  override fun processRemovedItems() {
    val currentServers = getConfiguredServers().asSequence().map { it.getEditableObject() as RemoteServer<*> }.toSet()
    val actualServers = myServersManager.getServers(myType).toSet()
    actualServers.filter {
      !currentServers.contains(it)
    }.forEach {
      myServersManager.removeServer(it)
    }
  }

  /**
   * Rebuilds every node from the manager, which discards additions and deletions that were never
   * applied.
   */
  override fun reset() {
    myRoot.removeAllChildren()
    myServersManager.getServers(myType).forEach {
      @Suppress("UNCHECKED_CAST")
      addNodeForExistingConfiguration(it as RemoteServer<DockerCloudConfiguration>)
    }
    super<MasterDetailsComponent>.reset()

    // Done after super.reset so the selection is made in the rebuilt tree.
    serverToSelect?.let { selectNodeInTree(it.name) }
  }

  override fun apply() {
    //Remove servers deleted from the list
    processRemovedItems()

    //add servers that are new in the list
    val actualServers = myServersManager.getServers(myType).toSet()
    // Only initialized nodes are registered. A node whose configurable was never initialized is
    // neither added here nor applied below.
    getConfiguredServers()
      .asSequence()
      .filter { (it as DockerNamedConnectionConfigurable).isInitialized }
      .map { it.getEditableObject() }
      .filter { !actualServers.contains(it) }
      .forEach {
        myServersManager.addServer(it as RemoteServer<*>)
      }

    // Runs after registration, so the edits are applied to servers the manager now holds.
    getConfiguredServers()
      .asSequence()
      .filter { (it as DockerNamedConnectionConfigurable).isInitialized }
      .filter { it.isModified }
      .forEach { it.apply() }
  }

  /**
   * Both lists are sorted by id so that order does not matter. Example: the manager has [A, B] and
   * the tree has [A], so the arrays differ and the result is true.
   */
  override fun isModified(): Boolean {
    val actualServers = myServersManager.getServers(myType).sortedBy { it.id }.toTypedArray()
    val currentServers = getConfiguredServers().asSequence().map { it.getEditableObject() as RemoteServer<*> }.sortedBy { it.id }.toList().toTypedArray()
    if (!actualServers.contentEquals(currentServers)) return true

    return getConfiguredServers()
      .asSequence()
      .filter { (it as DockerNamedConnectionConfigurable).isInitialized }
      .map { it as NamedConfigurable<*> }.toList()
      .any {
        it.isModified
      }
  }

  // Configurables of all server nodes currently in the tree
  private fun getConfiguredServers(): Sequence<NamedConfigurable<RemoteServer<DockerCloudConfiguration>>> {
    // The sequence is lazy and reads the children on each iteration, so it reflects the tree at
    // the moment it is consumed.
    return sequence {
      (0 until myRoot.childCount).forEach {
        @Suppress("UNCHECKED_CAST")
        yield((myRoot.getChildAt(it) as MyNode).configurable as NamedConfigurable<RemoteServer<DockerCloudConfiguration>>)
      }
    }
  }

  /**
   * The delete action is always offered; the add action is either one plain action or a group with
   * one entry per tool.
   */
  override fun createActions(fromPopup: Boolean): List<AnAction> {
    return listOf(if (isNewUI) AddActionGroup() else AddAction(), MyDeleteAction(this))
  }

  private inner class AddAction : AbstractAddAction(myType.presentableName, AllIcons.General.Add) {
    override fun createNode(name: String): MyNode {
      @Suppress("UNCHECKED_CAST")
      val containerEngineConfiguration = myServersManager.createServer(myType, name) as RemoteServer<DockerCloudConfiguration>
      return addNode(containerEngineConfiguration, null)
    }
  }

  /**
   * Beta tools get the Beta icon as a secondary icon on their menu entry.
   */
  private inner class AddContainerManagementToolAction(val containerManagementTool: ContainerManagementTool)
    : AbstractAddAction(containerManagementTool.name, containerManagementTool.icon) {
    init {
      if (containerManagementTool is ContainerManagementTool.Beta) templatePresentation.putClientProperty(ActionUtil.SECONDARY_ICON, AllIcons.General.Beta)
    }

    override fun createNode(name: String): MyNode {
      @Suppress("UNCHECKED_CAST")
      val containerEngineConfiguration = myServersManager.createServer(myType, name) as RemoteServer<DockerCloudConfiguration>
      return addNode(containerEngineConfiguration, containerManagementTool)
    }
  }

  private inner class AddActionGroup
    : ActionGroup(DockerBundle.message("DockerConnectionsListConfigurable.AddActionGroup.text"), true), ActionGroupWithPreselection {
    init {
      templatePresentation.icon = IconUtil.getAddIcon()
    }

    // A new action is built for each registered tool every time the children are requested.
    override fun getChildren(e: AnActionEvent?) = ContainerManagementTool.EP_NAME.extensionList.map {
      AddContainerManagementToolAction(it)
    }.toTypedArray()

    override fun getActionGroup() = this
  }

  /**
   * name is both the action text and the base for the generated node names.
   */
  private abstract inner class AbstractAddAction(val name: String, icon: Icon) : DumbAwareAction(name, null, icon) {
    override fun actionPerformed(e: AnActionEvent) {
      // Names are checked only against nodes in the tree, not against servers known only to the
      // manager.
      val uniqueName = UniqueNameGenerator.generateUniqueName(
        name
      ) { candidate: String? ->
        getConfiguredServers().none { it.displayName == candidate }
      }
      // The new node is selected at once so its details pane opens for editing.
      val node = createNode(uniqueName!!)
      selectNodeInTree(node)
    }

    abstract fun createNode(name: String): MyNode
  }

  companion object {
    /**
     * Returned by getId as this page's identifier.
     */
    const val ID = "Docker"
  }
}
