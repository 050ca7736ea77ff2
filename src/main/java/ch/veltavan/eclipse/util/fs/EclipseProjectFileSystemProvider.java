/*
 * Holds the single provider instance that each EclipseProjectFileSystem returns from provider().
 * Each call to create wraps the given project in a new file system, since that class's constructor
 * is package-private.
 */
package ch.veltavan.eclipse.util.fs;

import ch.veltavan.util.io.resource.FileSystem;
import ch.veltavan.util.io.resource.FileSystemProvider;

import org.eclipse.core.resources.IProject;

public class EclipseProjectFileSystemProvider implements FileSystemProvider
{
  public static final EclipseProjectFileSystemProvider INSTANCE = new EclipseProjectFileSystemProvider();

  private EclipseProjectFileSystemProvider()
  {
  }

  public static FileSystem create(IProject project)
  {
    return new EclipseProjectFileSystem(project);
  }
  
}
