package ch.veltavan.eclipse.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Checker for information about resource being modifiable or not.
 */
public interface IModifiableChecker
{
  /**
   * Checks if a {@link IFile} is modifiable in the current state.
   * @param checkedFile the file to check
   * @param source the source of the check. May be 'null' if not necessary 
   * @return <code>true</code> if the file is modifiable,<br>
   * <code>false</code> if the file is not modifiable: e.g. the file was checked in.
   */
  boolean canModify(IFile checkedFile, Object source) throws CoreException;

}
