/*
 * Creates projects, Java projects and files in the workspace of the running test platform. project
 * turns auto-building off and removes any project of the same name first, so every test starts
 * from an empty project and no builder runs between its steps. javaProject and file build on
 * project.
 */
package ch.veltavan.eclipse.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Fresh projects in the test runtime's workspace, with auto-build off.
 */
public final class WorkspaceFixture
{
  public static IProject project(String name) throws CoreException
  {
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    IWorkspaceDescription description = workspace.getDescription();
    // The workspace description is a copy, so the change takes effect only when it is set back.
    description.setAutoBuilding(false);
    workspace.setDescription(description);
    IProject project = workspace.getRoot().getProject(name);
    if (project.exists())
    {
      // The first true deletes the content on disk as well; the second forces the delete even when
      // the workspace is out of sync with the disk.
      project.delete(true, true, null);
    }
    project.create(null);
    project.open(null);
    return project;
  }

  /** A Java project with the source folder src, the output folder bin and the running JDK. */
  public static IJavaProject javaProject(String name) throws CoreException
  {
    IProject project = project(name);
    IProjectDescription description = project.getDescription();
    // Setting the nature list replaces every nature the new project had, leaving only the Java
    // nature.
    description.setNatureIds(new String[] { JavaCore.NATURE_ID });
    project.setDescription(description, null);
    // The src folder is created before the raw classpath names it as a source entry.
    project.getFolder("src").create(true, true, null);
    IJavaProject javaProject = JavaCore.create(project);
    // The JDK enters the classpath as a library entry pointing at jrt-fs.jar of the Java
    // installation the tests run on.
    IClasspathEntry jdk = JavaCore.newLibraryEntry(new Path(System.getProperty("java.home") + "/lib/jrt-fs.jar"), null, null);
    javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src")), jdk },
            project.getFullPath().append("bin"), null);
    return javaProject;
  }

  public static IFile file(IProject project, String path, String content) throws CoreException
  {
    IFile file = project.getFile(path);
    // Parents are created first because IFile.create fails when the containing folder is missing.
    // The content is encoded as UTF-8.
    EclipseResourceUtil.createParents(file, true, true);
    file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
    return file;
  }
}
