/*
 * Folder handles that hold only a file system and a path and pass each operation on to the
 * BaseFileSystem, handing over either their path or themselves. The file and folder methods build
 * new handles by appending a relative path to this folder's path, without touching the file
 * system. The find methods instead leave the lookup to the file system and only return what it
 * finds.
 */
package ch.veltavan.util.io.resource.spi;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.net.URI;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * A folder that delegates to its {@link BaseFileSystem}.
 */
public class FolderResourceImpl extends ResourceImpl implements FolderResource
{
  /**
   * Package-private so that RootFolderImpl in the same package can extend this class while others
   * use create.
   */
  FolderResourceImpl(BaseFileSystem fs, FilePath path)
  {
    super(fs, path);
  }

  /**
   * @param fs the file system of the folder
   * @param path the path of the folder
   * @return the folder; it need not exist
   */
  public static FolderResource create(BaseFileSystem fs, FilePath path)
  {
    return new FolderResourceImpl(fs, path);
  }

  @Override
  public boolean exists()
  {
    return fs.folderExists(path());
  }

  @Override
  public URI uri()
  {
    return fs.folderUri(path());
  }

  @Override
  public boolean create()
  {
    // Passes the folder itself, not just its path, so the file system receives the resource it is
    // asked to create.
    return fs.createFolder(this);
  }

  @Override
  public FileResource file(FilePath relativePath)
  {
    // For a folder at a/b and the relative path c/d.txt, the new handle has the path a/b/c/d.txt;
    // no check is made that it exists.
    return FileResourceImpl.create(fs, path().append(relativePath));
  }

  @Override
  public FolderResource folder(FilePath relativePath)
  {
    return FolderResourceImpl.create(fs, path().append(relativePath));
  }

  @Override
  public Optional<Resource> find(FilePath relativePath)
  {
    // The relative path goes to the file system unchanged, together with this folder to resolve it
    // from.
    return fs.findResource(this, relativePath);
  }

  @Override
  public Optional<FileResource> findFile(FilePath relativePath)
  {
    return fs.findFile(this, relativePath);
  }

  @Override
  public Optional<FolderResource> findFolder(FilePath relativePath)
  {
    return fs.findFolder(this, relativePath);
  }

  @Override
  public Stream<FileResource> files()
  {
    return fs.files(path());
  }

  @Override
  public Stream<FolderResource> folders()
  {
    return fs.folders(path());
  }

  @Override
  public Stream<Resource> resources()
  {
    return fs.resources(path());
  }
}
