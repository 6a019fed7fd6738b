// Stand-in for the AI gateway's code engine: the files of the project being edited.
package ai.grazie.code.files.model

interface WorkspaceProvider<P> {
  fun paths(): Sequence<P>
}
