/*
 * Drives the option framework through editors built from one handler with bool a, string b, enum
 * mode and int n. The compound editor's children follow the order the items were added, so index 0
 * is a, 1 b, 2 mode and 3 n, and an added file item comes fifth. The tests cover ConstraintManager
 * enabling and conditions, value conversion with commit and reset, listener relay and auto-commit,
 * and EditorPane key handling, file URL conversion and route request buttons.
 */
package y.option;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class OptionEditorsTest {
  static OptionHandler handler() {
    OptionHandler oh = new OptionHandler("test");
    oh.addBool("a", false);
    oh.addString("b", "x");
    oh.addEnum("mode", new String[]{"fast", "good"}, 0);
    oh.addInt("n", 1);
    return oh;
  }

  @Test
  void anItemIsEnabledOnlyWhileAnotherHasTheGivenValue() {
    OptionHandler oh = handler();
    ConstraintManager cm = new ConstraintManager(oh);
    // b is enabled only while a equals TRUE, so it starts disabled because a defaults to false.
    cm.setEnabledOnValueEquals("a", Boolean.TRUE, "b");
    CompoundEditor editor = oh.createEditor();
    ItemEditor a = (ItemEditor) editor.getEditor(0), b = (ItemEditor) editor.getEditor(1);
    assertFalse(b.isEnabled());
    a.setValue(Boolean.TRUE);
    assertTrue(b.isEnabled());
    a.setValue("false");
    assertFalse(b.isEnabled());
  }

  @Test
  void conditionsReverseCombineAndFireActionsOnlyWhenTheyBecomeTrue() {
    OptionHandler oh = handler();
    ConstraintManager cm = new ConstraintManager(oh);
    // The trailing true reverses the constraint: n stays enabled only while a is not TRUE.
    cm.setEnabledOnValueEquals(oh.getItem("a"), Boolean.TRUE, oh.getItem("n"), true);
    ConstraintManager.Condition good = cm.createConditionValueIs("mode", new Object[]{"good"});
    ConstraintManager.Condition both = good.and(cm.createConditionValueEquals("a", Boolean.TRUE));
    List<Object> fired = new ArrayList<>();
    // The action receives the handler and records its name, "test".
    cm.performActionOnCondition((h, source, params) -> fired.add(h.getName()), both);
    CompoundEditor editor = oh.createEditor();
    ItemEditor a = (ItemEditor) editor.getEditor(0), mode = (ItemEditor) editor.getEditor(2), n = (ItemEditor) editor.getEditor(3);
    assertTrue(n.isEnabled());
    a.setValue(Boolean.TRUE);
    assertFalse(n.isEnabled());
    assertTrue(fired.isEmpty());
    // Setting "good" twice fires the action only once, since it runs when the condition becomes
    // true, not while it stays true.
    mode.setValue("good");
    mode.setValue("good");
    assertEquals(List.of("test"), fired);
    // a is TRUE and mode is "good" by now, so both and good hold, good.inverse() fails, and true
    // xor false holds.
    assertTrue(both.or(good).isTrue(editor));
    assertFalse(good.inverse().isTrue(editor));
    assertTrue(both.xor(good.inverse()).isTrue(editor));
  }

  @Test
  void reversedConditionsHoldOnACompoundEditorAndConstraintsReachEditorsMadeBefore() {
    OptionHandler oh = handler();
    ConstraintManager cm = new ConstraintManager(oh);
    CompoundEditor editor = oh.createEditor();
    // Both reversed conditions hold on the fresh editor: a is still false, and mode is still
    // "fast", not "good".
    assertTrue(cm.createConditionValueEquals(oh.getItem("a"), Boolean.TRUE, true).isTrue(editor));
    assertTrue(cm.createConditionValueIs(oh.getItem("mode"), List.of("good"), true).isTrue(editor));
    // A constraint added after the editor was created still disables b in it.
    cm.setEnabledOnValueEquals("a", Boolean.TRUE, "b");
    assertFalse(((ItemEditor) editor.getEditor(1)).isEnabled());
  }

  @Test
  void itemEditorsConvertCheckAndCommitValues() {
    OptionHandler oh = handler();
    CompoundEditor editor = oh.createEditor();
    OptionItemEditor n = (OptionItemEditor) editor.getEditor(3), mode = (OptionItemEditor) editor.getEditor(2);
    // The string "7" is converted to 7, the unparsable "seven" leaves 7 in place, and a double 2.5
    // is refused with an exception.
    n.setValue("7");
    assertEquals(7, n.getValue());
    n.setValue("seven");
    assertEquals(7, n.getValue());
    assertThrows(IllegalArgumentException.class, () -> n.setValue(2.5));
    // With auto-adopt on, the editor reports an undefined value once the item's enum values no
    // longer hold "fast".
    mode.setAutoAdopt(true);
    ((EnumOptionItem) oh.getItem("mode")).setEnum(new Object[]{"slow"}, "fast");
    assertTrue(mode.isValueUndefined());
    // Editor values reach the handler only on commitValue: n stays 1 until then, and the undefined
    // mode is committed too.
    assertEquals(1, oh.get("n"));
    editor.commitValue();
    assertEquals(7, oh.get("n"));
    assertTrue(oh.getItem("mode").isValueUndefined());
    // Reset gives n 1 rather than the committed 7, and gives mode "fast" with a defined value.
    editor.resetValue();
    assertEquals(1, n.getValue());
    assertEquals("fast", mode.getValue());
    assertFalse(mode.isValueUndefined());
  }

  @Test
  void compoundEditorsRelayChildChangesAndSetModesDeep() {
    OptionHandler oh = handler();
    DefaultCompoundEditor editor = (DefaultCompoundEditor) oh.createEditor();
    List<String> heard = new ArrayList<>();
    // The listener hears "value" changes of any child and records the changed item's name.
    editor.addChildPropertyChangeListener("value", evt -> heard.add(((ItemEditor) evt.getSource()).getItem().getName()));
    // Auto-commit reaches child b, so its new value "y" is in the handler at once, without
    // commitValue.
    DefaultCompoundEditor.applyAutoCommit(true, editor);
    ((ItemEditor) editor.getEditor(1)).setValue("y");
    assertEquals(List.of("b"), heard);
    assertEquals("y", oh.get("b"));
    // The editors() iterator refuses removal; clearEditors empties the list instead.
    assertThrows(UnsupportedOperationException.class, () -> editor.editors().remove());
    editor.clearEditors();
    assertEquals(0, editor.editorCount());
  }

  @Test
  void theEditorPaneSubmitsOnCtrlEnterAndFileItemsKeepTheirProtocol() {
    OptionHandler oh = handler();
    oh.addFile("file", "/tmp/x.txt");
    EditorPane pane = new EditorPane(oh);
    JTextField b = ((TextButtonItemEditor) pane.getEditor(1)).textField;
    b.setText("typed");
    // Ctrl with Shift and Enter does not commit the typed text; Ctrl with Enter alone does.
    b.getKeyListeners()[0].keyPressed(new KeyEvent(b, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, KeyEvent.VK_ENTER, '\n'));
    assertEquals("x", oh.get("b"));
    b.getKeyListeners()[0].keyPressed(new KeyEvent(b, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_MASK, KeyEvent.VK_ENTER, '\n'));
    assertEquals("typed", oh.get("b"));

    FileItemEditor file = (FileItemEditor) pane.getEditor(4);
    FileItemEditor.FileChooserAction action = file.new FileChooserAction();
    assertEquals("/tmp/x.txt", action.toFileUrl("/tmp/x.txt"));
    oh.getItem("file").setAttribute("FileOptionItem.prefixFileProtocol", Boolean.TRUE);
    assertEquals("file:///tmp/x.txt", action.toFileUrl("/tmp/x.txt"));
    assertEquals("/tmp/x.txt", action.stripFileProtocol("file:///tmp/x.txt"));
    assertEquals(" ", action.toFileUrl(" "));

    List<Object> routed = new ArrayList<>();
    RouteRequestGroup group = new RouteRequestGroup("g", evt -> routed.add(evt.getNewValue()));
    // A click on the group's button passes an event whose new value is the item itself.
    group.createButton(oh.getItem("n")).doClick();
    assertEquals(List.of(oh.getItem("n")), routed);
    assertTrue(group.containsItem(oh.getItem("n")));
    assertNull(oh.getItem("none"));
  }
}
