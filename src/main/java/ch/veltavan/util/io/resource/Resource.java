package ch.veltavan.util.io.resource;

import java.net.URI;
import java.time.Instant;

/**
 * A file or folder of a {@link FileSystem}.
 */
public interface Resource
{
  /**
   * @return the path from the root of the file system
   */
  FilePath path();

  /**
   * @return the folder that holds this resource, or <code>null</code> for the root
   */
  FolderResource parent();

  /**
   * @return whether this resource exists with its type
   */
  boolean exists();

  /**
   * @return <code>true</code> if the resource was deleted, <code>false</code> if it was missing
   */
  boolean delete();

  /**
   * @return the time of the last change, or <code>null</code> if the resource is missing
   */
  Instant lastModified();

  /**
   * @return whether the resource is read-only
   */
  boolean readonly();

  /**
   * @return the size in bytes; 0 if the resource is missing
   */
  long size();

  /**
   * @return the location of this resource
   */
  URI uri();
}
