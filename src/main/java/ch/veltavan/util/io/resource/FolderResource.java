package ch.veltavan.util.io.resource;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * A folder of a {@link FileSystem}.
 */
public interface FolderResource extends Resource
{
  /**
   * Creates this folder and its missing parents.
   * @return <code>true</code> if the folder was created
   */
  boolean create();

  /**
   * @param relativePath a path relative to this folder
   * @return the file at that path, which need not exist yet
   */
  FileResource file(FilePath relativePath);

  /**
   * @param relativePath a path relative to this folder
   * @return the folder at that path, which need not exist yet
   */
  FolderResource folder(FilePath relativePath);

  /**
   * @param relativePath a path relative to this folder
   * @return the file or folder at that path, if it exists
   */
  Optional<Resource> find(FilePath relativePath);

  /**
   * @param relativePath a path relative to this folder
   * @return the file at that path, if it exists
   */
  Optional<FileResource> findFile(FilePath relativePath);

  /**
   * @param relativePath a path relative to this folder
   * @return the folder at that path, if it exists
   */
  Optional<FolderResource> findFolder(FilePath relativePath);

  /**
   * @return the files directly in this folder
   */
  Stream<FileResource> files();

  /**
   * @return the folders directly in this folder
   */
  Stream<FolderResource> folders();

  /**
   * @return the files and folders directly in this folder
   */
  Stream<Resource> resources();
}
