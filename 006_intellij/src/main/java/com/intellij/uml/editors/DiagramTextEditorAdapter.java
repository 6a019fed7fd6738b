/*
 * Adapts a diagram file editor to the text editor interface, so that code written against editors
 * can run while a diagram is open. The document it reports is resolved again on every call. The
 * first choice is the PSI element last active in node editing, then the identifying element of the
 * single selected node, and last the document given to the base class at construction. Caret,
 * selection, folding, markup and gutter come from helper objects built once with a reference back
 * to this adapter, while each call to get the scrolling model builds a new one. Position
 * conversions return offset 0, the position (0, 0) or the popup point of the selected node on the
 * canvas, and many mutators throw the exception from notImplemented().
 */
package com.intellij.uml.editors;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeEditingManager;
import com.intellij.diagram.util.DiagramSelectionService;
import com.intellij.ide.CopyProvider;
import com.intellij.ide.CutProvider;
import com.intellij.ide.DataManager;
import com.intellij.ide.DeleteProvider;
import com.intellij.ide.PasteProvider;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.EditorGutter;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.LineExtensionInfo;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.editor.event.EditorMouseMotionListener;
import com.intellij.openapi.editor.ex.DocumentEx;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.EditorGutterComponentEx;
import com.intellij.openapi.editor.ex.EditorPopupHandler;
import com.intellij.openapi.editor.ex.FocusChangeListener;
import com.intellij.openapi.editor.ex.FoldingModelEx;
import com.intellij.openapi.editor.ex.MarkupModelEx;
import com.intellij.openapi.editor.ex.ScrollingModelEx;
import com.intellij.openapi.editor.ex.SoftWrapModelEx;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.impl.ImaginaryEditor;
import com.intellij.openapi.editor.impl.SettingsImpl;
import com.intellij.openapi.editor.impl.TextDrawingCallback;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.uml.UmlFileEditorImpl;
import com.intellij.uml.utils.DiagramCanvasLocationService;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.ButtonlessScrollBarUI;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Optional;
import java.util.function.IntFunction;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exposes a diagram file editor as an {@code EditorEx}. The document is taken from the last active or the single
 * selected diagram element; most editing operations are not supported.
 */
@SuppressWarnings("StatefulEp")
public final class DiagramTextEditorAdapter extends ImaginaryEditor implements EditorEx {

    /**
     * The wrapped diagram editor, which supplies the builder, the Swing component, the virtual
     * file and the data context.
     */
    private final @NotNull UmlFileEditorImpl myEditor;
    /**
     * The gutter returned by getGutter; getGutterComponentEx throws instead of exposing a
     * component.
     */
    private final @NotNull DiagramTextEditorAdapterGutter myGutter;
    private final @NotNull DiagramTextEditorAdapterCaretModel myCaretModel;
    private final @NotNull DiagramTextEditorAdapterMarkupModel myMarkupModel;
    private final @NotNull DiagramTextEditorAdapterFoldingModel myFoldingModel;
    private final @NotNull DiagramTextEditorAdapterSelectionModel mySelectionModel;
    /**
     * Settings owned by this adapter alone; getSettings hands back this same instance on every
     * call, and reinitSettings throws.
     */
    private final @NotNull EditorSettings mySettings = new SettingsImpl();

    private final static @NotNull LogicalPosition OUR_NULL_LOGICAL_POSITION = new LogicalPosition(0, 0);
    private final static @NotNull VisualPosition OUR_NULL_VISUAL_POSITION = new VisualPosition(0, 0);

    public DiagramTextEditorAdapter(final @NotNull UmlFileEditorImpl editor) {
        // The base class receives the document of the first document reference; orElseThrow raises
        // NoSuchElementException when the diagram editor has none, so construction needs at least
        // one reference.
        super(editor.getModelBuilder().getProject(), editor.getDocumentReferences().stream().findFirst().map(DocumentReference::getDocument).orElseThrow());
        // myEditor is assigned before the helpers are built, so any call back into this adapter
        // from their constructors finds the editor already set.
        myEditor = editor;
        myGutter = new DiagramTextEditorAdapterGutter(this);
        myCaretModel = new DiagramTextEditorAdapterCaretModel(this);
        myFoldingModel = new DiagramTextEditorAdapterFoldingModel(this);
        myMarkupModel = new DiagramTextEditorAdapterMarkupModel(this);
        mySelectionModel = new DiagramTextEditorAdapterSelectionModel(this);
    }

    /**
     * Empty when the editing manager has no last active value, or when that value is not a
     * PsiElement, because tryCast then yields null and map turns it into an empty Optional.
     */
    @NotNull Optional<PsiElement> getLastActiveValue() {
        return Optional
            .ofNullable(DiagramNodeEditingManager.getInstance().getLastActiveValue())
            .map(it -> ObjectUtils.tryCast(it, PsiElement.class));
    }

    /**
     * Empty when the selection service returns no node for this builder, when the node's
     * identifying element is null, or when that element is not a PsiElement.
     */
    @NotNull Optional<PsiElement> getSingleSelectedNodeElement() {
        return Optional
            .ofNullable(DiagramSelectionService.getInstance().getSingleSelectedNode(getBuilder()))
            .map(DiagramNode::getIdentifyingElement)
            .map(it -> ObjectUtils.tryCast(it, PsiElement.class));
    }

    @NotNull DiagramBuilder getBuilder() {
        return myEditor.getModelBuilder();
    }

    @Override
    public @NotNull DocumentEx getDocument() {
        // The last active element wins over the selection: if it lies in file A while a node from
        // file B is selected, A's document is returned. When neither source gives an element, or
        // the PSI document manager returns no document for the file, the constructor's document is
        // used. The result is cast to DocumentEx, so a plain Document from either source fails
        // with ClassCastException.
        return (DocumentEx)getLastActiveValue().or(this::getSingleSelectedNodeElement)
            .map(PsiElement::getContainingFile)
            .map(file -> PsiDocumentManager.getInstance(file.getProject()).getDocument(file))
            .orElse(super.getDocument());
    }

    @Override
    public boolean isOneLineMode() {
        // Always multi-line, and setOneLineMode throws, so this cannot be switched.
        return false;
    }

    @Override
    public @NotNull JComponent getComponent() {
        // Both component getters return the diagram editor's component, so code that tells outer
        // and content components apart gets the same object.
        return myEditor.getComponent();
    }

    @Override
    public @NotNull JComponent getContentComponent() {
        return getComponent();
    }

    @Override
    public int getLineHeight() {
        // A line height of 0 pixels, so layout based on line count moves nothing.
        return 0;
    }

    @Override
    public @NotNull CaretModel getCaretModel() {
        return myCaretModel;
    }

    @Override
    public @NotNull SelectionModel getSelectionModel() {
        return mySelectionModel;
    }

    @Override
    public @NotNull MarkupModelEx getMarkupModel() {
        return myMarkupModel;
    }

    @Override
    public @NotNull MarkupModelEx getFilteredDocumentMarkupModel() {
        throw notImplemented();
    }

    @Override
    public @NotNull FoldingModelEx getFoldingModel() {
        return myFoldingModel;
    }

    @Override
    public @NotNull ScrollingModelEx getScrollingModel() {
        // A new scrolling model is built on each call, so no state held in one instance survives
        // to the next call.
        return new DiagramTextEditorAdapterScrollingModel(this);
    }

    @Override
    public @NotNull SoftWrapModelEx getSoftWrapModel() {
        // Reuses the base class soft wrap model; the cast fails with ClassCastException if it is
        // not a SoftWrapModelEx.
        return (SoftWrapModelEx)super.getSoftWrapModel();
    }

    @Override
    public @NotNull EditorColorsScheme getColorsScheme() {
        // Colours come from the diagram builder's scheme; setColorsScheme throws, so this cannot
        // be replaced.
        return myEditor.getModelBuilder().getColorScheme();
    }

    @Override
    public @NotNull EditorSettings getSettings() {
        return mySettings;
    }

    @Override
    public @NotNull EditorGutterComponentEx getGutterComponentEx() {
        throw notImplemented();
    }

    @Override
    public boolean hasHeaderComponent() {
        return false;
    }

    @Override
    public JComponent getPermanentHeaderComponent() {
        throw notImplemented();
    }

    @Override
    public void setViewer(final boolean isViewer) {
        throw notImplemented();
    }

    @Override
    public void setHighlighter(final @NotNull EditorHighlighter highlighter) {
        throw notImplemented();
    }

    @Override
    public void setPermanentHeaderComponent(final JComponent component) {
        throw notImplemented();
    }

    @Override
    public void setColorsScheme(final @NotNull EditorColorsScheme scheme) {
        throw notImplemented();
    }

    @Override
    public void setInsertMode(final boolean val) {
        throw notImplemented();
    }

    @Override
    public void setColumnMode(final boolean val) {
        throw notImplemented();
    }

    @Override
    public void setVerticalScrollbarOrientation(final int type) {
        throw notImplemented();
    }

    @Override
    public int getVerticalScrollbarOrientation() {
        throw notImplemented();
    }

    @Override
    public void setVerticalScrollbarVisible(final boolean b) {
        throw notImplemented();
    }

    @Override
    public void setHorizontalScrollbarVisible(final boolean b) {
        throw notImplemented();
    }

    @Override
    public @NotNull CutProvider getCutProvider() {
        // All four providers return the same shared empty instance, so cut, copy, paste and delete
        // requested through this editor all reach that one object.
        return EmptyCutCopyPasteDeleteProvider.INSTANCE;
    }

    @Override
    public @NotNull CopyProvider getCopyProvider() {
        return EmptyCutCopyPasteDeleteProvider.INSTANCE;
    }

    @Override
    public @NotNull PasteProvider getPasteProvider() {
        return EmptyCutCopyPasteDeleteProvider.INSTANCE;
    }

    @Override
    public @NotNull DeleteProvider getDeleteProvider() {
        return EmptyCutCopyPasteDeleteProvider.INSTANCE;
    }

    @Override
    public void repaint(final int startOffset, final int endOffset) {
        throw notImplemented();
    }

    @Override
    public void reinitSettings() {
        throw notImplemented();
    }

    @Override
    public void addPropertyChangeListener(final @NotNull PropertyChangeListener listener, final @NotNull Disposable parentDisposable) {
        throw notImplemented();
    }

    @Override
    public void addPropertyChangeListener(final @NotNull PropertyChangeListener listener) {
        throw notImplemented();
    }

    @Override
    public void removePropertyChangeListener(final @NotNull PropertyChangeListener listener) {
        throw notImplemented();
    }

    @Override
    public int logicalPositionToOffset(final @NotNull LogicalPosition pos) {
        // Every logical position maps to offset 0, whatever its line and column.
        return 0;
    }

    @Override
    public int getMaxWidthInRange(final int startOffset, final int endOffset) {
        throw notImplemented();
    }

    @Override
    public @NotNull Point logicalPositionToXY(final @NotNull LogicalPosition pos) {
        // The argument is ignored; the point is the canvas popup position for the selected node,
        // the same one the visual-to-XY conversions return.
        return getCurrentXYCoords();
    }

    private @NotNull Point getCurrentXYCoords() {
        // Passes null as the first argument and asks for the best popup position for the selected
        // node in this editor's builder.
        return DiagramCanvasLocationService
            .getInstance()
            .getBestPositionForSelectedNodePopupOnCanvas(null, myEditor.getModelBuilder());
    }

    @Override
    public boolean setCaretVisible(final boolean b) {
        throw notImplemented();
    }

    @Override
    public boolean setCaretEnabled(final boolean enabled) {
        throw notImplemented();
    }

    @Override
    public void addFocusListener(final @NotNull FocusChangeListener listener) {
        throw notImplemented();
    }

    @Override
    public void addFocusListener(final @NotNull FocusChangeListener listener, final @NotNull Disposable parentDisposable) {
        throw notImplemented();
    }

    /**
     * The listener is not stored, so it never receives events, and removing it likewise does
     * nothing.
     */
    @Override
    public void addEditorMouseListener(final @NotNull EditorMouseListener listener) {}

    @Override
    public void removeEditorMouseListener(final @NotNull EditorMouseListener listener) {}

    @Override
    public @NotNull VisualPosition logicalToVisualPosition(final @NotNull LogicalPosition logicalPos) {
        // Every logical position becomes visual (0, 0); paired with visualToLogicalPosition, a
        // round trip always gives (0, 0).
        return OUR_NULL_VISUAL_POSITION;
    }

    @Override
    public @NotNull Point visualPositionToXY(final @NotNull VisualPosition visible) {
        return getCurrentXYCoords();
    }

    @Override
    public @NotNull Point2D visualPositionToPoint2D(final @NotNull VisualPosition pos) {
        // Point extends Point2D, so the same canvas point serves the floating-point variant.
        return getCurrentXYCoords();
    }

    @Override
    public @NotNull LogicalPosition visualToLogicalPosition(final @NotNull VisualPosition visiblePos) {
        return OUR_NULL_LOGICAL_POSITION;
    }

    @Override
    public @NotNull LogicalPosition offsetToLogicalPosition(final int offset) {
        // Every offset maps to (0, 0), so offsetToLogicalPosition followed by
        // logicalPositionToOffset always gives 0.
        return OUR_NULL_LOGICAL_POSITION;
    }

    @Override
    public @NotNull VisualPosition offsetToVisualPosition(final int offset) {
        return OUR_NULL_VISUAL_POSITION;
    }

    @Override
    public @NotNull VisualPosition offsetToVisualPosition(final int offset, final boolean leanForward, final boolean beforeSoftWrap) {
        // The leanForward and beforeSoftWrap flags are ignored, as every offset maps to the same
        // visual position.
        return OUR_NULL_VISUAL_POSITION;
    }

    @Override
    public @NotNull LogicalPosition xyToLogicalPosition(final @NotNull Point p) {
        // Screen points are not mapped back to the canvas; any point yields (0, 0).
        return OUR_NULL_LOGICAL_POSITION;
    }

    @Override
    public @NotNull VisualPosition xyToVisualPosition(final @NotNull Point p) {
        return OUR_NULL_VISUAL_POSITION;
    }

    @Override
    public @NotNull VisualPosition xyToVisualPosition(final @NotNull Point2D p) {
        return OUR_NULL_VISUAL_POSITION;
    }

    @Override
    public void setOneLineMode(final boolean b) {
        throw notImplemented();
    }

    @Override
    public @NotNull JScrollPane getScrollPane() {
        // There is no scroll pane to return, so this throws.
        throw notImplemented();
    }

    @Override
    public boolean isRendererMode() {
        throw notImplemented();
    }

    @Override
    public void setRendererMode(final boolean isRendererMode) {
        throw notImplemented();
    }

    @Override
    public void setFile(final @NotNull VirtualFile vFile) {
        throw notImplemented();
    }

    @Override
    public @NotNull DataContext getDataContext() {
        // Data keys resolve against the diagram component, so actions see the diagram's UI context
        // rather than a text component.
        return DataManager.getInstance().getDataContext(myEditor.getComponent());
    }

    @Override
    public boolean processKeyTyped(final @NotNull KeyEvent e) {
        throw notImplemented();
    }

    @Override
    public void setFontSize(final int fontSize) {
        throw notImplemented();
    }

    @Override
    public @NotNull Color getBackgroundColor() {
        throw notImplemented();
    }

    @Override
    public void setBackgroundColor(final Color color) {
        throw notImplemented();
    }

    @Override
    public Dimension getContentSize() {
        throw notImplemented();
    }

    @Override
    public boolean isEmbeddedIntoDialogWrapper() {
        // Always false, and the setter throws, so this cannot be changed.
        return false;
    }

    @Override
    public void setEmbeddedIntoDialogWrapper(final boolean b) {
        throw notImplemented();
    }

    @Override
    public VirtualFile getVirtualFile() {
        // Taken from the diagram editor and independent of getDocument, so the two can refer to
        // different files when an element from another file is active or selected.
        return myEditor.getOriginalVirtualFile();
    }

    @Override
    public @NotNull TextDrawingCallback getTextDrawingCallback() {
        throw notImplemented();
    }

    @Override
    public @NotNull EditorColorsScheme createBoundColorSchemeDelegate(final @Nullable EditorColorsScheme customGlobalScheme) {
        throw notImplemented();
    }

    @Override
    public void setPlaceholder(final @Nls @Nullable CharSequence text) {
        throw notImplemented();
    }

    @Override
    public void setPlaceholderAttributes(final @Nullable TextAttributes attributes) {
        throw notImplemented();
    }

    @Override
    public void setShowPlaceholderWhenFocused(final boolean show) {
        throw notImplemented();
    }

    @Override
    public boolean isStickySelection() {
        throw notImplemented();
    }

    @Override
    public void setStickySelection(final boolean enable) {
        throw notImplemented();
    }

    @Override
    public int getPrefixTextWidthInPixels() {
        throw notImplemented();
    }

    @Override
    public void setPrefixTextAndAttributes(final @Nullable String prefixText, final @Nullable TextAttributes attributes) {
        throw notImplemented();
    }

    @Override
    public boolean isPurePaintingMode() {
        throw notImplemented();
    }

    @Override
    public void setPurePaintingMode(final boolean enabled) {
        throw notImplemented();
    }

    @Override
    public void registerLineExtensionPainter(final @NotNull IntFunction<? extends @NotNull Collection<? extends LineExtensionInfo>> lineExtensionPainter) {
        throw notImplemented();
    }

    @Override
    public void registerScrollBarRepaintCallback(final ButtonlessScrollBarUI.@Nullable ScrollbarRepaintCallback callback) {
        throw notImplemented();
    }

    @Override
    public int getExpectedCaretOffset() {
        // Delegates to the caret model helper, so the expected offset always matches the current
        // caret offset.
        return getCaretModel().getOffset();
    }

    @Override
    public void setContextMenuGroupId(final @Nullable String groupId) {
        throw notImplemented();
    }

    @Override
    public @Nullable String getContextMenuGroupId() {
        throw notImplemented();
    }

    @Override
    public void installPopupHandler(final @NotNull EditorPopupHandler popupHandler) {
        throw notImplemented();
    }

    @Override
    public void uninstallPopupHandler(final @NotNull EditorPopupHandler popupHandler) {
        throw notImplemented();
    }

    @Override
    public @Nullable ActionGroup getPopupActionGroup(final @NotNull EditorMouseEvent event) {
        // No popup action group is offered for any mouse event.
        return null;
    }

    @Override
    public void setCustomCursor(final @NotNull Object requestor, final @Nullable Cursor cursor) {
        throw notImplemented();
    }

    /**
     * The parent disposable is unused because the listener is discarded at once.
     */
    @Override
    public void addEditorMouseListener(final @NotNull EditorMouseListener listener, final @NotNull Disposable parentDisposable) {}

    /**
     * Motion listeners are discarded like mouse listeners, so none of them ever receives an event.
     */
    @Override
    public void addEditorMouseMotionListener(final @NotNull EditorMouseMotionListener listener, final @NotNull Disposable parentDisposable) {}

    @Override
    public void addEditorMouseMotionListener(final @NotNull EditorMouseMotionListener listener) {}

    @Override
    public void removeEditorMouseMotionListener(final @NotNull EditorMouseMotionListener listener) {}

    @Override
    public boolean isViewer() {
        // Always false, and setViewer throws, so this cannot be changed.
        return false;
    }

    @Override
    public @NotNull EditorGutter getGutter() {
        return myGutter;
    }

    @Override
    public @NotNull EditorKind getEditorKind() {
        // Reports the untyped editor kind, as this adapter belongs to none of the specific kinds.
        return EditorKind.UNTYPED;
    }
}
