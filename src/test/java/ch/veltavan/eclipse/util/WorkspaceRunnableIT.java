/*
 * Checks WorkspaceRunnable, which runs a block of workspace changes as one operation, together
 * with EclipseUtil's helpers that turn exceptions into CoreException and error statuses. The first
 * test counts POST_CHANGE events to show that the changes inside one runnable are reported
 * together. The other tests show how a checked exception, a runtime exception and nested
 * InvocationTargetExceptions come out.
 */
package ch.veltavan.eclipse.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

public class WorkspaceRunnableIT
{
  @Test
  public void changesRunAsOneOperation() throws Exception
  {
    IProject project = WorkspaceFixture.project("runnable");
    AtomicInteger events = new AtomicInteger();
    // The lambda can only change an effectively final holder, so the counter is an AtomicInteger.
    IResourceChangeListener listener = event -> events.incrementAndGet();
    // The listener is added after the fixture has created the project, so that creation is not
    // counted.
    ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
    try
    {
      new WorkspaceRunnable()
      {
        @Override
        public void run(IProgressMonitor progress) throws Exception
        {
          WorkspaceFixture.file(project, "one.txt", "1");
          WorkspaceFixture.file(project, "two.txt", "2");
        }
      }.execute();
      // Two files created inside one execute produce a single POST_CHANGE event, not two.
      assertEquals(1, events.get());
      WorkspaceRunnable.exec(() -> EclipseResourceUtil.forceDeleteQuietly(project.getFile("one.txt")));
      // The delete run through exec adds exactly one more event.
      assertEquals(2, events.get());
    }
    finally
    {
      // Removing the listener in finally keeps it from outliving this test when an assertion
      // fails.
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
    }
    assertFalse(project.getFile("one.txt").exists());
  }

  @Test
  public void otherExceptionsComeBackAsCoreException()
  {
    IOException failure = new IOException("disk full");
    CoreException ex = assertThrows(CoreException.class, () -> new WorkspaceRunnable()
    {
      @Override
      public void run(IProgressMonitor progress) throws Exception
      {
        throw failure;
      }
    }.execute());
    // The status message is the IOException's own message, and the status keeps that exception
    // object as well.
    assertEquals("disk full", ex.getStatus().getMessage());
    assertSame(failure, ex.getStatus().getException());
    // The lambda form exec reports the failure unchecked, as a RuntimeException whose cause is the
    // CoreException.
    RuntimeException wrapped = assertThrows(RuntimeException.class, () -> WorkspaceRunnable.exec(() -> {
      throw new IllegalStateException();
    }));
    assertTrue(wrapped.getCause() instanceof CoreException);
  }

  @Test
  public void errorStatusCarriesRealMessageAndCause()
  {
    IllegalStateException cause = new IllegalStateException("real");
    // Both InvocationTargetException layers are peeled off, so the inner cause supplies both the
    // message and the exception of the status.
    IStatus status = EclipseUtil.createCoreException(new InvocationTargetException(new InvocationTargetException(cause)))
            .getStatus();
    assertEquals(IStatus.ERROR, status.getSeverity());
    assertEquals("ch.veltavan.eclipse.util", status.getPlugin());
    assertEquals("real", status.getMessage());
    assertSame(cause, status.getException());
    // Without a message, the exception's simple class name becomes the status message.
    assertEquals("NullPointerException", EclipseUtil.createErrorStatus(new NullPointerException()).getMessage());
    assertEquals("given", EclipseUtil.createCoreException("given", cause).getMessage());
    CoreException tunnel = EclipseUtil.createCoreException(new IOException("x"));
    // With a plain Exception as the second argument, the tunneled cause of the CoreException comes
    // back; with an IllegalStateException, the given one does.
    assertSame(tunnel.getCause(), EclipseUtil.getTunneledOrGivenException(tunnel, new Exception()));
    IllegalStateException given = new IllegalStateException();
    assertSame(given, EclipseUtil.getTunneledOrGivenException(tunnel, given));
    // A null monitor is replaced by a non-null one.
    assertTrue(EclipseUtil.ensureProgressMonitor(null) != null);
  }
}
