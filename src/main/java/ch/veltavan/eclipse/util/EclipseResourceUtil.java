package ch.veltavan.eclipse.util;

import ch.veltavan.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Path;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public final class EclipseResourceUtil
{
  private static final Logger LOGGER = Logger.getClassLogger(EclipseResourceUtil.class);

  /**
   * Iterates the resource structure to this root container. If a container does not exist, it will be created.
   * <p>
   * Only {@link IFolder} and {@link IProject} is supported. If a container is not one of these types and does not
   * exist, an exception is thrown.
   * </p>
   */
  public static void createContainers(IContainer container, boolean force, boolean local) throws CoreException
  {
    // The recursion stops at null, at an existing container and at the workspace root.
    if (container == null)
    {
      return;
    }
    else if (!container.exists() && (container.getType() != IResource.ROOT))
    {
      if (container instanceof IWorkspaceRoot)
      {
        throw EclipseUtil
                .createCoreException("Cannot create container of type <" + IWorkspaceRoot.class.getSimpleName() + ">", null);
      }
      else
      {
        // Parents are created first, top-down, because a folder can only be created inside an
        // existing parent.
        createContainers(container.getParent(), force, local);
        if (container instanceof IFolder)
        {
          ((IFolder)container).create(force, local, new NullProgressMonitor());
        }
        else if (container instanceof IProject)
        {
          IProject proj = (IProject)container;
          // A new project is opened right away, because folders below a closed project cannot be
          // created.
          proj.create(null);
          proj.open(new NullProgressMonitor());
        }
      }
    }
    else
    {
      return;
    }
  }

  /**
   * Like {@link #createContainers(IContainer, boolean, boolean)}, but creates the parent of the file, instead of the
   * file.
   */
  public static void createParents(IFile file, boolean force, boolean local) throws CoreException
  {
    createContainers(file.getParent(), force, local);
  }

  public static Path getWorkspaceRootFile()
  {
    IPath eclipsePath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
    return eclipsePath.toFile().toPath();
  }

  /**
   * No error if the folder exists already.
   * 
   * @return <code>true</code> if the folder was created, otherwise <code>false</code> is returned
   */
  public static boolean createFolder(IFolder folder) throws CoreException
  {
    if (folder == null)
    {
      throw new NullPointerException("The folder to create must not be null.");
    }

    // The refresh lets a folder already made on disk outside the workspace be seen, so it is not
    // created a second time.
    folder.refreshLocal(IResource.DEPTH_ZERO, null);
    if (!folder.exists())
    {
      try
      {
        LOGGER.debug("Create folder '{0}'", folder.getName());
        folder.create(true, true, new NullProgressMonitor());
        LOGGER.debug("Folder '{0}' created", folder.getName());
        return true;
      }
      catch (CoreException ex)
      {
        // Creation can fail because the folder appeared in the meantime. That counts as success,
        // but the method returns false.
        if (!folder.exists())
        {
          throw ex;
        }
        // OK, folder exists anyway
        LOGGER.debug("Create folder '{0}' terminated unexpected, but folder exists!", ex, folder.getName());
      }
    }
    return false;
  }

  /**
   * Ensures that a directory belonging to a resource also effectively exists.
   * <p>
   * Since resources are describing locations, a folder can be initialized and assumed to exist, while it really does
   * not. Such folders can only be created as a side effect of the creation of a file-likely below.
   * <p>
   * This method ensures, that the two folders (directory and the directories of the dummy file ) are created if not
   * existing.
   */
  public static void ensureFolderExistence(IFolder directory) throws CoreException
  {
    if (!directory.exists())
    {
      // The dummy file is never created. Only its parent, which is the directory itself, and that
      // directory's ancestors are created.
      createParents(directory.getFile("nothing.nope"), true, true);
    }
  }

  private static String getContent(IFile fileToRead, Charset charset) throws IOException
  {
    try
    {
      // The refresh brings the workspace in sync with the disk, because getContents fails on an
      // out-of-sync file.
      fileToRead.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
      try (InputStream in = fileToRead.getContents())
      {
        return new String(in.readAllBytes(), charset);
      }
    }
    catch (CoreException ex)
    {
      throw new IOException(ex);
    }
  }

  /**
   * Reads content from file within workspace
   * 
   * @return file content as String
   * @throws IOException on read error
   */
  public static String getContentAsString(IFile fileToRead) throws IOException
  {
    try
    {
      // Uses the file's own or inherited charset. An unknown charset name makes Charset.forName
      // throw an unchecked exception.
      return getContent(fileToRead, Charset.forName(fileToRead.getCharset()));
    }
    catch (CoreException ex)
    {
      throw new IOException(ex);
    }
  }

  /**
   * The stream is not closed here; the caller owns it. Forced writes overwrite even out-of-sync
   * files, and local history is kept.
   */
  public static void setContent(IFile file, InputStream content) throws CoreException
  {
    if(file.exists())
    {
      file.setContents(content, true, true, new NullProgressMonitor());
    }
    else
    {
      createParents(file, true, true);
      file.create(content, true, new NullProgressMonitor());      
    }
  }

  /**
   * Will just change the file content text.
   * 
   * @throws CoreException on writing error
   * @throws IOException if the charset of the file is not supported
   */
  public static void setContent(IFile fileToSetContent, String newContentToSet)
          throws CoreException, IOException
  {
    // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
    byte[] buffer = newContentToSet.getBytes(fileToSetContent.getCharset());
    try (InputStream chgInputStream = new ByteArrayInputStream(buffer))
    {
      setContent(fileToSetContent, chgInputStream);
    }
  }

  /**
   * Removes the preference node "project/<project name>". A storage failure is only logged, so the
   * caller carries on.
   */
  public static void removeProjectPreferenceToPreventError(IProject eclipseProj)
  {
    Preferences projectScope;
    try
    {
      projectScope = Platform.getPreferencesService().getRootNode().node("project");

      // there may be no such preferences
      if (projectScope != null)
      {
        Preferences projectNode = projectScope.node(eclipseProj.getName());
        if (projectNode != null)
        {
          projectNode.removeNode();
        }
      }
    }
    catch (BackingStoreException ex)
    {
      LOGGER.error("Could not remove existing project preference node. Remove was skipped.", ex);
    }
  }

  /**
   * Force deletes even resources that are out of sync with the disk. A failure is logged and never
   * thrown.
   */
  public static void forceDeleteQuietly(IResource resource)
  {
    if (resource == null)
    {
      return;
    }
    try
    {
      resource.delete(true, null);
    }
    catch (CoreException ex)
    {
      LOGGER.error("Could not force delete resource '" + resource.getFullPath() + "'", ex);
    }
  }
}
