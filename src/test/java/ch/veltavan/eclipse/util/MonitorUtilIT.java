/*
 * Checks MonitorUtil's helpers for progress monitors. begin starts a task on a top-level monitor.
 * Sub-monitors pass both their work and their subtask names up to the parent, while quiet
 * sub-monitors pass up only the work. The cancel and done helpers accept null. A Recorder sits at
 * the top and keeps the last task, the last subtask, the total and the sum of work, so each
 * assertion reads them directly.
 */
package ch.veltavan.eclipse.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.core.runtime.SubMonitor;
import org.junit.jupiter.api.Test;

public class MonitorUtilIT
{
  /** A top-level monitor that records what it is told. */
  private static class Recorder extends ProgressMonitorWrapper
  {
    private String task;
    private String subTask;
    private double total;
    private double worked;
    private boolean done;

    Recorder()
    {
      super(new NullProgressMonitor());
    }

    @Override
    public void beginTask(String name, int totalWork)
    {
      task = name;
      total = totalWork;
    }

    @Override
    public void subTask(String name)
    {
      subTask = name;
    }

    @Override
    public void internalWorked(double work)
    {
      // Work is summed as a double because a SubMonitor can report fractional amounts through
      // internalWorked.
      worked += work;
    }

    @Override
    public void worked(int work)
    {
      // Sending integer work through internalWorked keeps a single sum for both kinds of report.
      internalWorked(work);
    }

    @Override
    public void done()
    {
      done = true;
    }
  }

  @Test
  public void subMonitorsReportWorkToTheirParent()
  {
    Recorder parent = new Recorder();
    SubMonitor progress = MonitorUtil.begin(parent, "Task", 10);
    assertEquals("Task", parent.task);
    // begin also passes an empty subtask name to the parent, so the field holds "" rather than
    // null.
    assertEquals("", parent.subTask);
    MonitorUtil.begin(MonitorUtil.newSub(progress, 4), "Nested", 1).done();
    assertEquals("Nested", parent.subTask);
    // The child covers 4 of the 10 ticks; once it is done, the parent's worked divided by total is
    // 4 / 10 = 0.4, whatever scale SubMonitor uses for its own total.
    assertEquals(0.4, parent.worked / parent.total, 0.001);
    SubMonitor quiet = MonitorUtil.newQuietSub(progress, 6);
    quiet.subTask("hidden");
    quiet.done();
    // The quiet sub-monitor's subtask name never reaches the parent, but its 6 ticks do: (4 + 6) /
    // 10 = 1.0.
    assertEquals("Nested", parent.subTask);
    assertEquals(1.0, parent.worked / parent.total, 0.001);

    Recorder plain = new Recorder();
    plain.beginTask("Plain", 10);
    // The cast selects the IProgressMonitor overload instead of the SubMonitor one.
    IProgressMonitor sub = MonitorUtil.newSub((IProgressMonitor)plain, 4);
    sub.beginTask("", 2);
    sub.subTask("shown");
    sub.worked(2);
    IProgressMonitor quietPlain = MonitorUtil.newQuietSub((IProgressMonitor)plain, 6);
    quietPlain.beginTask("", 1);
    quietPlain.subTask("hidden");
    quietPlain.done();
    assertEquals("shown", plain.subTask);
    // In raw units: the first sub owns 4 of the 10 and finishes its 2 of 2, giving 4; the quiet
    // sub owns 6 and is done, giving 6; 4 + 6 = 10.
    assertEquals(10, plain.worked, 0.001);
    NullProgressMonitor nothing = new NullProgressMonitor();
    // A NullProgressMonitor is returned unchanged, and a null monitor is replaced by a new
    // NullProgressMonitor.
    assertSame(nothing, MonitorUtil.newSub(nothing, 1));
    assertTrue(MonitorUtil.newSub((IProgressMonitor)null, 1) instanceof NullProgressMonitor);
  }

  @Test
  public void canceledMonitorThrowsAndDoneIsEnsured()
  {
    Recorder monitor = new Recorder();
    // Neither a monitor that is not canceled nor null makes checkCanceled throw.
    MonitorUtil.checkCanceled(monitor);
    MonitorUtil.checkCanceled(null);
    monitor.setCanceled(true);
    assertThrows(OperationCanceledException.class, () -> MonitorUtil.checkCanceled(monitor));
    // ensureDone calls done on the monitor, and it also accepts null without failing.
    MonitorUtil.ensureDone(monitor);
    MonitorUtil.ensureDone(null);
    assertTrue(monitor.done);
  }
}
