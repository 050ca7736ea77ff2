/*
 * Common base of file and folder handles: it keeps the file system and path given at construction
 * and forwards path-based queries such as delete, size and last change to the file system.
 */
package ch.veltavan.util.io.resource.spi;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.time.Instant;

/**
 * What files and folders share: a path in a {@link BaseFileSystem} that they delegate to.
 */
abstract class ResourceImpl implements Resource
{
  protected final BaseFileSystem fs;
  private final FilePath path;

  ResourceImpl(BaseFileSystem fs, FilePath path)
  {
    this.fs = fs;
    this.path = path;
  }

  @Override
  public FilePath path()
  {
    return path;
  }

  @Override
  public FolderResource parent()
  {
    // Only the root has an empty path, and it has no parent.
    if (path.isEmpty())
    {
      return null;
    }
    FilePath parent = path.parent();
    // For a/b/c.txt the parent path a/b yields a new folder handle; for c.txt the parent path is
    // empty, so the file system's own root is returned.
    return parent.isEmpty() ? fs.root() : FolderResourceImpl.create(fs, parent);
  }

  @Override
  public boolean delete()
  {
    return fs.delete(path);
  }

  @Override
  public Instant lastModified()
  {
    return fs.lastModifiedTime(path);
  }

  @Override
  public boolean readonly()
  {
    return fs.readonly(path);
  }

  @Override
  public long size()
  {
    return fs.size(path);
  }
}
