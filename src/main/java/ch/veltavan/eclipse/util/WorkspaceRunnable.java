/*
 * Runs resource changes as one workspace operation. Subclasses put their work in run, and execute
 * hands run to the workspace's run method wrapped in an IWorkspaceRunnable, using the monitor
 * given at construction. exec adapts a plain Runnable the same way.
 */
package ch.veltavan.eclipse.util;

import java.io.IOException;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wraps operations which instantly change Eclipse resources,
 * by forwarding all the operations within its #run() to the
 * Eclipse WorkspaceRunnable. It uses the ResourcesPlugin.getWorkspace().run
 * function to perform its work.
 */
public abstract class WorkspaceRunnable
{
  private final IProgressMonitor progressMonitor;

  public WorkspaceRunnable()
  {
    this(null);
  }

  public WorkspaceRunnable(IProgressMonitor progressMonitor)
  {
    this.progressMonitor = EclipseUtil.ensureProgressMonitor(progressMonitor);
  }
  
  public static void exec(Runnable runnable)
  {
    try
    {
      WorkspaceRunnable wkr = new WorkspaceRunnable()
        {
          @Override
          public void run(IProgressMonitor monitor) throws IOException
          {
            runnable.run();
          }
        };
      wkr.execute();
    }
    catch (CoreException ex)
    {
      // Wrapping in an unchecked exception lets exec be called without a throws clause.
      throw new RuntimeException(ex);
    }
  }
  
  public abstract void run(IProgressMonitor progress) throws Exception;
  
  public final void execute() throws CoreException
  {
    IWorkspaceRunnable wkRunner = (progress) -> 
    {
      progress = EclipseUtil.ensureProgressMonitor(progress);
      try
      {
        run(progress);
      }
      catch (Throwable t)
      {
        // A CoreException is rethrown unchanged so its status is kept. Every other throwable,
        // including runtime exceptions and errors, is converted into a CoreException, because the
        // workspace runnable may only throw that type.
        if (t instanceof CoreException)
        {
          throw (CoreException)t;
        }
        throw EclipseUtil.createCoreException(t);
      }
    };
    ResourcesPlugin.getWorkspace().run(wkRunner, progressMonitor);
  }
}
