/*
 * Decides whether a diagram action applies to the current data context, turns each diagram
 * provider that can build from that context into a seed, and builds and opens the diagram
 * asynchronously. Seeds pair a provider with a main element and extra elements;
 * askUserToChooseDiagramType shows a chooser popup only when more than one seed exists. The build
 * runs as a chain of futures: virtual file and builder are created inside a write action on the UI
 * thread, the data model is refreshed asynchronously, and then the showReadyDiagram and
 * afterDiagramIsShown hooks run. actionPerformed stores whether it was invoked from a popup list,
 * and showUnderProgress reads that flag later to decide whether to use a background progress.
 */
package com.intellij.uml.core.actions;

import com.intellij.concurrency.ThreadContext;
import com.intellij.diagnostic.Checks;
import com.intellij.diagnostic.CoreAttachmentFactory;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramBuilderFactory;
import com.intellij.diagram.DiagramDataKeys;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramFileEditor;
import com.intellij.diagram.DiagramProvider;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.ide.lightEdit.LightEdit;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.ComponentUtil;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.AbstractPopup;
import com.intellij.uml.UmlGraphBuilder;
import com.intellij.uml.UmlVirtualFileSystem.UmlVirtualFile;
import com.intellij.uml.statistics.DiagramUsagesCollector;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.uml.utils.DiagramProgressUtil;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresReadLock;
import com.intellij.util.concurrency.annotations.RequiresWriteLock;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Base class for all UML actions.
 */
public abstract class ShowDiagramBase extends DumbAwareAction {
  /**
   * When true and no forced provider applies, update shows the action whenever any diagram
   * provider extension is registered, without checking the context.
   */
  private final boolean isAlwaysAvailable;
  /**
   * Instance state that is overwritten on every actionPerformed and read later by
   * showUnderProgress through isCalledFromJList, so it reflects the most recent invocation.
   */
  private boolean myIsCalledFromList = false;

  public ShowDiagramBase() {
    this(false);
  }

  public ShowDiagramBase(boolean alwaysAvailable) {
    isAlwaysAvailable = alwaysAvailable;
    // Makes the action's data context come from an injected-language fragment when the caret is
    // inside one.
    setInjectedContext(true);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update runs on a background thread, which suits the provider lookup it performs through
    // element managers.
    return ActionUpdateThread.BGT;
  }

  public @NotNull @NonNls String getFeatureId() {
    return "diagram.show";
  }

  public boolean isCalledFromJList() {
    return myIsCalledFromList;
  }

  /**
   * Whether the diagram is shown as a popup.
   */
  protected abstract boolean isPopup();

  /**
   * Checks whether option should use Progresses
   */
  protected boolean isUnderProgress() {
    return true;
  }

  /**
   * Subclasses may override this method to provide their own element for DiagramDataModel.
   */
  protected @Nullable Object findInDataContext(@NotNull DiagramProvider<?> provider, @NotNull DataContext dataContext) {
    return provider.getElementManager().findInDataContext(dataContext);
  }

  /**
   * Determine location for showing created diagrams.
   */
  protected @NotNull RelativePoint getLocation(@NotNull DataContext dataContext, @NotNull AnActionEvent e) {
    return JBPopupFactory.getInstance().guessBestPopupLocation(dataContext);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    final Presentation presentation = e.getPresentation();
    // Without a project the action is only disabled; its visibility is left unchanged.
    if (e.getProject() == null) {
      presentation.setEnabled(false);
      return;
    }

    // In LightEdit mode the action is hidden as well as disabled.
    if (LightEdit.owns(e.getProject())) {
      presentation.setEnabledAndVisible(false);
      return;
    }

    // This shortcut skips all context matching and checks only whether any provider extension
    // exists.
    if (isAlwaysAvailable && getForcedProvider(e.getDataContext()) == null) {
      presentation.setEnabledAndVisible(DiagramProvider.DIAGRAM_PROVIDER.hasAnyExtensions());
      return;
    }

    // The provider stream is lazy, so filtering stops at the first matching provider; that
    // provider alone supplies the icon and text.
    DiagramProvider<?> provider = findAppropriateProvidersForThisAction(e.getDataContext()).findFirst().orElse(null);
    boolean enabled = provider != null;
    boolean popup = isPopup();
    presentation.setEnabledAndVisible(enabled);
    if (enabled) {
      final Icon icon = provider.getActionIcon(popup);
      presentation.setIcon(icon);
      // The second argument is " Popup" or empty. For example, with action name "Classes" and
      // isPopup() true, the arguments are ("Classes", " Popup").
      presentation.setText(DiagramBundle.message("action.text.show.0.1", provider.getActionName(popup), popup ? " Popup" : ""));
    }
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {

    final Project project = e.getProject();
    if (project == null) return;

    Component component = e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT);
    // A popup content panel among the ancestors of the context component means the action was
    // invoked from inside a popup list.
    AbstractPopup.MyContentPanel list = component != null ? ComponentUtil.getParentOfType(AbstractPopup.MyContentPanel.class, component)
                                                          : null;

    final DataContext dataContext = e.getDataContext();

    RelativePoint point = getLocation(dataContext, e);
    myIsCalledFromList = list != null;

    // The flag must be set before this call, because the show path later reads it through
    // isCalledFromJList.
    ShowDiagramUtilKt.invokeShowDiagramAction(this, e, point);
  }

  @Unmodifiable
  @NotNull List<DiagramSeed> getSeeds(DataContext dataContext, Project project) {
    // One seed is produced per matching provider, in extension order, and the list is empty when
    // none match.
    List<? extends DiagramProvider<?>> providers = findAppropriateProvidersForThisAction(dataContext).toList();
    if (providers.isEmpty()) {
      return Collections.emptyList();
    }

    return ContainerUtil.map(providers, provider -> {
      var seedElements = getSeedElements(provider, dataContext);
      return createSeed(project, provider, seedElements.first, seedElements.second);
    });
  }

  protected static <T> @NotNull DiagramSeed createSeed(Project project,
                                                       DiagramProvider<T> provider,
                                                       Object element,
                                                       Collection<Object> additionalElements) {
    // The raw cast lets a typed provider fit DiagramSeed, which stores a DiagramProvider<Object>.
    return new DiagramSeed(project, (DiagramProvider)provider, element, additionalElements);
  }

  private @NotNull Pair<@Nullable Object, @NotNull Collection<Object>> getSeedElements(@NotNull DiagramProvider<?> provider,
                                                                                      @NotNull DataContext dataContext) {
    // The mutable copy lets the fallback below remove an element from it. Example: context
    // elements [A, B, C] and no single element give main element C and extras [A, B].
    List<Object> additionalElements = new ArrayList<>(provider.getElementManager().findElementsInDataContext(dataContext));
    // If findInDataContext returns X, the extras keep every context element, possibly including X;
    // showUnderProgress removes the main element from them later.
    Object originalElement = Optional.ofNullable(findInDataContext(provider, dataContext)).orElseGet(
      () -> additionalElements.isEmpty() ? null : additionalElements.remove(additionalElements.size() - 1)
    );

    return Pair.create(originalElement, additionalElements);
  }

  void askUserAndOpenDiagram(@Unmodifiable List<ShowDiagramBase.DiagramSeed> seeds,
                             DataContext dataContext,
                             RelativePoint point) {
    // The chosen seed is handled on the default async executor with the caller's thread context
    // captured. The show future is not composed into the chain, so its failures are only logged,
    // together with an error report built from the seed.
    askUserToChooseDiagramType(seeds, dataContext).thenApplyAsync(ThreadContext.captureThreadContext(seed -> {
      logStatistics(seed);
      return showUnderProgress(seed, point)
        .whenComplete(Futures.logIfFailed(ShowDiagramBase.class,
                                          e -> makeErrorReport("Can't show diagram", e, seed)));
    }));
  }

  /**
   * @return a future of the seed chosen by the user if a choice was necessary, or of the only available seed
   */
  protected @NotNull CompletionStage<DiagramSeed> askUserToChooseDiagramType(@NotNull List<DiagramSeed> seeds,
                                                                             @NotNull DataContext dataContext) {
    // Callers must pass at least one seed; an empty list fails this check.
    Checks.require(!seeds.isEmpty());
    if (seeds.size() == 1) {
      // A single seed is returned immediately, and no chooser popup is shown.
      return CompletableFuture.completedFuture(seeds.get(0));
    }
    // This future completes only when the user picks an item; the code adds no completion path for
    // a dismissed popup.
    CompletableFuture<DiagramSeed> chosen = new CompletableFuture<>();
    JBPopupFactory.getInstance().createPopupChooserBuilder(seeds)
      .setTitle(DiagramBundle.message("select.uml.provider"))
      .setRenderer(SimpleListCellRenderer.create((label, value, index) -> {
        final DiagramSeed element = value;
        DiagramProvider<Object> provider = element.getChosenProvider();
        // Each row shows the provider's refined name for that seed's elements, so two seeds with
        // the same provider can still be told apart.
        label.setText(provider.getRefinedPresentableName(element.getOriginalElement(), element.getAdditionalElements()));
        Icon icon = provider.getActionIcon(isPopup());
        label.setIcon(icon);
      }))
      .setResizable(false)
      .setMovable(false)
      .setItemChosenCallback(seed -> chosen.complete((DiagramSeed)seed))
      .createPopup().showInBestPositionFor(dataContext);
    return chosen;
  }

  /**
   * Records one usage event for the chosen provider and elements, and marks the feature returned
   * by getFeatureId as used.
   */
  protected void logStatistics(@NotNull ShowDiagramBase.DiagramSeed chosenSeed) {
    DiagramUsagesCollector.logShowDiagram(chosenSeed.getProject(), chosenSeed.getChosenProvider(),
                                          chosenSeed.getOriginalElement(), chosenSeed.getAdditionalElements());
    FeatureUsageTracker.getInstance().triggerFeatureUsed(this.getFeatureId());
  }

  protected @NotNull RuntimeExceptionWithAttachments makeErrorReport(@NotNull String message,
                                                                     @Nullable Throwable e,
                                                                     @NotNull DiagramSeed seed) {
    // The main element comes first, so element0 in attachment names is the main element, which may
    // be null and is then rendered as the text "null".
    List<Object> elements = new ArrayList<>();
    elements.add(seed.getOriginalElement());
    elements.addAll(seed.getAdditionalElements());
    List<Attachment> attachments = new ArrayList<>();
    for (int i = 0; i < elements.size(); i++) {
      Object element = elements.get(i);
      // A PSI element attaches its containing file's virtual file; any other element attaches its
      // string form under an indexed name.
      Attachment attachment = element instanceof PsiElement
                              ? CoreAttachmentFactory.createAttachment(((PsiElement)element).getContainingFile().getVirtualFile())
                              : new Attachment("element" + i + ".txt", Objects.toString(element));
      attachments.add(attachment);
    }
    // The provider's canonical class name is appended after a separator line so the report shows
    // which provider failed.
    return new RuntimeExceptionWithAttachments(
      message + "\n---------------\nProvider: " + seed.getChosenProvider().getClass().getCanonicalName(), e,
      attachments.toArray(Attachment[]::new));
  }

  protected @NotNull CompletionStage<Void> showUnderProgress(@NotNull DiagramSeed seed, @NotNull final RelativePoint point) {
    Object originalElement = seed.getOriginalElement();
    // When there is no main element, the first extra element takes its place for the removal
    // below.
    Object element = originalElement != null ? originalElement : ContainerUtil.getFirstItem(seed.getAdditionalElements());

    // the main element must not also be among the additional elements
    seed.getAdditionalElements().remove(element);

    // A background progress is used only when progress is enabled, the action was not called from
    // a list, and the diagram is not a popup; otherwise show runs at once with a null progress.
    if (isUnderProgress() && !isCalledFromJList() && !isPopup()) {
      final CompletableFuture<Void> result = new CompletableFuture<>();

      // The title is computed in a non-blocking read action that expires when the project's
      // diagram disposable service is disposed. The progress task is then started on the UI thread
      // and completes the result future.
      ReadAction.nonBlocking(() -> getRefinedPresentableName(seed, originalElement))
        .expireWith((Disposable)seed.myProject.getService(DiagramDisposableService.class))
        .finishOnUiThread(ModalityState.nonModal(),
                          presentableName -> {
                            String title = DiagramBundle.message("building.diagram", presentableName);
                            Futures.runAsyncProgressInBackground(result, seed.getProject(), title, true, progress -> {
                              // The build has no measurable step count, so the bar stays
                              // indeterminate.
                              progress.setIndeterminate(true);
                              return show(seed, point, progress);
                            });
                          })
        .submit(AppExecutorUtil.getAppExecutorService());
      return result;
    }
    else {
      return show(seed, point, null);
    }
  }

  /**
   * Uses the seed's stored original element, which may be null, not the fallback element chosen in
   * showUnderProgress.
   */
  private static @NotNull String getRefinedPresentableName(@NotNull DiagramSeed seed, Object originalElement) {
    return seed.getChosenProvider().getRefinedPresentableName(
      originalElement,
      seed.getAdditionalElements()
    );
  }

  /**
   * @deprecated Use {@link #show(DiagramSeed, RelativePoint, ProgressIndicator)}
   */
  @Deprecated
  protected @Nullable Runnable show(@NotNull Project project,
                                    @NotNull final DiagramProvider<Object> provider,
                                    @Nullable final Object element,
                                    @NotNull final Collection<Object> additionalElements,
                                    @NotNull final RelativePoint point) {
    // for legacy compatibility
    return null;
  }

  protected @NotNull CompletableFuture<Void> show(@NotNull DiagramSeed seed,
                                                  @NotNull RelativePoint point,
                                                  @Nullable ProgressIndicator progress) {
    // The deprecated overload returns null unless a subclass overrides it. A non-null Runnable is
    // run on the default async executor in place of the whole builder pipeline below.
    Runnable r = show(seed.getProject(), seed.getChosenProvider(), seed.getOriginalElement(), seed.getAdditionalElements(), point);
    if (r != null) {
      DiagramProgressUtil.checkAndSetText(progress, DiagramBundle.message("diagram.build.progress.building.data.model"));
      return CompletableFuture.runAsync(ThreadContext.captureThreadContext(r));
    }

    // The first stage runs on the UI thread inside a write action, which meets the read-lock
    // requirement of initializeDiagramVirtualFile and the write-lock requirement of
    // initializeDiagramBuilder and fillDataModel.
    return CompletableFuture.supplyAsync(
      () -> {
        DiagramProgressUtil.checkAndSetText(progress, DiagramBundle.message("diagram.build.progress.preparing.data"));
        UmlVirtualFile file = initializeDiagramVirtualFile(seed);
        DiagramBuilder graphBuilder = initializeDiagramBuilder(seed, file);

        DiagramProgressUtil.checkAndSetText(progress, DiagramBundle.message("diagram.build.progress.starting.data.model.build"));
        DiagramDataModel<Object> dataModel = (DiagramDataModel<Object>)graphBuilder.getDataModel();
        // Extra elements are added to the model before the scope manager is set up from the main
        // element.
        fillDataModel(dataModel, seed.getAdditionalElements());
        dataModel.setupScopeManager(seed.getOriginalElement(), false);

        // The Trinity carries the file, builder and model, which are created under the write lock,
        // into the asynchronous stages.
        return Trinity.create(file, graphBuilder, dataModel);
      },
      command -> AppUIUtil.invokeLaterIfProjectAlive(seed.getProject(), () -> ApplicationManager.getApplication().runWriteAction(command))).
      thenComposeAsync(ThreadContext.captureThreadContext(initializedHolders -> {
        UmlVirtualFile file = initializedHolders.getFirst();
        DiagramBuilder graphBuilder = initializedHolders.getSecond();
        DiagramDataModel<Object> dataModel = initializedHolders.getThird();

        DiagramProgressUtil.checkAndSetText(progress, DiagramBundle.message("diagram.build.progress.building.data.model"));
        // Opening waits for this refresh, so showReadyDiagram sees a populated model.
        CompletionStage<Void> modelInitializedFuture = initializeDataModelAsync(dataModel, progress);

        return modelInitializedFuture.
          thenComposeAsync(ThreadContext.captureThreadContext(__ -> {
            DiagramProgressUtil.checkAndSetText(progress, DiagramBundle.message("diagram.build.progress.opening.diagram"));
            // Runs only after the model refresh stage has completed.
            return showReadyDiagram(seed.getOriginalElement(), seed.getAdditionalElements(), graphBuilder, file, point);
          })).
          thenComposeAsync(ThreadContext.captureThreadContext(__ -> {
            DiagramProgressUtil.checkAndSetText(progress, DiagramBundle.message("diagram.build.progress.finishing.diagram.build"));
            try {
              // Only a CancellationException thrown synchronously by afterDiagramIsShown becomes a
              // normal completion; a future that it returns and that later fails is passed on
              // unchanged.
              return afterDiagramIsShown(seed.getOriginalElement(), seed.getAdditionalElements(), graphBuilder, file, point);
            }
            catch (CancellationException e) {
              return CompletableFuture.completedFuture(null);
            }
          }));
      }));
  }

  /**
   * Abstraction for creating UML virtual file and setting initial properties.
   */
  @RequiresReadLock
  protected @NotNull UmlVirtualFile initializeDiagramVirtualFile(@NotNull DiagramSeed seed) {
    // Only a soft assertion is used, so a caller without read access gets a logged error and the
    // method still continues.
    ThreadingAssertions.softAssertReadAccess();
    DiagramProvider<Object> provider = seed.getChosenProvider();
    Object originalElement = seed.getOriginalElement();

    String url = "uml://" + provider.getID() + "/" + provider.getVfsResolver().getQualifiedName(originalElement);
    VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
    // The virtual file manager must resolve this URL to a UmlVirtualFile, or the check fails.
    Checks.check(file instanceof UmlVirtualFile);
    UmlVirtualFile umlVirtualFile = (UmlVirtualFile)file;
    String presentableName = provider.getElementManager().getEditorTitle(originalElement, seed.getAdditionalElements());

    // A null editor title leaves the file's current presentable name unchanged.
    if (presentableName != null) {
      umlVirtualFile.setPresentableName(presentableName);
    }

    // An existing project on the file is kept; one is set only when the file has none.
    if (umlVirtualFile.getProject() == null) {
      umlVirtualFile.setProject(seed.getProject());
    }
    // Stores the main element on the file under ORIGINAL_ELEMENT, where other code can read it
    // back.
    umlVirtualFile.putUserData(DiagramDataKeys.ORIGINAL_ELEMENT, originalElement);
    return umlVirtualFile;
  }

  @RequiresWriteLock
  protected @NotNull DiagramBuilder initializeDiagramBuilder(@NotNull DiagramSeed seed, @NotNull UmlVirtualFile file) {
    // A hard assertion: calling this without write access throws.
    ThreadingAssertions.assertWriteAccess();
    DiagramBuilder graphBuilder =
      DiagramBuilderFactory.getInstance().create(seed.getProject(), seed.getChosenProvider(), seed.getOriginalElement(), file);
    ((UmlGraphBuilder)graphBuilder).setPopupMode(this.isPopup());
    // Registers the presentation model's actions as soon as the builder exists, before the model
    // is filled.
    graphBuilder.getPresentationModel().registerActions();

    return graphBuilder;
  }

  @RequiresWriteLock
  protected void fillDataModel(@NotNull DiagramDataModel<Object> dataModel, @NotNull Collection<Object> additionalElements) {
    ThreadingAssertions.assertWriteAccess();
    // Adds each extra element to the model in order; the main element is not added in this loop.
    for (Object element : additionalElements) {
      dataModel.addElement(element);
    }
  }

  protected @NotNull CompletionStage<Void> initializeDataModelAsync(@NotNull DiagramDataModel<?> dataModel, @Nullable ProgressIndicator progress) {
    Project project = dataModel.getProject();

    // A null progress is replaced by an empty indicator. The returned stage completes once the
    // finishing step is scheduled for smart mode, not when it runs.
    return dataModel.refreshDataModelAsync(Objects.requireNonNullElseGet(progress, EmptyProgressIndicator::new))
      .thenAccept(result -> DumbService.getInstance(project).smartInvokeLater(() -> {
        // If the project is disposed before smart mode arrives, the model is never marked as
        // finished.
        if (!project.isDisposed()) {
          dataModel.setModelInitializationFinished();
        }
      }));
  }


  /**
   * Abstraction for showing diagram.
   */
  public @NotNull CompletionStage<Void> showReadyDiagram(@Nullable Object originalElement,
                                                         @NotNull Collection<Object> additionalElements,
                                                         @NotNull DiagramBuilder graphBuilder,
                                                         @NotNull UmlVirtualFile file,
                                                         @NotNull RelativePoint point) {
    // By default nothing is shown here; subclasses override this method to open an editor or
    // popup.
    return CompletableFuture.completedFuture(null);
  }

  /**
   * Abstraction for updating the diagram if better organization exists.
   *
   * @return future that completes after the update, run on the event dispatching thread inside a write action
   */
  public @NotNull CompletionStage<Void> afterDiagramIsShown(@Nullable Object originalElement,
                                                            @NotNull Collection<Object> additionalElements,
                                                            @NotNull DiagramBuilder graphBuilder,
                                                            @NotNull UmlVirtualFile file,
                                                            @NotNull RelativePoint point) {
    // Reloads data, relays out and updates the presentation, then continues on the UI thread
    // inside a write action if the project is still alive.
    return graphBuilder.queryUpdate()
      .withDataReload()
      .withRelayout()
      .withPresentationUpdate()
      .runAsync()
      .thenRunAsync(() -> {
        DiagramFileEditor editor = graphBuilder.getEditor();
        // Content is fitted only when an editor exists and is being opened for the first time, so
        // a reopened diagram keeps its view.
        boolean shouldFitContent = editor != null && editor.isOpenedForTheFirstTime();

        if (shouldFitContent) {
          graphBuilder.getGraphBuilder().fitContent(false);
        }
        Graph2DView view = graphBuilder.getView();

        // adjusted twice so that the scroll bar visibility settles
        view.adjustScrollBarVisibility();
        view.adjustScrollBarVisibility();

      }, command -> AppUIUtil.invokeLaterIfProjectAlive(graphBuilder.getProject(), () -> ApplicationManager.getApplication().runWriteAction(command)));
  }

  public @Nullable DiagramProvider<?> getForcedProvider() {
    // By default no provider is forced, so every registered provider is considered.
    return null;
  }

  public @Nullable DiagramProvider<?> getForcedProvider(@NotNull DataContext context) {
    // Subclasses can override this overload to pick a provider from the context; by default it
    // ignores the context.
    return getForcedProvider();
  }

  private @NotNull Stream<? extends DiagramProvider<?>> findAppropriateProvidersForThisAction(@NotNull DataContext dataContext) {
    // Passing this::findInDataContext lets subclass overrides of the element lookup also decide
    // which providers match.
    return findProviders(getForcedProvider(dataContext), this::findInDataContext, dataContext);
  }

  @VisibleForTesting
  public static @NotNull Stream<? extends DiagramProvider<?>> findProviders(@NotNull DataContext dataContext) {
    // Matches all providers using each element manager's own lookup.
    return findProviders(null, null, dataContext);
  }

  @VisibleForTesting
  public static @NotNull Stream<? extends DiagramProvider<?>> findProviders(@Nullable DiagramProvider<?> forcedProvider,
                                                                            @Nullable BiFunction<? super DiagramProvider<?>, ? super DataContext, Object> findInDataContextFunc,
                                                                            @NotNull DataContext dataContext) {
    // Without a project in the context, no provider matches.
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project == null) return Stream.empty();

    // A forced provider replaces the extension list; it is still filtered below.
    Stream<? extends DiagramProvider<?>> wantedProviders =
      forcedProvider != null ? Stream.of(forcedProvider) : DiagramProvider.DIAGRAM_PROVIDER.getExtensionList().stream();

    return wantedProviders.filter(provider -> {
      // Providers that cannot work in the current dumb-mode state are dropped first.
      if (!DumbService.getInstance(project).isUsableInCurrentContext(provider)) {
        return false;
      }

      DiagramElementManager<?> elementManager = provider.getElementManager();
      Object originalElement = findInDataContextFunc != null ? findInDataContextFunc.apply(provider, dataContext)
                                                             : elementManager.findInDataContext(dataContext);

      // The candidate is the single element, or failing that the first of the multi-element list,
      // whereas getSeedElements takes the last; a provider matches only if canBeBuiltFrom accepts
      // the candidate.
      return Optional.ofNullable(originalElement)
        .or(() -> elementManager.findElementsInDataContext(dataContext).stream().findFirst())
        .map(elementManager::canBeBuiltFrom)
        .orElse(false);
    });
  }

  /**
   * Holds one buildable diagram choice. The extras collection is stored by reference, so
   * showUnderProgress's removal changes it, and with it equals and hashCode.
   */
  public static final class DiagramSeed {
    private final @NotNull Project myProject;
    private final @NotNull DiagramProvider<Object> myChosenProvider;
    private final @Nullable Object myElement;
    private final @NotNull Collection<Object> myAdditionalElements;

    public DiagramSeed(@NotNull Project project,
                       @NotNull DiagramProvider<Object> chosenProvider,
                       @Nullable Object element,
                       @NotNull Collection<Object> additionalElements) {
      myProject = project;
      myChosenProvider = chosenProvider;
      myElement = element;
      myAdditionalElements = additionalElements;
    }

    public @NotNull Project getProject() {
      return myProject;
    }

    public @NotNull DiagramProvider<Object> getChosenProvider() {
      return myChosenProvider;
    }

    public @Nullable Object getOriginalElement() {
      return myElement;
    }

    public @NotNull Collection<Object> getAdditionalElements() {
      return myAdditionalElements;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      DiagramSeed seed = (DiagramSeed)o;
      // Two seeds are equal only when project, provider, main element (null-safe) and extras
      // collection are all equal.
      return myProject.equals(seed.myProject) &&
             myChosenProvider.equals(seed.myChosenProvider) &&
             Objects.equals(myElement, seed.myElement) &&
             myAdditionalElements.equals(seed.myAdditionalElements);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myProject, myChosenProvider, myElement, myAdditionalElements);
    }

    @Override
    public String toString() {
      return "DiagramSeed{" +
             "myProject=" + myProject +
             ", myChosenProvider=" + myChosenProvider +
             ", myElement=" + myElement +
             ", myAdditionalElements=" + myAdditionalElements +
             '}';
    }
  }
}
