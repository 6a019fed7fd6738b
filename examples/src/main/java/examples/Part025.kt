/*
 * Exercises the remote-development protocol from the client side. Model values are written with
 * the protocol's polymorphic serializers and read back, and the remote client is handed shell,
 * editor, popup, lookup and icon models so the results can be printed. A single Protocol backs
 * both the shared SerializationCtx and the lazily created RemoteClient, and the IdeRoot
 * registration fills its serializers before any value is written. main runs the sections in a
 * fixed order, and only the wizard-popup section opens a project.
 */
package examples

import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.IconLoader
import com.intellij.ui.icons.CachedImageIcon
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.util.IconUtil
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.InMemoryBuffer
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.ide.client.RemoteClient
import com.jetbrains.rd.ide.model.*
import com.jetbrains.rd.ui.completion.RdLookupItemBase
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import java.awt.Color
import java.awt.event.KeyEvent
import java.nio.file.Files
import javax.swing.JList

/**
 * 025_rd: model values through the protocol's serializers; then the host's remote-development client, which creates
 * the extension models and hands the popup, icon and completion models it receives to the extensions of 025_rd's plugin.xml.
 */
object Part025 {
  /**
   * IdeRoot.register runs once, when the object initializes. Without it the serializers lack these
   * model types, which the unregistered protocol at the end of marshallers expects to fail with
   * IllegalStateException.
   */
  private val protocol = Protocol("example").also { IdeRoot.register(it.serializers) }
  /**
   * Created on first use, so marshallers runs without a client. Its lifetime is never terminated
   * here, so the client lasts as long as the process.
   */
  private val client by lazy { RemoteClient(LifetimeDefinition(), protocol) }
  /**
   * One context is shared by every roundTrip and by the raw-value read, so whatever it keeps
   * between writes carries across calls, such as the interned wrapper noted below.
   */
  private val ctx = SerializationCtx(protocol.serializers)

  /**
   * Writes the value with its type information, takes the byte count from the buffer position,
   * rewinds and reads it back polymorphically. It then prints both forms and whether they are
   * equal, and returns the read value so callers can inspect it further.
   */
  private fun roundTrip(value: Any): Any? {
    val buffer = InMemoryBuffer()
    protocol.serializers.writePolymorphic(ctx, buffer, value)
    val size = buffer.position
    // The read starts at the current position, so without rewinding it would begin past the
    // written bytes.
    buffer.position = 0
    return protocol.serializers.readPolymorphic<Any?>(ctx, buffer).also { println("  ${show(value)}\n    -> $size bytes -> ${show(it)} (equal: ${it == value})") }
  }

  /**
   * Renders a value on one line through the rd pretty printer, the same printer the models use to
   * show their fields.
   */
  private fun show(value: Any?) = PrettyPrinter().singleLine().also { value.print(it) }.toString()

  private fun marshallers() {
    println("== marshallers")
    roundTrip(RdSaveFilesStep(listOf("a", "b"), RdProjectId("pid")))
    // An empty list checks that a zero-length collection survives the trip.
    roundTrip(RdSaveFilesStep(emptyList(), RdProjectId("other")))
    roundTrip(RdResetDocumentChange("new text", RdDocumentVersion(3, 1), RdDocumentVersion(2, 1), RdDocumentId(7)))
    roundTrip(RdFlushQueueRequest())
    // One wrapper with a single source of three bytes, reused by both ImageIconModel writes below.
    val wrapper = ImageIconInternWrapper(1, "icons/x.png", 0, listOf(IconSource("x.png", byteArrayOf(1, 2, 3))))
    roundTrip(ImageIconModel(wrapper, 2f, ColorFilterModel(Color.RED.rgb, true)))
    roundTrip(ImageIconModel(wrapper)) // the wrapper is interned: only its index goes the second time
    val content = WizardPopupContent(StepPopupContent(listOf("one", "two"), 5), listOf(BeAbstractPopupInputMapItem(KeyEvent.VK_F2, 0, "rename")))
    // withId attaches id 42 so the next line can check that the id survives. The cast is needed
    // because roundTrip returns Any?.
    val back = roundTrip(content.withId(RdId(42))) as WizardPopupContent
    // Compares the full multi-line printouts, a structural check apart from the equals result
    // already printed by roundTrip.
    println("    id kept: ${back.rdid == content.rdid}, printed alike: ${PrettyPrinter().also { back.print(it) }.toString() == PrettyPrinter().also { content.print(it) }.toString()}")

    // a value model of a subtype the peer knows and this side doesn't: kept raw and written back the same
    val peer = InMemoryBuffer()
    // Frames a value as a peer would: an id the local serializers don't know, then an Int
    // placeholder for the body length, to be patched once the body is written.
    RdId(424242).write(peer); peer.writeInt(0)
    val start = peer.position
    // The body as the peer writes it: four ids, a boolean and a string.
    RdId(11).write(peer); peer.writeBoolean(false); RdId(12).write(peer); peer.writeString("counter"); RdId(13).write(peer); RdId(14).write(peer)
    // Raw bytes with no length prefix. They still count in the body length, because end is taken
    // after them.
    peer.writeByteArrayRaw(byteArrayOf(9, 8, 7))
    val end = peer.position
    // Backpatches the length: for a body of N bytes, the Int just before start becomes N. The
    // buffer is then rewound for reading.
    peer.position = start - 4; peer.writeInt(end - start); peer.position = 0
    // Passing ValueModelBase as the expected base type is what lets the unknown id be kept raw
    // instead of failing.
    val unknown = protocol.serializers.readPolymorphic(ctx, peer, ValueModelBase)
    println("  unknown value model: ${PrettyPrinter().singleLine().also { unknown.print(it) }}")
    val again = InMemoryBuffer()
    protocol.serializers.writePolymorphic(ctx, again, unknown)
    // bytes rewinds each buffer and copies from its start, so this compares the whole framed
    // record, id and length included, with what the peer wrote.
    println("    written back byte for byte: ${bytes(again, again.position).contentEquals(bytes(peer, end))}")

    try {
      val other = Protocol("unregistered")
      other.serializers.writePolymorphic(SerializationCtx(other.serializers), InMemoryBuffer(), RdFlushQueueRequest())
    } catch (e: IllegalStateException) {
      println("  on a protocol without the root's serializers: ${e.message}")
    }
  }

  /**
   * Moves the buffer position to 0 as a side effect, then copies size bytes. Size must not exceed
   * what was written.
   */
  private fun bytes(buffer: AbstractBuffer, size: Int): ByteArray {
    buffer.position = 0
    return ByteArray(size).also { buffer.readByteArrayRaw(it) }
  }

  /**
   * One lifetime scopes every handler advised in this section. Terminating it near the end
   * detaches them all at once.
   */
  private fun extensionModels() {
    println("== extension models")
    val lifetime = LifetimeDefinition()
    // Fetched from the client by class. The same call with DebuggerModelBase below prints that
    // model's state.
    val shell = client.extensionModel(ShellModel::class.java)
    shell.lookAndFeelTheme.advise(lifetime) { println("  theme: $it") }
    // Setting after advising lets the handler above report the change.
    shell.lookAndFeelTheme.set(LookAndFeelTheme.Dark)
    shell.deferredIconsReclaimed.advise(lifetime) { println("  icons reclaimed: ${it.toList()}") }
    shell.deferredIconsReclaimed.fire(longArrayOf(4, 5))
    // Indents every line of the multi-line printout by two spaces, nesting it under the section
    // heading.
    println("  " + PrettyPrinter().also { shell.print(it) }.toString().replace("\n", "\n  "))
    println("  " + PrettyPrinter().also { client.extensionModel(DebuggerModelBase::class.java).print(it) }.toString().replace("\n", "\n  "))

    // Created directly here rather than obtained from the client.
    val editors = FileEditorsModel()
    // Prints the class name of each map event, which tells the kind of change along with its key.
    editors.composites.advise(lifetime) { println("  composite ${it.key}: ${it.javaClass.simpleName}") }
    editors.composites[RdFileEditorCompositeId(1)] = FileEditorCompositeModel(RdFileId("/src/a.kt"), listOf("text"))
    editors.composites[RdFileEditorCompositeId(2)] = FileEditorCompositeModel(RdFileId("/src/b.md"), listOf("text", "preview"))
    editors.editorsRestored.set(true)
    println("  " + PrettyPrinter().also { editors.print(it) }.toString().replace("\n", "\n  "))
    lifetime.terminate()
    // after the lifetime the handlers are gone: nothing is printed for this one
    editors.composites.remove(RdFileEditorCompositeId(1))
    // keys shows that the removal took effect even though no handler reported it, leaving only key
    // 2.
    println("  after terminate, composites left: ${editors.composites.keys}")
  }

  /**
   * Builds two wizard popups in turn and prints what the client makes of each. The first has four
   * distinct items, is focusable and gets no project. The second has a repeated item, is not
   * focusable and gets the temp project. Each popup has its own lifetime, terminated after its
   * actions run.
   */
  private fun wizardPopup() {
    println("== wizard popup")
    val base = Files.createTempDirectory("part025")
    val project = ProjectManager.getInstance().loadAndOpenProject(base.toString())
    // withIndex supplies i, which picks the per-popup settings: the project and focus depend on i
    // == 0, and the second StepPopupContent argument is 2, then 3.
    for ((i, items) in listOf(listOf("Run", "Debug", "Profile", "Test"), listOf("Copy", "Copy", "Paste")).withIndex()) {
      val keys = listOf(BeAbstractPopupInputMapItem(KeyEvent.VK_F2, 0, "rename"),
        BeAbstractPopupInputMapItem(KeyEvent.VK_ENTER, 0, "enter"), // the popup's own key: not taken over
        BeAbstractPopupInputMapItem(KeyEvent.VK_BACK_SPACE, 0, "back"))
      val content = WizardPopupContent(StepPopupContent(items, 2 + i), keys)
      val model = BeAbstractPopup(content)
      model.focusable.set(i == 0)
      val lifetime = LifetimeDefinition()
      content.selectedValueChanged.advise(lifetime) { println("  selected index -> $it") }
      content.invokeAction.advise(lifetime) { println("  action -> ${it.actionName}") }
      content.step.itemChosen.advise(lifetime) { println("  chosen -> row $it, ${items[it]}") }
      // popupReceived yields the ListPopupImpl built for the model, or null; the next line prints
      // which.
      val popup = client.popupReceived(lifetime, if (i == 0) null else project, model) as ListPopupImpl?
      println("  applicable: ${popup != null}, project: ${if (i == 0) null else project?.basePath}")
      val list = popup!!.list
      @Suppress("UNCHECKED_CAST")
      val renderer = list.cellRenderer as javax.swing.ListCellRenderer<Any?>
      // Renders every row through the popup's own cell renderer and joins the texts of the JLabels
      // inside each component, so the printout shows rendered text, not the raw model values.
      val texts = (0 until list.model.size).map { renderer.getListCellRendererComponent(list as JList<out Any?>, list.model.getElementAt(it), it, false, false) }
        .map { (it as java.awt.Container).components.filterIsInstance<javax.swing.JLabel>().joinToString { l -> l.text } }
      println("  items: $texts, rows: ${list.visibleRowCount}, focus: ${popup.isRequestFocus}")
      // Sorted so that the output does not depend on the input map's key order.
      println("  keys: ${popup.ownInputMap.allKeys().map { "$it=${popup.ownInputMap[it]}" }.sorted()}")
      // Two selection changes in a row, to the last row and then to row 1, so the
      // selectedValueChanged handler sees both.
      list.selectedIndex = items.size - 1
      list.selectedIndex = 1
      // Runs the action registered under the rename name from the F2 item directly, without a key
      // event.
      popup.content.actionMap["rename"].actionPerformed(null)
      // ENTER is resolved through the popup's own input map to an action name, and that action is
      // then run.
      popup.content.actionMap[popup.ownInputMap[javax.swing.KeyStroke.getKeyStroke("ENTER")]].actionPerformed(null)
      lifetime.terminate()
    }
    // A content type other than WizardPopupContent, whose deepClone returns itself. The next line
    // prints whether the client still builds a popup for it.
    val other = BeAbstractPopup(object : BePopupContent() { override fun deepClone() = this })
    println("  applicable to other content: ${client.popupReceived(LifetimeDefinition(), null, other) != null}")
  }

  /**
   * Wraps a CompletionItem whose first two text fields both receive text and whose last field is
   * fixed to method.
   */
  private class Item(id: Int, text: String, type: String) : RdLookupItemBase(CompletionItem(id, text, text, type, "method"))
  /**
   * A lookup element with no completion item behind it, printed as plain.
   */
  private class Plain : LookupElement()

  private fun lookup() {
    println("== lookup arranger")
    /**
     * Passes a minimal Lookup whose current item is current. The result pairs the arranged items
     * with an index to select, and getOrNull maps that index to a name, giving null when it is out
     * of range.
     */
    fun arrange(items: List<LookupElement>, current: LookupElement?): String {
      val result = client.lookupItemsReceived(object : Lookup { override val currentItem = current }, items)
      val names = result.first.map { (it as? RdLookupItemBase)?.completionItem?.shortText ?: "plain" }
      return "$names, selected ${result.second} (${names.getOrNull(result.second)})"
    }
    val first = listOf(Item(1, "size", "Int"), Item(2, "sort", "Unit"), Item(3, "sum", "Int"))
    println("  first list, 'sort' current: ${arrange(first, first[1])}")
    /**
     * The same texts in a new order with new ids, while the current item is still the old sort
     * item.
     */
    val rebuilt = listOf(Item(10, "sum", "Int"), Item(11, "size", "Int"), Item(12, "sort", "Unit"))
    println("  rebuilt with new ids: ${arrange(rebuilt, first[1])}")
    /**
     * take(2) drops sort, so the current item's text is absent from the list.
     */
    println("  'sort' gone after rebuild: ${arrange(rebuilt.take(2), first[1])}")
    /**
     * A fresh Plain instance, not one of the list's elements, serves as the current item.
     */
    println("  current item not from the protocol: ${arrange(first + Plain(), Plain())}")
  }

  /**
   * Sends the original icon, a scaled and blue-colorized copy, and the original again through
   * iconModel and back through iconReceived, printing sizes and sources each time. The third pass
   * repeats the first input.
   */
  private fun icons() {
    println("== icons")
    val icon = IconLoader.findIcon("/icons/rd-sample.png", AllIcons::class.java, false, false) as CachedImageIcon
    val colored = IconUtil.colorize(icon.scale(2f), Color.BLUE, false) as CachedImageIcon
    for (source in listOf(icon, colored, icon)) {
      val model = client.iconModel(source) as ImageIconModel
      val back = client.iconReceived(model)!!
      println("  ${source.iconWidth}x${source.iconHeight} icon -> $model")
      println("    -> back: ${back.iconWidth}x${back.iconHeight}, sources ${model.wrapper.sources}")
    }
    // Three bytes that form no image, with a path that has no local file. iconReceived is expected
    // to return an icon anyway, and its size is printed.
    val broken = ImageIconModel(ImageIconInternWrapper(99, "icons/broken.png", 0, listOf(IconSource("broken.png", byteArrayOf(1, 2, 3)))))
    val back = client.iconReceived(broken)!!
    println("  model with unreadable bytes and no local file -> ${back.iconWidth}x${back.iconHeight}")
  }

  @JvmStatic
  fun main(args: Array<String>) {
    marshallers()
    extensionModels()
    wizardPopup()
    lookup()
    icons()
  }
}
