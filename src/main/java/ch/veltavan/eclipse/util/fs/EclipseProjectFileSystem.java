/*
 * Presents one Eclipse workspace project as a BaseFileSystem, resolving each FilePath relative to
 * the project through findMember, getFile and getFolder. Lookups share findIResource, and the find
 * and listing methods wrap hits as FileResourceImpl or FolderResourceImpl bound back to this file
 * system. Missing resources give neutral results such as false, an empty value, zero or null. A
 * CoreException from the workspace is mostly rethrown as an unchecked RuntimeException. Before
 * writing, missing parent folders are created through createFolder.
 */
package ch.veltavan.eclipse.util.fs;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FileSystemProvider;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;
import ch.veltavan.util.io.resource.RootFolder;
import ch.veltavan.util.io.resource.spi.BaseFileSystem;
import ch.veltavan.util.io.resource.spi.FileResourceImpl;
import ch.veltavan.util.io.resource.spi.FolderResourceImpl;
import ch.veltavan.util.io.resource.spi.RootFolderImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class EclipseProjectFileSystem implements BaseFileSystem
{
  /**
   * Handed out by root() and bound to this instance, so it stands for this project's top level.
   */
  private final RootFolder root = new RootFolderImpl(this);
  private final IProject project;

  EclipseProjectFileSystem(IProject project)
  {
    this.project = project;
  }

  @Override
  public String name()
  {
    return project.getName();
  }

  @Override
  public RootFolder root()
  {
    return root;
  }

  @Override
  public FileSystemProvider provider()
  {
    return EclipseProjectFileSystemProvider.INSTANCE;
  }

  @Override
  public void close()
  {
    // nothing to do
  }

  @Override
  public boolean fileExists(FilePath path)
  {
    return findIResource(path)
            .map(resource -> resource.getType() == IResource.FILE)
            .orElse(false);
  }

  @Override
  public boolean folderExists(FilePath path)
  {
    return findIResource(path)
            .map(resource -> resource.getType() == IResource.FOLDER)
            .orElse(false);
  }

  /**
   * Resolves the path's string form relative to the project; an absent member becomes an empty
   * Optional instead of null.
   */
  private Optional<IResource> findIResource(FilePath path)
  {
   return Optional.ofNullable(project.findMember(path.toString()));
  }

  @Override
  public boolean delete(FilePath path)
  {
    var resource = findIResource(path);
    if (resource.isEmpty())
    {
      return false;
    }
    try
    {
      // With force set to true, the workspace also deletes resources that are out of sync with the
      // local file system; the null monitor means no progress reporting.
      resource.get().delete(true, null);
      return true;
    }
    catch (CoreException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Returns true only when this call created the folder, and false for the root, an existing
   * folder or a failed create. Missing ancestors are created first by recursion, so for a/b/c with
   * nothing present it creates a, then a/b, then a/b/c.
   */
  @Override
  public boolean createFolder(FolderResource folder)
  {
    if (isRoot(folder))
    {
      return false;
    }
    var parentFolder = folder.parent();
    if (parentFolder != null && !parentFolder.exists())
    {
      createFolder(parentFolder);
    }

    var iResource = project.findMember(folder.path().toString());
    if (iResource != null)
    {
      // A file in the folder's place is an error, whereas an existing folder just yields false.
      if (iResource.getType() != IResource.FOLDER)
      {
        throw BaseFileSystem.fileAlreadyExistsException(folder.path());
      }
      return false;
    }

    try
    {
      project.getFolder(folder.path().toString()).create(true, true, null);
      return true;
    }
    catch (CoreException ex)
    {
      // A failed create is reported as false rather than thrown.
      return false;
    }
  }

  private boolean isRoot(FolderResource folder)
  {
    return folder.path().isEmpty();
  }

  @Override
  public Optional<Resource> findResource(FolderResource folder, FilePath relativePath)
  {
    var path = folder.path().append(relativePath);
    IResource resource = findIResource(path).orElse(null);
    // Any IContainer match counts as a folder, not only an IFolder.
    if (resource instanceof IFile)
    {
      return Optional.of(FileResourceImpl.create(this, path));
    }
    else if (resource instanceof IContainer)
    {
      return Optional.of(FolderResourceImpl.create(this, path));
    }
    return Optional.empty();
  }

  @Override
  public Optional<FileResource> findFile(FolderResource folder, FilePath relativePath)
  {
    var path = folder.path().append(relativePath);
    var resource = findIResource(path).orElse(null);
    if (resource instanceof IFile)
    {
      return Optional.of(FileResourceImpl.create(this, path));
    }
    return Optional.empty();
  }

  @Override
  public Optional<FolderResource> findFolder(FolderResource folder, FilePath relativePath)
  {
    var path = folder.path().append(relativePath);
    IResource resource = findIResource(path).orElse(null);
    if (resource instanceof IContainer)
    {
      return Optional.of(FolderResourceImpl.create(this, path));
    }
    return Optional.empty();
  }

  @Override
  public void write(FileResource file, byte[] bytes, boolean append)
  {
    // The parent folders must exist before the file can be created; createFolder returns false
    // without error when they are already there.
    createFolder(file.parent());
    try
    {
      InputStream input = new ByteArrayInputStream(bytes);
      var iResource = project.findMember(file.path().toString());
      if (iResource != null)
      {
        if (iResource.getType() != IResource.FILE)
        {
          // A folder at the file's path cannot be written as a file, so the write is refused.
          throw BaseFileSystem.folderAlreadyExistsException(file.path());
        }
        // With append the bytes go after the current contents; otherwise they replace them. Both
        // calls pass true for force and for keeping local history.
        if (append)
        {
          ((IFile)iResource).appendContents(input, true, true, null);
        }
        else
        {
          ((IFile)iResource).setContents(input, true, true, null);
        }
      }
      else
      {
        project.getFile(file.path().toString()).create(input, true, null);
      }
    }
    catch (CoreException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public byte[] read(FileResource file)
  {
    // A missing file reads as an empty array. Otherwise the contents are copied fully into memory,
    // and try-with-resources closes both streams.
    var iFile = project.getFile(file.path().toString());
    if (iFile.exists())
    {
      try (var input = iFile.getContents(true);
           var buffer = new ByteArrayOutputStream())
      {
        input.transferTo(buffer);
        return buffer.toByteArray();
      }
      catch (IOException | CoreException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    return new byte[0];
  }

  @Override
  public InputStream inputStream(FileResource file)
  {
    var iFile = project.getFile(file.path().toString());
    if (iFile.exists())
    {
      try
      {
        return iFile.getContents(true);
      }
      catch (CoreException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    // A missing file gives an empty stream, while an existing file's stream is returned open and
    // the caller must close it.
    return new ByteArrayInputStream(new byte[0]);
  }

  @Override
  public Stream<FileResource> files(FilePath path)
  {
    // Only IFile members pass the filter, and toResource builds a file resource for every member
    // that is not an IFolder, so the cast holds for each element.
    return resources(path, IFile.class::isInstance)
            .map(FileResource.class::cast);
  }

  @Override
  public Stream<FolderResource> folders(FilePath path)
  {
    return resources(path, IFolder.class::isInstance)
            .map(FolderResource.class::cast);
  }

  @Override
  public Stream<Resource> resources(FilePath path)
  {
    return resources(path, f -> true);
  }

  /**
   * Lists only the direct members of the container at path, without recursion. A missing path, or
   * one naming a file, yields an empty stream. Each member's path is the given path with the
   * member's name appended.
   */
  private Stream<Resource> resources(FilePath path, Predicate<IResource> filter)
  {
    var resource = findIResource(path).orElse(null);
    if (resource instanceof IContainer container)
    {
      try
      {
        return Arrays.stream(container.members())
                .filter(filter)
                .map(iResource -> toResource(iResource, path));
      }
      catch (CoreException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    return Stream.empty();
  }

  private Resource toResource(IResource iResource, FilePath path)
  {
    var childPath = path.append(iResource.getName());
    if (iResource instanceof IFolder)
    {
      return FolderResourceImpl.create(this, childPath);
    }
    return FileResourceImpl.create(this, childPath);
  }

  @Override
  public Instant lastModifiedTime(FilePath path)
  {
    // A missing resource gives null rather than a time; otherwise the workspace's local timestamp
    // is read as epoch milliseconds.
    var iResource = findIResource(path).orElse(null);
    if (iResource == null)
    {
      return null;
    }
    return Instant.ofEpochMilli(iResource.getLocalTimeStamp());
  }

  @Override
  public boolean readonly(FilePath path)
  {
    return findIResource(path)
            .map(IResource::isReadOnly)
            .orElse(false)
            ;
  }

  @Override
  public long size(FilePath path)
  {
    // The size is read from the EFS store behind the resource's location URI. A missing resource,
    // or one without a location URI, reports 0.
    var uri = findIResource(path).map(IResource::getLocationURI).orElse(null);
    if (uri == null)
    {
      return 0;
    }
    try
    {
      IFileStore store = EFS.getStore(uri);
      return store.fetchInfo().getLength();
    }
    catch (CoreException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public java.net.URI fileUri(FilePath path)
  {
    return this.project.getFile(path.toString()).getLocationURI();
  }

  @Override
  public java.net.URI folderUri(FilePath path)
  {
    // The empty path stands for the project itself, so the project's own location is returned.
    if (path.isEmpty())
    {
      return project.getLocationURI();
    }
    return this.project.getFolder(path.toString()).getLocationURI();
  }

}
