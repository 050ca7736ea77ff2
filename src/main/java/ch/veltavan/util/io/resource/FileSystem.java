package ch.veltavan.util.io.resource;

/**
 * A tree of files and folders below one root.
 */
public interface FileSystem extends AutoCloseable
{
  /**
   * @return the name of this file system
   */
  String name();

  /**
   * @return the root folder
   */
  RootFolder root();

  /**
   * @return the provider that created this file system
   */
  FileSystemProvider provider();

  @Override
  void close();
}
