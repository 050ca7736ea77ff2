package ch.veltavan.eclipse.util;

import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Looks up names that already exist in a project or the workspace, matching exactly first and then
 * ignoring case. All lookups return a Message whose status tells which kind of match was found.
 */
public class JavaResourceHelper
{
  private final static Logger LOGGER = Logger.getPackageLogger(JavaResourceHelper.class);

  public static enum Status
  {
    NONEXISTING,
    EXISTING,
    EXISTING_IGNORECASE
  }
  
  public static class Message
  {
    private final String message;
    private final Status status;

    public Message(String message, Status status)
    {
      this.message = message;
      this.status = status;
    }

    @Override
    public String toString()
    {
      return status+": "+message;
    }

    public String getMessage()
    {
      return message;
    }

    public Status getStatus()
    {
      return status;
    }
  }

  /**
   * One shared instance with an empty message is returned for every miss.
   */
  public final static Message MESSAGE_NONEXISTING=new Message("",Status.NONEXISTING);

  /**
   * Checks if package <code>fullQualifiedpackageName</code> exists in the project <code>project</code>.
   * <p>
   * <pre>
   * possible return values:<br>
   * "EXISTING" + the original string fullQualifiedpackageName
   * "EXISTING_IGNORECASE" + the string of the existing package name
   * "NONEXISTING" + ""
   * </pre>
   * @param project The <code>IProject</code> in which the package name is validated.
   * @param fullQualifiedpackageName The full qualified package name
   * @return the result message
   * @see Status
   */
  public static Message testPackageName(IProject project, String fullQualifiedpackageName)
  {
    return testPackageNameInternal(project, fullQualifiedpackageName);
  }

  /**
   * Checks if class <code>className</code> exists in package <code>fullQualifiedpackageName</code>
   * of the project <code>project</code>.
   * <p>
   * <pre>
   * possible return values:<br>
   * "EXISTING" + the name of the existing class
   * "EXISTING_IGNORECASE" + the name of the existing class
   * "NONEXISTING" + ""
   * </pre>
   * @param project The <code>IProject</code> in which the class name is validated.
   * @param fullQualifiedpackageName The full qualified package name
   * @param className the name of the class
   * @return the result message
   * @see Status
   */
  public static Message testClassName(IProject project, String fullQualifiedpackageName, String className)
  {
    return testClassNameInternal(project, fullQualifiedpackageName, className);
  }

  private static Message testClassNameInternal(IProject project, String fullQualifiedpackageName, String className)
  {
    Message ignoreCaseMatch = MESSAGE_NONEXISTING;
    try
    {
      IJavaProject jproject = JavaCore.create(project);
      IPackageFragmentRoot[] fragmentRoots = jproject.getPackageFragmentRoots();
      for (IPackageFragmentRoot fragmentRoot : fragmentRoots)
      {
        // Only source folders are scanned, so packages and classes inside libraries never count as
        // existing.
        if (fragmentRoot.getKind() == IPackageFragmentRoot.K_SOURCE)
        {
          for (IJavaElement packageFragment : fragmentRoot.getChildren())
          {
            IPackageFragment frag = (IPackageFragment) packageFragment;
            String name = frag.getElementName();
            // Unlike the package check, only a package with exactly the same name is searched for
            // classes.
            if (name.equals(fullQualifiedpackageName))
            {
              for (IJavaElement element: frag.getChildren())
              {
                ICompilationUnit cUnit = (ICompilationUnit)element;
                String existingClassName = cUnit.getElementName();
                // Cuts the compilation unit name at its first dot, so "Order.java" becomes
                // "Order".
                existingClassName = existingClassName.substring(0,existingClassName.indexOf('.'));
                // An exact match returns at once. The first case-only match is kept and only
                // returned when no unit of the package matches exactly.
                if (className.equals(existingClassName))
                {
                  return new Message(existingClassName, Status.EXISTING);
                }
                if (ignoreCaseMatch == MESSAGE_NONEXISTING && className.equalsIgnoreCase(existingClassName))
                {
                  ignoreCaseMatch = new Message(existingClassName, Status.EXISTING_IGNORECASE);
                }
              }
            }
          }
        }
      }
    }
    catch (JavaModelException ex)
    {
      LOGGER.error("Could not scan java project",ex); 
    }
    return ignoreCaseMatch;
  }

  private static Message testPackageNameInternal(IProject project, String fullQualifiedpackageNameToTest)
  {
    Message ignoreCaseMatch = MESSAGE_NONEXISTING;
    try
    {
      IJavaProject jproject = JavaCore.create(project);
      IPackageFragmentRoot[] fragmentRoots = jproject.getPackageFragmentRoots();
      for (IPackageFragmentRoot fragmentRoot : fragmentRoots)
      {
        if (fragmentRoot.getKind() == IPackageFragmentRoot.K_SOURCE)
        {
          for (IJavaElement packageFragment : fragmentRoot.getChildren())
          {
            IPackageFragment frag = (IPackageFragment) packageFragment;
            String name = frag.getElementName();
            if (name.equals(fullQualifiedpackageNameToTest))
            {
              return new Message(fullQualifiedpackageNameToTest, Status.EXISTING);
            }
            // Compares the existing name against the tested name and each of its parent packages.
            // For example, testing "a.b.c" against an existing "A.B" compares "a.b.c", then "a.b",
            // and the last matches ignoring case, so "A.B" is returned as EXISTING_IGNORECASE.
            String testPackageName = fullQualifiedpackageNameToTest;
            do
            {
              // An exact match on a parent means this package agrees in case, so the scan moves on
              // to the next package.
              if (name.equals(testPackageName))
              {
                break;
              }
              // The first case-only match is kept; an exact match in a later package still wins.
              if (name.equalsIgnoreCase(testPackageName))
              {
                if (ignoreCaseMatch == MESSAGE_NONEXISTING)
                {
                  ignoreCaseMatch = new Message(name, Status.EXISTING_IGNORECASE);
                }
                break;
              }
              // Stops once no dot is left beyond the first character, so the single top segment is
              // the last one compared.
              if (testPackageName.lastIndexOf('.')>0)
              {
                testPackageName = testPackageName.substring(0,testPackageName.lastIndexOf('.'));
              }
              else
              {
                break;
              }
            }
            while (true);
          }
        }
      }
    }
    catch (JavaModelException ex)
    {
      LOGGER.error("Could not scan java project",ex); 
    }
    return ignoreCaseMatch;
  }

  /**
   * Checks all workspace projects, including closed ones. A project matching exactly decides the
   * result; otherwise the first one matching ignoring case does.
   */
  public static Message testProjectName(String newProjectName)
  {
    Message ignoreCaseMatch = MESSAGE_NONEXISTING;
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
    {
      String projectName = project.getName();
      if (projectName.equals(newProjectName)) 
        return new Message(projectName, Status.EXISTING);
      if (ignoreCaseMatch == MESSAGE_NONEXISTING && projectName.equalsIgnoreCase(newProjectName))
        ignoreCaseMatch = new Message(projectName, Status.EXISTING_IGNORECASE);
    }
    return ignoreCaseMatch;
  }  
}
