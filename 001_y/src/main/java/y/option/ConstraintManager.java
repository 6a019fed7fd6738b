package y.option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides constraints between the editors of option items.
 * Constraints can be used such that GUI-components become enabled
 * or disabled when for example a certain item's value changes.
 */
public class ConstraintManager {
  final OptionHandler handler;
  final List constraints;

  /**
   * Creates a new instance of ConstraintManager for the specified
   * OptionHandler instance.
   */
  public ConstraintManager(final OptionHandler handler) {
    this.handler = handler;
    this.handler.addEditorListener(new Editor.Listener(){
      public void editorAdded(Editor.Event e) {
        installConstraints(e.getEditor());
      }
      public void editorRemoved(Editor.Event e) {
      }
    });
    this.constraints = new ArrayList();
  }

  /**
   * Retrieves the OptionHandler where this ConstraintManager is installed
   * for.
   */
  public OptionHandler getHandler() {
    return handler;
  }
  
  /**
   * Establishes a constraint that enables or disables the GUI element that
   * represents the item named <code>x</code> depending on whether the value
   * of the item named <code>target</code> equals <code>desiredValue</code>.
   */
  public void setEnabledOnValueEquals(final String target, final Object desiredValue, final String x) {
    setEnabledOnValueEquals(target, desiredValue, x, false);
  }

  /**
   * Establishes a constraint that enables or disables the GUI element that
   * represents the item named <code>x</code> depending on whether the value
   * of the item named <code>target</code> equals <code>desiredValue</code>.
   * <p>
   * If <code>reverse</code> is <code>true</code> then the outcome of the
   * test is inverted.
   */
  public void setEnabledOnValueEquals(final String target, final Object desiredValue, final String x, boolean reverse) {
    setEnabledOnValueEquals(handler.getItem(target), desiredValue, handler.getItem(x), reverse);
  }

  /**
   * Establishes a constraint that requires the GUI element that represents
   * the specified item to become disabled/enabled when the state of the
   * specified condition changes.
   *
   * @param condition the condition whose state has to be fulfilled
   *                    to enable the GUI element.
   * @param x the item whose GUI element is enabled or disabled.
   */
  public void setEnabledOnCondition(final Condition condition, final OptionItem x) {
    if (condition != null && x != null) {
      addConstraint(new ConditionEnablerConstraint(condition, true, new ItemMatcher(x)));
    }
  }

  /**
   * Establishes a constraint that requires the GUI elements that represent
   * items that are at some time in the specified group to become disabled/enabled
   * when the item that is tested by the condition's value changes to match
   * the specified condition.
   *
   */
  public void setEnabledOnCondition(final Condition condition, final OptionGroup group) {
    if (condition != null && group != null) {
      addConstraint(new ConditionEnablerConstraint(condition, true, new GroupMembership(group)));
    }
  }
  
  /**
   * Creates a condition instance that reports <code>true</code> when
   * the value of the specified item equals the desired value.
   * @param x the name of the tested item.
   * @param desiredValue the value this item needs to have to enable the target.
   */
  public Condition createConditionValueEquals(final String x, final Object desiredValue) {
    return createConditionValueEquals(getHandler().getItem(x), desiredValue, false);
  }
  
  /**
   * Creates a condition instance that reports <code>true</code> when
   * the value of the specified item equals the desired value.
   * @param x the tested item.
   * @param desiredValue the value this item needs to have to enable the target.
   */
  public Condition createConditionValueEquals(final OptionItem x, final Object desiredValue) {
    return createConditionValueEquals(x, desiredValue, false);
  }
  
  /**
   * Creates a condition instance that reports <code>true</code> when
   * the value of the specified item equals the desired value, or, if
   * <code>reverse</code> is <code>true</code>, when it does not.
   * @param x the tested item.
   * @param desiredValue the value this item needs to have to enable the target.
   * @param reverse whether the outcome of the test is inverted.
   */
  public Condition createConditionValueEquals(final OptionItem x, final Object desiredValue, final boolean reverse) {
    return new Condition(new ConditionEvaluator() {
      public boolean evaluate(Editor editor) {
        // A compound editor is true when any child matches. If reverse is set, the child result is
        // already inverted, so a child matches when its result differs from reverse.
        // With no children the result is just reverse.
        if (editor instanceof CompoundEditor) {
          final CompoundEditor ce = (CompoundEditor) editor;
          for (int i = 0; i < ce.editorCount(); ++i) {
            if (evaluate(ce.getEditor(i)) != reverse) {
              return !reverse;
            }
          }
          return reverse;
        } else if (editor instanceof ItemEditor && ((ItemEditor) editor).getItem() == x) {
          final Object value = ((ItemEditor) editor).getValue();
          // The identity check covers the case where both values are null. Otherwise equals is
          // used. The xor with reverse inverts the result.
          return (value == desiredValue || (value != null && value.equals(desiredValue))) ^ reverse;
        }
        // Editors for other items count as a non-match, which with reverse still yields true.
        return reverse;
      }
      
      public void collectItems(Collection c) {
        c.add(x);
      }
    });
  }
  
  /**
   * Creates a condition instance that reports <code>true</code> when
   * the value of the specified item equals any of the desired values.
   * @param x the name of the tested item.
   * @param desiredValues the set of values this item is be tested against.
   */
  public Condition createConditionValueIs(final String x, final Collection desiredValues) {
    return createConditionValueIs(getHandler().getItem(x), desiredValues, false);
  }
  
  /**
   * Creates a condition instance that reports <code>true</code> when
   * the value of the specified item equals any of the desired values.
   * @param x the tested item.
   * @param desiredValues the set of values this item is be tested against.
   */
  public Condition createConditionValueIs(final OptionItem x, final Collection desiredValues) {
    return createConditionValueIs(x, desiredValues, false);
  }
  
  /**
   * Creates a condition instance that reports <code>true</code> when
   * the value of the specified item equals one of the desired values.
   * @param x the name of the tested item.
   * @param desiredValues the set of values this item is be tested against.
   */
  public Condition createConditionValueIs(final String x, final Object[] desiredValues) {
    return createConditionValueIs(getHandler().getItem(x), desiredValues);
  }
  
  /**
   * Creates a condition instance that reports <code>true</code> when
   * the value of the specified item equals one of the desired values.
   * @param x the tested item.
   * @param desiredValues the set of values this item is be tested against.
   */
  public Condition createConditionValueIs(final OptionItem x, final Object[] desiredValues) {
    // Duplicate values in the array collapse into the set. A null array makes Arrays.asList throw.
    return createConditionValueIs(x, new HashSet(Arrays.asList(desiredValues)), false);
  }
  
  /**
   * Creates a condition instance that reports <code>true</code> when
   * the value of the specified item is contained in <code>c</code>, or, if
   * <code>reverse</code> is <code>true</code>, when it is not.
   * @param x the tested item.
   * @param c the values this item is tested against.
   * @param reverse whether the outcome of the test is inverted.
   */
  public Condition createConditionValueIs(final OptionItem x, final Collection c, final boolean reverse) {
    return new Condition(new ConditionEvaluator() {
      public boolean evaluate(Editor editor) {
        if (editor instanceof CompoundEditor) {
          final CompoundEditor ce = (CompoundEditor) editor;
          for (int i = 0; i < ce.editorCount(); ++i) {
            if (evaluate(ce.getEditor(i)) != reverse) {
              return !reverse;
            }
          }
          return reverse;
        } else if (editor instanceof ItemEditor && ((ItemEditor) editor).getItem() == x) {
          final Object value = ((ItemEditor) editor).getValue();
          // A value that is not contained in c is a non-match. An empty collection never matches.
          return c.contains(value) ^ reverse;
        }
        return reverse;
      }

      public void collectItems(Collection co) {
        co.add(x);
      }
    });
  }
  
  public Condition createCondition(final OptionItem x, final ConditionCheck cc) {
    return new Condition(new ConditionEvaluator() {
      private Editor current;
      public boolean evaluate(Editor editor) {
        // Remembers the top-level editor so the check receives it together with the matching item
        // editor. It is cleared afterwards even if the check throws.
        current = editor;
        try {
          return evaluate0(editor);
        } finally {
          current = null;
        }
      }
      
      private final boolean evaluate0(Editor editor) {
        if (editor instanceof CompoundEditor) {
          final CompoundEditor ce = (CompoundEditor) editor;
          for (int i = 0; i < ce.editorCount(); ++i) {
            if (evaluate0(ce.getEditor(i))) {
              return true;
            }
          }
          return false;
        } else if (editor instanceof ItemEditor && ((ItemEditor) editor).getItem() == x) {
          // Unlike the equals conditions, this one has no reverse. Editors for other items always
          // count as false.
          return cc.isTrue(current, (ItemEditor) editor);
        }
        return false;
      }
      
      public void collectItems(Collection c) {
        c.add(x);
      }
    });
  }
  
  /**
   * Establishes a constraint that enables or disables the GUI element that
   * represents the item <code>x</code> depending on whether the value of the
   * item <code>target</code> equals <code>desiredValue</code>.
   */
  public void setEnabledOnValueEquals(final OptionItem target, final Object desiredValue, final OptionItem x) {
    setEnabledOnValueEquals(target, desiredValue, x, false);
  }

  /**
   * Establishes a constraint that enables or disables the GUI element that
   * represents the item <code>x</code> depending on whether the value of the
   * item <code>target</code> equals <code>desiredValue</code>.
   * <p>
   * If <code>reverse</code> is <code>true</code> then the outcome of the
   * test is inverted.
   */
  public void setEnabledOnValueEquals(final OptionItem target, final Object desiredValue, final OptionItem x, final boolean reverse) {
    if (target == null || x == null) {
      return;
    }
    addConstraint(new ValueEqualsConstraint(desiredValue, target, new ItemMatcher(x), reverse));
  }

  /**
   * Establishes a constraint that enables or disables the GUI elements that
   * represent the items of group <code>x</code> depending on whether the value
   * of the item named <code>target</code> equals <code>desiredValue</code>.
   */
  public void setEnabledOnValueEquals(final String target, final Object desiredValue, final OptionGroup x) {
    setEnabledOnValueEquals(target, desiredValue, x, false);
  }

  /**
   * Establishes a constraint that enables or disables the GUI elements that
   * represent the items of group <code>x</code> depending on whether the value
   * of the item named <code>target</code> equals <code>desiredValue</code>.
   * <p>
   * If <code>reverse</code> is <code>true</code> then the outcome of the
   * test is inverted.
   */
  public void setEnabledOnValueEquals(final String target, final Object desiredValue, final OptionGroup x, boolean reverse) {
    setEnabledOnValueEquals(handler.getItem(target), desiredValue, x, reverse);
  }

  /**
   * Establishes a constraint that enables or disables the GUI elements that
   * represent the items of <code>group</code> depending on whether the value
   * of the item <code>target</code> equals <code>desiredValue</code>.
   */
  public void setEnabledOnValueEquals(final OptionItem target, final Object desiredValue, final OptionGroup group) {
    setEnabledOnValueEquals(target, desiredValue, group, false);
  }

  /**
   * Establishes a constraint that enables or disables the GUI elements that
   * represent the items of <code>group</code> depending on whether the value
   * of the item <code>target</code> equals <code>desiredValue</code>.
   * <p>
   * If <code>reverse</code> is <code>true</code> then the outcome of the
   * test is inverted.
   */
  public void setEnabledOnValueEquals(final OptionItem target, final Object desiredValue, final OptionGroup group, final boolean reverse) {
    if (target != null && group != null) {
      addConstraint(new ValueEqualsConstraint(desiredValue, target, new GroupMembership(group), reverse));
    }
  }
  
  /**
   * Performs the specified action whenever the value of the specified item changes.
   * @see #setEnabledOnValueEquals(OptionItem,Object,OptionItem)
   * @see #setEnabledOnValueEquals(OptionItem,Object,OptionItem,boolean)
   */
  public void performActionOnPropertyChange(final EditorAction action, final OptionItem item) {
    if (action != null && item != null) {
      addConstraint(new PropertyActionConstraint(getHandler(), action, item));
    }
  }

  /**
   * Performs the specified action whenever the value of the specified item changes such
   * that the condition becomes <code>true</code>.
   * @see #setEnabledOnValueEquals(OptionItem,Object,OptionItem)
   * @see #setEnabledOnValueEquals(OptionItem,Object,OptionItem,boolean)
   * @see #setEnabledOnCondition(Condition, OptionItem)
   * @see #setEnabledOnCondition(Condition, OptionGroup)
   */
  public void performActionOnCondition(final EditorAction action, final Condition condition) {
    if (action != null && condition != null) {
      addConstraint(new ConditionActionConstraint(getHandler(), action, condition));
    }
  }
  
  /**
   * Attaches the existing constraints to the specified editor's members.
   */
  protected void installConstraints(Editor editor) {
    for (final Iterator it = constraints.iterator(); it.hasNext();) {
      final Constraint c = (Constraint) it.next();
      installConstraint(c, editor);
      // Each constraint is applied to the new editor and then detached at once, so its lists of
      // matched editors are empty again before the next editor is installed. Only the listeners it
      // registered stay behind, and those hold the editors through weak references.
      c.detach(); // applies the constraint and releases its references to the editors
    }
  }
  
  /**
   * Adds a constraint to the list of all constraints
   * and attaches it to the current editors in the option handler.
   */
  private void addConstraint(final Constraint c) {
    // The constraint is kept in the list so that editors added later also receive it through
    // installConstraints.
    constraints.add(c);
    
    // Each existing editor gets its own prepare, attach and apply pass, followed by a detach that
    // applies the constraint and releases its references to the editors.
    final List moreEditors = handler.getEditors();
    if (!moreEditors.isEmpty()) {
      for (final Iterator it = moreEditors.iterator(); it.hasNext();) {
        installConstraint(c, (Editor) it.next());
        c.detach();
      }
    }
  }

  /**
   * Installs a constraint to the specified editor.
   */
  private static void installConstraint(Constraint c, Editor editor) {
    // Maps each item to its item editor within this editor. If an item appears twice, the editor
    // visited last wins.
    final HashMap itemEditors = new HashMap();
    collectItemEditors(editor, itemEditors);
    c.prepare(editor, Collections.unmodifiableMap(itemEditors));
    // prepare must run before attach, because some constraints create the listener in prepare that
    // attach then registers.
    attachToItems(c, editor);
  }
  
  /**
   * Establishes a connection between any item editor in the specified editor
   * and the specified constraint.
   */
  private static void attachToItems(final Constraint c, final Editor editor) {
    if (editor instanceof ItemEditor) {
      c.attach((ItemEditor) editor);
    } else if (editor instanceof CompoundEditor) {
      final CompoundEditor ce = (CompoundEditor) editor;
      for (final Iterator it = ce.editors(); it.hasNext();) {
        attachToItems(c, (Editor) it.next());
      }
    }
  }
  
  private static void collectItemEditors(Editor editor, Map itemEditors) {
    if (editor instanceof ItemEditor) {
      itemEditors.put(((ItemEditor)editor).getItem(), editor);      
    } else if (editor instanceof CompoundEditor) {
      final CompoundEditor ce = (CompoundEditor) editor;
      for (final Iterator it = ce.editors(); it.hasNext();) {
        collectItemEditors((Editor) it.next(), itemEditors);
      }
    }
  }

  /**
   * Parameter is named group, but it holds a single item to match.
   */
  private static final class ItemMatcher implements ItemPredicate {
    final OptionItem item;

    ItemMatcher(final OptionItem group) {
      this.item = group;
    }

    public boolean matches(final OptionItem item) {
      // Matching uses equals and not identity, unlike the identity check in the condition
      // evaluators.
      return this.item.equals(item);
    }
  }

  private static final class GroupMembership implements ItemPredicate {
    final OptionGroup group;

    GroupMembership(final OptionGroup group) {
      this.group = group;
    }

    public boolean matches(final OptionItem item) {
      return group.containsItem(item);
    }
  }


  public static final class Condition {
    final ConditionEvaluator evaluator;
    
    Condition(final ConditionEvaluator evaluator) {
      this.evaluator = evaluator;
    }
    
    public boolean isTrue(Editor editor) {
      return evaluator.evaluate(editor);
    }
    
    public Condition or(final Condition condition) {
      return new Condition(new ConditionEvaluator() {
        public boolean evaluate(Editor editor) {
          return evaluator.evaluate(editor) || condition.evaluator.evaluate(editor);
        }
        public void collectItems(Collection c) {
          evaluator.collectItems(c);
          condition.evaluator.collectItems(c);
        }
      });
    }

    public Condition inverse() {
      return new Condition(new ConditionEvaluator() {
        public boolean evaluate(Editor editor) {
          return !evaluator.evaluate(editor);
        }
        public void collectItems(Collection c) {
          evaluator.collectItems(c);
        }
      });
    }
    
    public Condition and(final Condition condition) {
      return new Condition(new ConditionEvaluator() {
        public boolean evaluate(Editor editor) {
          return evaluator.evaluate(editor) && condition.evaluator.evaluate(editor);
        }
        public void collectItems(Collection c) {
          evaluator.collectItems(c);
          condition.evaluator.collectItems(c);
        }
      });
    }

    public Condition xor(final Condition condition) {
      return new Condition(new ConditionEvaluator() {
        public boolean evaluate(Editor editor) {
          return evaluator.evaluate(editor) ^ condition.evaluator.evaluate(editor);
        }
        public void collectItems(Collection c) {
          evaluator.collectItems(c);
          condition.evaluator.collectItems(c);
        }
      });
    }
  }
  
  interface ConditionEvaluator {
    boolean evaluate(Editor editor);
    void collectItems(Collection c);
  }
  
  public interface EditorAction {
    public void performAction(OptionHandler handler, Editor source, Map params);
  }
  
  public interface ConditionCheck {
    public boolean isTrue(Editor ce, ItemEditor sourceEditor);
  }
  
  /**
   * The target is held weakly, so the listener does not keep a discarded editor alive. Once the
   * target is gone, the next event removes this listener from its source.
   */
  private static final class ValueToggleListener implements PropertyChangeListener {
    private final WeakReference itemRef;
    private final boolean reverse;
    private final Object desiredValue;
    
    public ValueToggleListener(final ItemEditor itemEditor, final Object desiredValue, final boolean reverse) {
      this.itemRef = new WeakReference(itemEditor);
      this.desiredValue = desiredValue;
      this.reverse = reverse;
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
      ItemEditor itemEditor = (ItemEditor) itemRef.get();
      if (itemEditor == null) {
        final Object src = evt.getSource();
        if (!(src instanceof PropertyChangeReporter)) {
          return;
        }
        ((PropertyChangeReporter) src).removePropertyChangeListener("value", this);
        return;
      }
      boolean flag = isDifferent(evt.getNewValue(), desiredValue);
      // Enables the target when the value equals desiredValue. reverse enables it when the
      // value differs instead.
      itemEditor.setEnabled(reverse ? flag : !flag);
    }
    
    private boolean isDifferent(Object obj1, Object obj2) {
      return !ValueComparison.compare(obj1, obj2);
    }
  }
  
  private static final class ValueEqualsConstraint implements Constraint {

    private final Object desiredValue;
    private final ItemPredicate matcher;
    private final OptionItem item;
    private final boolean reverse;
    private final List matches;
    private ItemEditor itemEditor;

    ValueEqualsConstraint(Object desiredValue, OptionItem item, ItemPredicate matcher, boolean reverse) {
      this.desiredValue = desiredValue;
      this.item = item;
      this.matcher = matcher;
      this.reverse = reverse;
      this.itemEditor = null;
      this.matches = new ArrayList();
    }
    
    public void prepare(Editor editor, Map toggleButtons) {
    }

    public void attach(ItemEditor itemEditor) {
      final OptionItem itm = itemEditor.getItem();
      if (this.item.equals(itm)) {
        this.itemEditor = itemEditor;
      } 
      if (matcher.matches(itemEditor.getItem())) {
        matches.add(itemEditor);
      }
    }

    public void detach() {
      propagate();
      this.itemEditor = null;
      this.matches.clear();
    }
    
    private void propagate() {
      // Does nothing unless the tested item's editor was seen during attach and can report
      // changes. It also does nothing if no target matched.
      if (!(this.itemEditor instanceof PropertyChangeReporter)) {
        return;
      }
      if (this.matches.isEmpty()) {
        return;
      }
      final PropertyChangeReporter pcr = (PropertyChangeReporter) this.itemEditor;
      // A synthetic event carrying the current value, so each target's enabled state is correct
      // right away, before any real change happens.
      final PropertyChangeEvent pce = new PropertyChangeEvent(this.itemEditor, "value", null, this.itemEditor.getValue());
      for (final Iterator it = matches.iterator(); it.hasNext();) {
        final PropertyChangeListener pcl = new ValueToggleListener((ItemEditor) it.next(), desiredValue, reverse);
        pcr.addPropertyChangeListener("value", pcl);
        pcl.propertyChange(pce);
      }
    }
  }
  
  /**
   * Constraint that enables/disables GUI-elements depending on the
   * fulfillment of a condition.
   */
  private static final class ConditionEnablerConstraint implements Constraint {

    private final List matchedEditors;
    private final boolean reverse;
    private final ItemPredicate matcher;
    private final Collection targetEditors;
    private final Set conditionItems;
    private final Condition condition;
    private Editor editor;

    public void prepare(Editor editor, Map toggleButtons) {
      this.editor = editor;
    }

    ConditionEnablerConstraint(final Condition condition, final boolean reverse, final ItemPredicate matcher) {
      this.matchedEditors = new ArrayList();
      this.reverse = reverse;
      this.conditionItems = new HashSet();
      this.condition = condition;
      // The items are collected once here. Every editor tree later installed is checked against
      // this same set.
      condition.evaluator.collectItems(this.conditionItems);
      this.matcher = matcher;
      this.targetEditors = new ArrayList(5);
    }
    
    public void attach(ItemEditor itemEditor) {
      if (conditionItems.contains(itemEditor.getItem())) {
        matchedEditors.add(itemEditor);
      }
      if (matcher.matches(itemEditor.getItem())) {
        targetEditors.add(itemEditor);
      }
    }
    
    public void detach() {
      applyEnabled();
      this.matchedEditors.clear();
      this.targetEditors.clear();
      this.editor = null;
    }
    
    private void applyEnabled() {
      // Applies only when every item the condition reads has an editor in this editor tree. This
      // compares counts only. It also needs at least one target.
      if (matchedEditors.size() != conditionItems.size() || targetEditors.isEmpty()) {
        return;
      }
      
      for (final Iterator it = targetEditors.iterator(); it.hasNext();) {
        final ItemEditor itemEditor = (ItemEditor) it.next();
        // The constructor is always called with reverse true, so !reverse is false and targets are
        // enabled exactly when the condition holds.
        final ConditionToggleListener cpl = new ConditionToggleListener(editor, itemEditor, this.condition, !reverse);
        for (final Iterator et = matchedEditors.iterator(); et.hasNext();) {
          final Object who = et.next();
          if (who instanceof PropertyChangeReporter) {
            ((PropertyChangeReporter) who).addPropertyChangeListener("value", cpl);
          }
        }
        // Sets the initial state now, without waiting for a change event.
        cpl.apply(editor, itemEditor);
      }
    }
  }
  
  private static final class ConditionToggleListener implements PropertyChangeListener {
    private final WeakReference editorRef;
    private final WeakReference itemRef;
    private final boolean reverse;
    private final Condition condition;
    
    public ConditionToggleListener(Editor editor, ItemEditor itemEditor, Condition condition, boolean reverse) {
      this.editorRef = new WeakReference(editor);
      this.itemRef = new WeakReference(itemEditor);
      this.condition = condition;
      this.reverse = reverse;
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
      ItemEditor itemEditor = (ItemEditor) itemRef.get();
      if (itemEditor == null) {
        final Object src = evt.getSource();
        if (!(src instanceof PropertyChangeReporter)) {
          return;
        }
        ((PropertyChangeReporter) src).removePropertyChangeListener("value", this);
        return;
      }
      Editor editor = (Editor) editorRef.get();
      if (editor != null) {
        apply(editor, itemEditor);
      }
    }
    
    public void apply(Editor editor, ItemEditor itemEditor) {
      final boolean flag = condition.isTrue(editor);
      itemEditor.setEnabled(reverse ? !flag : flag);
    }
  }
  
  /**
   * Constraint that reports when a condition is fulfilled.
   */
  private static final class ConditionActionConstraint implements Constraint {
    private final Condition condition;
    private final Set items;
    private ConditionActionListener conditionListener;
    private final EditorAction action;
    private Editor editor;
    private final OptionHandler handler;

    public void prepare(Editor editor, Map toggleButtons) {
      this.editor = editor;
      // A new listener is made per editor tree. Its starting state is the condition's current
      // value, so the action fires only on a later change from false to true.
      this.conditionListener = new ConditionActionListener(handler, editor, condition, action, toggleButtons);
    }

    public ConditionActionConstraint(OptionHandler handler, EditorAction action, Condition condition) {
      this.action = action;
      this.items = new HashSet();
      this.condition = condition;
      this.handler = handler;
      condition.evaluator.collectItems(this.items);
    }

    public void attach(ItemEditor itemEditor) {
      if (items.contains(itemEditor.getItem())) {
        if (itemEditor instanceof PropertyChangeReporter) {
          ((PropertyChangeReporter) itemEditor).addPropertyChangeListener(conditionListener);
        }
      }
    }

    public void detach() {
      // Updates the state once against the current values. This fires the action if the condition
      // became true since the listener was created.
      conditionListener.update(editor);
      this.editor = null;
      this.conditionListener = null;
    }
  }
  
  private static final class ConditionActionListener implements PropertyChangeListener {
    private final WeakReference editorRef;
    private final Condition condition;
    private final EditorAction action;
    private boolean enabled;
    private final Map params;
    private OptionHandler handler;
    
    public ConditionActionListener(OptionHandler handler, Editor editor, Condition condition, EditorAction action, Map params) {
      this.handler = handler;
      this.params = params;
      this.editorRef = new WeakReference(editor);
      this.condition = condition;
      this.action = action;
      this.enabled = condition.isTrue(editor);
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
      final Editor editor = (Editor) editorRef.get();
      if (editor != null) {
        update(editor);
      } else {
        final Object src = evt.getSource();
        if (src instanceof PropertyChangeReporter) {
          ((PropertyChangeReporter) src).removePropertyChangeListener(this);
        }
      }
    }
    
    public void update(Editor editor) {
      final boolean enabled = condition.isTrue(editor);
      // Fires only on a false-to-true transition. Repeated true results, and changes to false,
      // only update the stored state.
      if (enabled != this.enabled) {
        if (enabled) {
          action.performAction(handler, editor, params);
        }
        this.enabled = enabled;
      }
    }
  }

  /**
   * Constraint that reacts to a PropertyChangeEvent being posted by the specified item.
   */
  private static final class PropertyActionConstraint implements Constraint {
    private ValueActionListener valueListener;
    private final OptionHandler handler;
    private final OptionItem item;
    private final EditorAction action;

    public PropertyActionConstraint(OptionHandler handler, EditorAction action, OptionItem item) {
      this.handler = handler;
      this.item = item;
      this.action = action;
    }

    public void prepare(Editor editor, Map params) {
      // params is the unmodifiable map from item to item editor built for this editor tree.
      this.valueListener = new ValueActionListener(action, editor, handler, params);
    }

    public void attach(ItemEditor itemEditor) {
      if (!item.equals(itemEditor.getItem())) {
        return;
      }
      if (itemEditor instanceof PropertyChangeReporter) {
        PropertyChangeReporter pcr = (PropertyChangeReporter) itemEditor;
        // The action runs on every "value" event, whether or not the new value equals the old one.
        pcr.addPropertyChangeListener("value", valueListener);
      }
    }

    public void detach() {
      // The listener registered during attach stays active. Only this constraint's reference to it
      // is dropped.
      valueListener = null;
    }
  }
  
  private static final class ValueActionListener implements PropertyChangeListener {
    private final EditorAction action;
    private final WeakReference editorRef;
    private final OptionHandler handler;
    private final Map params;
    
    ValueActionListener(EditorAction action, Editor editor, OptionHandler handler, Map params) {
      this.action = action;
      this.handler = handler;
      this.params = params;
      this.editorRef = new WeakReference(editor);
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
      final Editor editor = (Editor) editorRef.get();
      if (editor != null) {
        perform(editor);
      } else {
        final Object src = evt.getSource();
        if (src instanceof PropertyChangeReporter) {
          ((PropertyChangeReporter) src).removePropertyChangeListener(this);
        }
      }
    }
    
    public void perform(Editor editor) {
      action.performAction(handler, editor, params);
    }
  }
  
  private interface ItemPredicate {
    public boolean matches(OptionItem item);
  }
  
  private interface Constraint {
    public void prepare(Editor editor, Map buttonMap);
    public void attach(ItemEditor i);
    public void detach();
  }

}
