// Stand-in for the AI gateway client's loader of data files as streams.
package ai.grazie.utils.mpp

import java.io.InputStream

interface RootStreamDataLoader : DataLoader {
  fun stream(path: DataLoader.Path): InputStream
}
