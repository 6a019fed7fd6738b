/*
 * Offers a low-priority intention that turns off the TypeScript smart-cast inspection, which
 * colors types narrowed by a type guard. It is available only when the caret sits on an identifier
 * inside a reference expression whose type is affected by a type guard, and only while that
 * inspection is enabled for it. Invoking it disables the inspection in the current project
 * profile, then restarts highlighting in every open project that has a selected file backed by a
 * PSI file. It then shows a notification whose links either re-enable the inspection through the
 * same routine or open its settings.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInspection.ex.EditInspectionToolsSettingsAction;
import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.ecmascript6.TypeScriptAnnotatingVisitor;
import com.intellij.lang.javascript.inspections.JSInspection;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.typescript.inspections.TypeScriptSmartCastInspection;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class TypeScriptDisableSmartCastIntention implements IntentionAction, LowPriorityAction {

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getText() {
    return JavaScriptBundle.message("typescript.type.guard.name.disable");
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return JavaScriptBundle.message("typescript.type.guard.name.disable");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // The element can be null, for example when the offset is past the last token, so availability
    // ends here.
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    if(element == null) return false;
    // Only identifier tokens qualify; any other token, such as a string literal, yields null and
    // makes the intention unavailable.
    JSReferenceExpression ref = PsiUtilCore.getElementType(element) == JSTokenTypes.IDENTIFIER ?
                                 ObjectUtils.tryCast(element.getParent(), JSReferenceExpression.class) : null;
    return ref != null && TypeScriptAnnotatingVisitor.isSmartCastInspectionEnabled(ref) &&
           JSTypeGuardUtil.getTypeIfAffectedByTypeGuard(ref) != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    doEnable(project, false);
    showHint(project);
  }

  /**
   * Sets the inspection's enabled state in the current profile of the given project only, but
   * restarts analysis across all open projects. A restart is requested once for each selected file
   * that resolves to a PSI file, so a project with no such file is not restarted.
   */
  private static void doEnable(@NotNull Project project, boolean enabled) {
    String toolShortName = JSInspection.calcShortNameFromClass(TypeScriptSmartCastInspection.class);
    InspectionProjectProfileManager profileManager = InspectionProjectProfileManager.getInstance(project);
    InspectionProfileImpl profile = profileManager.getCurrentProfile();
    profile.setToolEnabled(toolShortName, enabled);
    for (Project p : ProjectManager.getInstance().getOpenProjects()) {
      PsiManager psiManager = PsiManager.getInstance(p);
      DaemonCodeAnalyzer codeAnalyzer = DaemonCodeAnalyzer.getInstance(p);
      FileEditorManager editorManager = FileEditorManager.getInstance(p);

      for (VirtualFile virtualFile : editorManager.getSelectedFiles()) {
        PsiFile file = psiManager.findFile(virtualFile);
        if (file != null) codeAnalyzer.restart();
      }
    }
  }


  private static void showHint(Project project) {
    NotificationListener listener = new NotificationListener.Adapter() {
      @Override
      protected void hyperlinkActivated(final @NotNull Notification notification, final @NotNull HyperlinkEvent e) {
        // Link descriptions other than "undo" and "settings" do nothing, but the notification
        // still expires.
        switch (e.getDescription()) {
          case "undo" -> doEnable(project, true);
          case "settings" -> showSettings();
        }
        notification.expire();
      }

      // Looks up the highlight key by the inspection's short name, then opens the profile settings
      // focused on that tool.
      private void showSettings() {
        String toolShortName = JSInspection.calcShortNameFromClass(TypeScriptSmartCastInspection.class);
        HighlightDisplayKey key = HighlightDisplayKey.find(toolShortName);
        EditInspectionToolsSettingsAction settingsAction = new EditInspectionToolsSettingsAction(key);
        InspectionProfileImpl profile = InspectionProjectProfileManager.getInstance(project).getCurrentProfile();
        settingsAction.editToolSettings(project, profile);
      }
    };

    Notification notification = new Notification(
      "Coloring of Type Guard Narrowed Types",
      JavaScriptBundle.message("notification.title.coloring.types.narrowed.by.type.guard.was.disabled"),
      JavaScriptBundle.message("notification.content.html.href.settings.show.inspection.settings.or.href.undo.undo.html"),
      NotificationType.INFORMATION
    ).setListener(listener);
    notification.notify(project);
  }

  /**
   * Runs outside a write action; the body changes profile settings and shows a notification rather
   * than editing the document.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }
}
