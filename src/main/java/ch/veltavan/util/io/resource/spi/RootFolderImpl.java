package ch.veltavan.util.io.resource.spi;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.RootFolder;

/**
 * The root folder of a {@link BaseFileSystem}.
 */
public class RootFolderImpl extends FolderResourceImpl implements RootFolder
{
  /**
   * @param fs the file system whose root this is
   */
  public RootFolderImpl(BaseFileSystem fs)
  {
    super(fs, FilePath.of(""));
  }
}
