/*
 * Checks which workspace changes a ClassChangeDeltaVisitor for the class a.b.C reports. The
 * changed helper registers a post-change listener that feeds each delta to a fresh visitor, runs
 * one change, removes the listener, rethrows any failure from the visit and returns the visitor's
 * answer. The test adds a second source entry with its own output folder and expects a report only
 * for C.class at its package path below an output folder of a Java project.
 */
package ch.veltavan.eclipse.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.jupiter.api.Test;

public class ClassChangeDeltaVisitorIT
{
  private static boolean changed(ICoreRunnable change) throws CoreException
  {
    ClassChangeDeltaVisitor visitor = new ClassChangeDeltaVisitor("a.b.C");
    // The listener lambda cannot throw CoreException, so this one-element array carries a failure
    // out to be rethrown once the change is done.
    CoreException[] failure = new CoreException[1];
    IResourceChangeListener listener = event -> {
      try
      {
        event.getDelta().accept(visitor);
      }
      catch (CoreException ex)
      {
        failure[0] = ex;
      }
    };
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    workspace.addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
    try
    {
      // The change runs without a progress monitor.
      change.run(null);
    }
    finally
    {
      // Removing the listener in finally keeps it from seeing later changes even if the change
      // itself fails.
      workspace.removeResourceChangeListener(listener);
    }
    if (failure[0] != null)
    {
      throw failure[0];
    }
    return visitor.hasClassChanged();
  }

  @Test
  public void classFileInAnOutputFolder() throws Exception
  {
    IJavaProject javaProject = WorkspaceFixture.javaProject("classes");
    IProject project = javaProject.getProject();
    IPath out2 = project.getFullPath().append("out2");
    // Adds source folder src2 with out2 as its own output location, so out2 becomes a second
    // output folder next to bin.
    javaProject.setRawClasspath(ArrayUtils.add(javaProject.getRawClasspath(),
            JavaCore.newSourceEntry(project.getFullPath().append("src2"), new IPath[0], out2)), null);
    assertTrue(changed(monitor -> WorkspaceFixture.file(project, "bin/a/b/C.class", "")));
    assertTrue(changed(monitor -> WorkspaceFixture.file(project, "out2/a/b/C.class", "")));
    // Expected misses: an extra segment before the package path, a source folder, another class
    // name, and below a project that was not set up as a Java project.
    assertFalse(changed(monitor -> WorkspaceFixture.file(project, "bin/x/a/b/C.class", "")));
    assertFalse(changed(monitor -> WorkspaceFixture.file(project, "src/a/b/C.class", "")));
    assertFalse(changed(monitor -> WorkspaceFixture.file(project, "bin/a/b/D.class", "")));
    IProject plain = WorkspaceFixture.project("plain");
    assertFalse(changed(monitor -> WorkspaceFixture.file(plain, "bin/a/b/C.class", "")));
  }
}
