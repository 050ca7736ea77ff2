/*
 * Decides whether a workspace file may be written. validateEdit lets the team provider check the
 * file out. If it refuses, the method returns false and logs only at debug level. If the file is
 * still read-only afterwards, that counts as a lock failure and raises a CoreException with ERROR
 * severity.
 */
package ch.veltavan.eclipse.util;

import ch.veltavan.log.Logger;

import jakarta.inject.Singleton;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

@Singleton
public class SilentModifiableChecker implements IModifiableChecker
{
  private static final Logger LOGGER = Logger.getPackageLogger(SilentModifiableChecker.class);

  @Override
  public boolean canModify(IFile file, Object modificationReqToken) throws CoreException
  {
    IStatus status = ResourcesPlugin.getWorkspace().validateEdit(new IFile[] { file }, modificationReqToken);
    if (!status.isOK())
    { 
      LOGGER.debug("Teamwork check out was cancelled (modification req. is going to be failed).");
      return false;
    }
    if (file.isReadOnly())
    {
      String message = "Could not get the lock for " +file.getFullPath().toString();
      LOGGER.debug(message);
      throw new CoreException(new Status(IStatus.ERROR, "ch.veltavan.ivy.persistence", 0, message, null));
    }
    return true;
  }
}
