package ch.veltavan.util.io.resource.spi;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FileSystem;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileAlreadyExistsException;
import java.time.Instant;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * The operations a file system implements. The resources of {@link FileResourceImpl},
 * {@link FolderResourceImpl} and {@link RootFolderImpl} delegate to them.
 */
public interface BaseFileSystem extends FileSystem
{
  /**
   * @param path the path that should be a folder
   * @return the exception for a file that stands where a folder is wanted
   */
  static UncheckedIOException fileAlreadyExistsException(FilePath path)
  {
    return new UncheckedIOException(new FileAlreadyExistsException(path.toString(), null, "A file already exists"));
  }

  /**
   * @param path the path that should be a file
   * @return the exception for a folder that stands where a file is wanted
   */
  static UncheckedIOException folderAlreadyExistsException(FilePath path)
  {
    return new UncheckedIOException(new FileAlreadyExistsException(path.toString(), null, "A folder already exists"));
  }

  /** @see Resource#exists() */
  boolean fileExists(FilePath path);

  /** @see Resource#exists() */
  boolean folderExists(FilePath path);

  /** @see Resource#delete() */
  boolean delete(FilePath path);

  /** @see FolderResource#create() */
  boolean createFolder(FolderResource folder);

  /** @see FolderResource#find(FilePath) */
  Optional<Resource> findResource(FolderResource folder, FilePath relativePath);

  /** @see FolderResource#findFile(FilePath) */
  Optional<FileResource> findFile(FolderResource folder, FilePath relativePath);

  /** @see FolderResource#findFolder(FilePath) */
  Optional<FolderResource> findFolder(FolderResource folder, FilePath relativePath);

  /** @see FileResource#write() */
  void write(FileResource file, byte[] bytes, boolean append);

  /** @see FileResource#read() */
  byte[] read(FileResource file);

  /** @see FileResource#inputStream() */
  InputStream inputStream(FileResource file);

  /** @see FolderResource#files() */
  Stream<FileResource> files(FilePath path);

  /** @see FolderResource#folders() */
  Stream<FolderResource> folders(FilePath path);

  /** @see FolderResource#resources() */
  Stream<Resource> resources(FilePath path);

  /** @see Resource#lastModified() */
  Instant lastModifiedTime(FilePath path);

  /** @see Resource#readonly() */
  boolean readonly(FilePath path);

  /** @see Resource#size() */
  long size(FilePath path);

  /** @see Resource#uri() */
  URI fileUri(FilePath path);

  /** @see Resource#uri() */
  URI folderUri(FilePath path);
}
