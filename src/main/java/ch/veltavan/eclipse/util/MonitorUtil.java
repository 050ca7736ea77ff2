/*
 * Helpers around Eclipse progress monitors. begin turns any monitor into a SubMonitor for a given
 * amount of work, and newSub and newQuietSub split off a child monitor for a share of that work,
 * choosing SubMonitor children or SubProgressMonitor wrappers by the parent's type. checkCanceled
 * and ensureDone accept a null monitor and then do nothing.
 */
package ch.veltavan.eclipse.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class MonitorUtil
{
  public static SubMonitor begin(IProgressMonitor monitor, String taskName, int work)
  {
    SubMonitor subMonitor = SubMonitor.convert(monitor, taskName, work);
    // On a nested monitor the task name is also shown as the subtask label. On a top-level monitor
    // the subtask label is cleared instead, so the name appears only once, as the task.
    if (monitor instanceof SubProgressMonitor || monitor instanceof SubMonitor)
    {
      subMonitor.subTask(taskName);
    }
    else
    {
      subMonitor.subTask("");
    }
    return subMonitor;
  }
  
  public static IProgressMonitor newSub(IProgressMonitor monitor, int work)
  {
    return newSub(monitor, work, false);
  }
  
  public static SubMonitor newSub(SubMonitor progress, int work)
  {
    return newSub(progress, work, false);
  }

  public static IProgressMonitor newQuietSub(IProgressMonitor monitor, int work)
  {
    return newSub(monitor, work, true);
  }

  public static SubMonitor newQuietSub(SubMonitor progress, int work)
  {
    return newSub(progress, work, true);
  }
  
  /**
   * Null yields a fresh NullProgressMonitor. A NullProgressMonitor is returned itself, since it
   * tracks no work. A SubMonitor gets a SubMonitor child. Any other monitor is wrapped, and quiet
   * suppresses the wrapper's subtask label.
   */
  private static IProgressMonitor newSub(IProgressMonitor monitor, int work, boolean quiet)
  {
    if (monitor == null)
    {
      return new NullProgressMonitor();
    }
    if (monitor instanceof NullProgressMonitor)
    {
      return monitor;
    }
    if (monitor instanceof SubMonitor)
    {
      return newSub((SubMonitor)monitor, work, quiet);
    }
    return new SubProgressMonitor(monitor, work, quiet ? SubProgressMonitor.SUPPRESS_SUBTASK_LABEL : 0);
  }

  private static SubMonitor newSub(SubMonitor progress, int work, boolean quiet)
  {
    if (progress == null)
    {
      // Without a parent, a SubMonitor sized to exactly work is created, so the child consumes all
      // of it.
      progress = SubMonitor.convert(null, work);
    }
    if (quiet)
    {
      // A quiet child shows neither its own task name nor its subtask labels.
      return progress.newChild(work, SubMonitor.SUPPRESS_SUBTASK | SubMonitor.SUPPRESS_BEGINTASK);
    }
    return progress.newChild(work);
  }

  public static void checkCanceled(IProgressMonitor monitor)
  {
    if (monitor != null && monitor.isCanceled())
    {
      throw new OperationCanceledException();
    }
  }
  
  public static void ensureDone(IProgressMonitor monitor)
  {
    if (monitor != null)
    {
      monitor.done();
    }
  }

}
