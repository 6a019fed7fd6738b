/*
 * Kotlin UI DSL helpers that lay out installer panels, mostly as extension functions that return
 * their receiver so calls can be chained. The registry flag "llm.support.llm.15059" is read by
 * both the layout and the banner code: when it is enabled, no banner image is added and content
 * gets a uniform 20 gap; otherwise the banner row comes first and content gets 16/32 gaps.
 * contentCenteredWithBanner puts the banner and the width-limited, centered content in one
 * borderless scroll pane, so the two scroll together.
 */
package com.intellij.llmInstaller.ui

import com.intellij.icons.AllIcons
import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.registry.Registry
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.InlineBanner
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.CellBase
import com.intellij.ui.dsl.builder.DslComponentProperty
import com.intellij.ui.dsl.builder.HyperlinkEventAction
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.VerticalComponentGap
import com.intellij.ui.dsl.builder.impl.DslComponentPropertyInternal
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.ui.layout.predicate
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.IconUtil
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.launchOnShow
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.annotations.Nls

/**
 * Adds banner and main content to provided panel
 * Should be executed inside [com.intellij.ui.dsl.builder.panel].
 */
internal fun Panel.contentWithBanner(init: Panel.() -> Unit) {
    aiAssistantBanner()

    row {
        // The nested panel fills its row, and resizableRow lets this row take the extra height
        // below the banner.
        val panel = panel { init() }.align(Align.FILL)
        if (Registry.`is`("llm.support.llm.15059")) {
            panel.customize(UnscaledGaps(20))
        }
        else {
            panel.applyContentGaps()
        }
    }.resizableRow()
}

/**
 * Creates a component with banner and main content (similar to [contentWithBanner]).
 * The result is scrollable together with banner, main content is centered and has minimum width
 */
internal fun contentCenteredWithBanner(init: Panel.() -> Unit): JComponent {
    // The minimum width is set before centering, so a narrow tool window scrolls rather than
    // squeezing the content below 300 scaled pixels.
    val content = panel { init() }
        .applyMinimumToolWindowContentWidth()

    val result = panel {
        aiAssistantBanner()

        row {
            cell(content)
                .applyContentGaps()
                .align(Align.CENTER)
        }.resizableRow()
    }

    return borderlessScrollPane(result)
}

// Banner image scaled to a fixed height and stretched horizontally; hidden when the registry flag is set
private fun Panel.aiAssistantBanner() {
    if (Registry.`is`("llm.support.llm.15059")) return

    row {
        // The factor maps the icon's height to 200 scaled pixels; for example, a 400-pixel-high
        // icon with JBUI.scale(200) returning 200 gives 0.5.
        val scale = JBUI.scale(200).toFloat() / Banner.ICON.iconHeight
        val bannerLabel = JLabel(null as Icon?)
        bannerLabel.icon = IconUtil.scale(Banner.ICON, bannerLabel, scale)
        cell(bannerLabel).customize(UnscaledGaps.EMPTY).align(AlignX.FILL).applyToComponent {
            // A width of 1 keeps the label from dictating the row's width; AlignX.FILL then
            // stretches it, and the opaque background fills whatever the icon leaves uncovered.
            minimumSize = JBDimension(1, 200)
            preferredSize = JBDimension(1, 200)
            isOpaque = true
            background = Banner.BACKGROUND
            InternalDecoratorImpl.preventRecursiveBackgroundUpdateOnToolwindow(this)
        }
    }
}

internal fun <T : Row> T.mediumSpaceAfter(): T {
    // UnscaledGapsY defaults its other side to 0, so this also removes any top gap.
    customize(UnscaledGapsY(bottom = 12))
    return this
}

internal fun <T : JButton> Cell<out T>.defaultStyle(isDefaultStyle: Boolean = true): Cell<T> {
    return applyToComponent { defaultStyle(isDefaultStyle) }
}

internal fun <T : JButton> T.defaultStyle(isDefaultStyle: Boolean = true): T {
    // The Darcula button UI reads this client property to paint the button in the default-button
    // style; passing false clears that style.
    putClientProperty(DarculaButtonUI.DEFAULT_STYLE_KEY, isDefaultStyle)
    return this
}

internal fun Cell<out JEditorPane>.patchMinimumSize(): Cell<JEditorPane> {
    applyToComponent {
        // Word wrap is computed from 20 columns, so the minimum width stays small instead of
        // growing with the full text length.
        putClientProperty(DslComponentPropertyInternal.PREFERRED_COLUMNS_LABEL_WORD_WRAP, 20)
    }
    // The cast only drops the out projection; the component is already a JEditorPane.
    @Suppress("UNCHECKED_CAST")
    return this as Cell<JEditorPane>
}

internal fun Row.inlineBanner(text: @Nls String, status: EditorNotificationPanel.Status): Cell<InlineBanner> {
    return cell(InlineBanner(text, status))
        .align(AlignX.FILL)
        .applyToComponent {
            showCloseButton(false)
            InternalDecoratorImpl.preventRecursiveBackgroundUpdateOnToolwindow(this)
            putClientProperty(DslComponentProperty.VISUAL_PADDINGS, UnscaledGaps.EMPTY)
            putClientProperty(DslComponentProperty.VERTICAL_COMPONENT_GAP, VerticalComponentGap.BOTH)
            // Small preferred and minimum widths let the banner follow the row's width and wrap
            // its text rather than widen the layout.
            withPreferredWidth(JBUIScale.scale(100))
            withMinimumWidth(JBUIScale.scale(100))
        }
}

internal fun DialogPanel.applyMinimumToolWindowContentWidth(): DialogPanel {
    // The constant is in unscaled pixels, so at 150% scaling this gives 450.
    val scaledWidth = JBUIScale.scale(LLMInstallerUIUtil.minimumToolWindowContentWidth)
    withMinimumWidth(scaledWidth)
    withPreferredWidth(scaledWidth)
    return this
}

internal fun Row.warningWithIcon(@NlsSafe text: String, action: HyperlinkEventAction = HyperlinkEventAction.HTML_HYPERLINK_INSTANCE): Cell<JEditorPane> {
    // Top alignment keeps the icon beside the first line when the text wraps.
    icon(AllIcons.General.Warning).align(AlignY.TOP).gap(RightGap.SMALL)
    return text(text,
                action = action)
        .patchMinimumSize()
}

internal fun borderlessScrollPane(content: JComponent): JBScrollPane {
    // The true argument asks for a scroll pane without a border; the overlapping scroll bar is
    // drawn over the content instead of taking layout space.
    val scrollPane = ScrollPaneFactory.createScrollPane(content, true) as JBScrollPane
    scrollPane.setOverlappingScrollBar(true)
    return scrollPane
}

internal fun Row.progressIcon(text: @Nls String): Cell<JEditorPane> {
    icon(AnimatedIcon.Default.INSTANCE).gap(RightGap.SMALL)
    return text(text)
}

internal fun <T, C : JComponent> Cell<out C>.enableWhileShowingIf(debugName: String, stateFlow: StateFlow<T>, predicate: (T) -> Boolean): Cell<C> {
    // launchOnShow runs this coroutine only while the component is showing, and the predicate is
    // bound to that coroutine's scope, so enabled state follows the flow only while the component
    // is visible.
    component.launchOnShow(debugName) {
        enabledIf(stateFlow.predicate(this, predicate))
    }
    return this
}

private fun <T : CellBase<T>> T.applyContentGaps(): T {
    // The order is top, left, bottom, right: 16 vertically and 32 horizontally.
    customize(UnscaledGaps(16, 32, 16, 32))
    return this
}

object LLMInstallerUIUtil {
    const val minimumToolWindowContentWidth: Int = 300

    /** The text with the comment after it, greyed. */
    fun appendTextAndComment(text: @Nls String, comment: @Nls String): @Nls String =
        "<html>$text <font color='gray'>$comment</font></html>"
}
