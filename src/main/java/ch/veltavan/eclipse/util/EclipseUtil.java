/*
 * Builds Eclipse error statuses and CoreExceptions with this package's name as plugin id and error
 * code 0. It also recovers a typed exception tunneled as a CoreException cause, and substitutes a
 * NullProgressMonitor for a missing monitor. createCoreException delegates to the
 * createErrorStatus overloads, and the single-argument form derives the message from the
 * throwable.
 */
package ch.veltavan.eclipse.util;

import ch.veltavan.log.Logger;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class EclipseUtil
{
  public static final Logger LOGGER = Logger.getPackageLogger(EclipseUtil.class);

  public static CoreException createCoreException(Throwable th)
  {
    return new CoreException(createErrorStatus(th));
  }

  public static CoreException createCoreException(String message, Throwable th)
  {
    return new CoreException(createErrorStatus(message, th));
  }

  /**
   * Purify invocation - there have been some invocation-target-exceptions that have lost their information on the way
   * through to the client. (however, they may have been overwritten)
   */
  public static IStatus createErrorStatus(Throwable th)
  {
    // Unwraps nested InvocationTargetExceptions until one without a target remains.
    while ((th instanceof InvocationTargetException)
            && (((InvocationTargetException) th).getTargetException() != null))
    {
      th = ((InvocationTargetException) th).getTargetException();
    }

    String message = th.getLocalizedMessage();
    // The message falls back from the localized message to the plain message and then to the
    // simple class name. For example, a wrapped IllegalStateException with no message yields
    // "IllegalStateException".
    if (message == null)
    {
      message = th.getMessage();
    }
    if (message == null)
    {
      message = th.getClass().getSimpleName();
    }

    return createErrorStatus(message, th);
  }

  /**
   * Error-Status with this package as plugin-name and error-code 0
   */
  public static IStatus createErrorStatus(String message, Throwable th)
  {
    // The plugin id is the package name "ch.veltavan.eclipse.util".
    String pluginName = EclipseUtil.class.getPackage().getName();
    int errorCode = 0;
    return new Status(IStatus.ERROR, pluginName, errorCode, message, th);
  }

  @SuppressWarnings("unchecked")
  public static <T extends Exception> T getTunneledOrGivenException(CoreException coreException, T exception)
  {
    // The cause is returned only if its class is the given exception's runtime class or a subclass
    // of it. For example, with an IOException given, a FileNotFoundException cause is returned,
    // while a RuntimeException cause leaves the given exception as the result.
    if (coreException.getCause() != null
            && exception.getClass().isAssignableFrom(coreException.getCause().getClass()))
    {
      return (T)coreException.getCause();
    }
    return exception;
  }
  
  public static IProgressMonitor ensureProgressMonitor(IProgressMonitor monitor)
  {
    if (monitor != null)
    {
      return monitor;
    }
    return new NullProgressMonitor();
  }
}
