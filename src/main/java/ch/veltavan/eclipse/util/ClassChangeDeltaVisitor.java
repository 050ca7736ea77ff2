/*
 * Detects, while a workspace resource delta is walked, whether the compiled class file for one
 * fully qualified class name changed. The constructor turns the dotted name into a relative path
 * ending in ".class". visit first matches a changed file's trailing path segments against that
 * path, then checks that the file sits directly under one of its Java project's output folders.
 * The flag is never reset, so a match stays recorded.
 */
package ch.veltavan.eclipse.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Change visitor that looks, whether a given class file was modified
 */
public class ClassChangeDeltaVisitor implements IResourceDeltaVisitor 
{
  /**
   * Relative path of the class file, e.g. "com.acme.Foo" becomes com/acme/Foo.class with three
   * segments.
   */
  private IPath suffixClassPath;
  private boolean hasClassChanged = false;
  
  /**
   * Creates a new instance of the <code>ClassChangeDeltaVisitor</code>.
   *
   * @param className The class to check
   */
  public ClassChangeDeltaVisitor(String className)
  {
    suffixClassPath = new Path(className.replace('.', '/') + ".class");
  }

  /**
   * Has the class, the visitor was created for, changed?
   *
   * @return <code>true</code> the class has changed
   */
  public boolean hasClassChanged()
  {
    return hasClassChanged;
  }
  
  public boolean visit(IResourceDelta delta) throws CoreException {

    if (delta.getResource().getType() == IResource.FILE) {
      IFile file = (IFile)delta.getResource();
      
      IPath classFilePath = file.getFullPath();
      
      if (hasSuffixClassPath(classFilePath))
      {
        if (hasAnOutputFolderAsPrefixPath(classFilePath, file))
        {
          hasClassChanged = true;
        }
      }      
    }
    
    // Returning false once a match is recorded stops the delta walk from descending into this
    // resource's children.
    return !hasClassChanged;
  }

  private boolean hasAnOutputFolderAsPrefixPath(IPath classFilePath, IFile file) throws CoreException
  {
    IFolder[] outputFolders = getOutputFolders(file.getProject());
    
    for (IFolder outputLocation : outputFolders)
    {
      IPath outputPath = outputLocation.getFullPath();
      // The class path must follow the output folder with nothing in between: /proj/bin (2
      // segments) plus com/acme/Foo.class (3) gives 5, so /proj/bin/x/com/acme/Foo.class (6) is
      // rejected even though its suffix matches.
      if (outputPath.segmentCount() + suffixClassPath.segmentCount() == classFilePath.segmentCount())
      {
        if (outputPath.isPrefixOf(classFilePath))
        {
          return true;
        }
      }
    }
    
    return false;
  }
  
  private IFolder[] getOutputFolders(IProject project) throws JavaModelException
  {
    List<IFolder> outputFolders = new ArrayList<IFolder>();
    
    IJavaProject javaProject = JavaCore.create(project);
    if (javaProject == null || !javaProject.exists())
    {
      // The project is not a java project
      return new IFolder[0];
    }
    
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    // The project's default output folder comes first; source entries with their own output
    // location can add more.
    outputFolders.add(root.getFolder(javaProject.getOutputLocation()));
    
    IClasspathEntry classpathEntries[] = javaProject.getRawClasspath();
    for (IClasspathEntry entry : classpathEntries)
    {
      // Source entries without their own output location compile into the default folder, which is
      // already listed.
      if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE && entry.getOutputLocation() != null)
      {
        IFolder outputFolder = root.getFolder(entry.getOutputLocation());
        if (!outputFolders.contains(outputFolder))
        {
          // different source folders can have the same output location. We only add the output location once.
          outputFolders.add(outputFolder);
        }
      }
    }
    
    return outputFolders.toArray(new IFolder[outputFolders.size()]);
  }
  
  private boolean hasSuffixClassPath(IPath classFilePath)
  {
    // The full path must have strictly more segments than the suffix, because it also starts with
    // at least the project segment.
    if (classFilePath.segmentCount() <= suffixClassPath.segmentCount())
    {
      return false;
    }
    
    for (int pos=0;pos<suffixClassPath.segmentCount() ;pos++ )
    {
      // Segments are compared from the last one backwards, using case-sensitive string equality.
      if (!classFilePath.segment(classFilePath.segmentCount()-1-pos).equals(suffixClassPath.segment(suffixClassPath.segmentCount()-1-pos)))
      {
        return false;
      }
    }
    
    return true;
  }

}
