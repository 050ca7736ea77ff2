/*
 * Lists JavaScript names from zip archives in the ch.veltavan.base bundle and from a project's
 * webContent/scripts/validation folder. It also copies the built-in scripts into a project.
 * Validation scripts are copied one by one: each built-in name that has no file of the same name
 * in the project folder is extracted. The jQuery and datepicker archives are extracted whole, and
 * only when their project folder does not exist yet. The datepicker set always ensures the jQuery
 * set first. Bundle lookup failures are logged and surface as IOException, and resource failures
 * as CoreException.
 */
package ch.veltavan.eclipse.util.script;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Some utility methods to list all JavaScripts, available for html fragments
 * (e.g. validation.js).
 */
public class HtmlScriptUtil
{

  private static final Logger LOGGER = Logger.getPackageLogger(HtmlScriptUtil.class);

  /**
   * Bundle that holds all three built-in archives; the locations below are relative to it.
   */
  private static final String JS_SCRIPTS_BUNDLE = "ch.veltavan.base";

  private static final String BUILT_IN_JS_SCRIPTS_LOCATION = "scripts/validationJavaScripts.zip";
  
  private static final String BUILT_IN_JS_JQUERY_LOCATION = "scripts/jqueryJavaScripts.zip";

  private static final String BUILT_IN_JS_DATEPICKER_LOCATION = "scripts/datepickerJavaScripts.zip";

  /**
   * Project root relative location of js scripts. 
   */
  static final String PROJECT_JS_VALIDATION_LOCATION = "webContent/scripts/validation";

  /**
   * Project root relative location of js scripts. 
   */
  static final String PROJECT_JS_JQUERY_LOCATION = "webContent/scripts/jquery";

  /**
   * Project root relative location of js scripts. 
   */
  static final String PROJECT_JS_DATEPICKER_LOCATION = "webContent/scripts/datepicker";


  /**
   * List all scripts available within the zipped bundle of build-in (!) JavaScripts.
   * 
   * @return names of the included JavaScripts
   * @throws IOException 
   */
  public static List<String> getBuiltinValidationScriptNames() throws IOException
  {
    Path zipFile = getBuiltinValidationScriptPackage();
    // The bundle path is converted to a java.io.File so that the archive can be read from the file
    // system.
    return EclipseResourceUtil.listZipFile(new File(zipFile.toOSString()));
  }

  private static Path getBuiltinValidationScriptPackage() throws IOException
  {
    try
    {
      return EclipseResourceUtil.findFileInPlugin(JS_SCRIPTS_BUNDLE, BUILT_IN_JS_SCRIPTS_LOCATION);
    }
    catch (MalformedURLException ex)
    {
      // The MalformedURLException is only logged, and the new IOException carries no cause, so the
      // original error appears only in the log.
      LOGGER.error("Could not access validation JavaScripts from Bundle!", ex);
      throw new IOException("Could not read built-in JavaScript files.");
    }
  }

  /**
   * List all scripts available within the project.
   * 
   * @return names of the available JavaScripts
   * @throws CoreException 
   */
  public static List<String> getProjectValidationScriptNames(IProject currProject) throws CoreException
  {
    assert currProject != null : "Parameter must not be null!";

    List<IFile> validationScripts = getProjectValidationScripts(currProject);

    List<String> allScripts = new LinkedList<String>();

    for (IFile scriptFile : validationScripts)
    {
      allScripts.add(scriptFile.getName());
    }

    return allScripts;
  }

  /**
   * Access the files with scripts in the project.
   * 
   * @return possible empty list
   * @throws CoreException 
   */
  public static List<IFile> getProjectValidationScripts(IProject currProject) throws CoreException
  {
    assert currProject != null : "Parameter must not be null!";

    // ensureAndGetFolder calls EclipseResourceUtil.ensureFolderExistence before members() is read.
    // members(false) leaves out phantom resources and returns only direct children, which are then
    // filtered with the regex .*\.js.
    IFolder scriptFolder = ensureAndGetFolder(currProject, PROJECT_JS_VALIDATION_LOCATION);
    return EclipseResourceUtil.filterFiles(".*\\.js", scriptFolder.members(false));
  }

  private static IFolder ensureAndGetFolder(IProject currProject, String folderLocation) throws CoreException
  {
    assert currProject != null : "Parameter must not be null!";

    IFolder scriptDirCandidate = currProject.getFolder(folderLocation);
    EclipseResourceUtil.ensureFolderExistence(scriptDirCandidate);
    return scriptDirCandidate;
  }

  /**
   * Gets names of all available validation JavaScripts, either available from project,
   * or from bundle of build-in JavaScripts.
   * 
   * @throws IOException 
   * @throws CoreException 
   */
  public static String[] getAllValidationScriptNames(IProject currProject) throws IOException, CoreException
  {
    // The set merges the two lists, so a script present both built in and in the project appears
    // once. The order of the returned array is not defined.
    Set<String> allSc = new HashSet<String>();

    List<String> builtinValidationScriptNames = HtmlScriptUtil.getBuiltinValidationScriptNames();
    allSc.addAll(builtinValidationScriptNames);

    List<String> projectValidationScriptNames = HtmlScriptUtil.getProjectValidationScriptNames(currProject);
    allSc.addAll(projectValidationScriptNames);
    return allSc.toArray(new String[allSc.size()]);
  }

  /**
   * Extracts all the built-in scripts of validation module, that is not yet
   * available in the project.
   *
   */
  public static void ensureProjectScriptsAvailablity(IProject project) throws CoreException
  {
    // The project names are read before the built-in list. If the built-in archive cannot be read,
    // the method logs the error and returns without copying anything.
    List<String> projectValidationScripts = getProjectValidationScriptNames(project);
    List<String> builtinValidationScriptNames;
    try
    {
      builtinValidationScriptNames = getBuiltinValidationScriptNames();
    }
    catch (IOException ex)
    {
      LOGGER.error("Could not get built-in validation JavaScripts.", ex);
      return;
    }
    for (String script : builtinValidationScriptNames)
    {
      // Matching is by file name only, so a project file that has a built-in name is never
      // overwritten, even if its content differs.
      if (!projectValidationScripts.contains(script))
      {
        try
        {
          extractScriptFile(script, project);
        }
        catch (IOException ex)
        {
          // A failed extraction is logged with the script name, and the loop continues with the
          // remaining scripts.
          LOGGER.error("Could not extract built-in validation JavaScript: {0}", ex, new Object[]{script});
        }
      }
    }
  }

  private static void extractScriptFile(String script, IProject project) throws CoreException, IOException
  {
    assert !StringUtils.isEmpty(script) : "Script name must not be null!";
    assert project != null : "Project must not be null!";

    IFolder scriptFolder = ensureAndGetFolder(project, PROJECT_JS_VALIDATION_LOCATION);
    Path zipFile = getBuiltinValidationScriptPackage();
    // The archive is listed again on each call, so the assertion can confirm that the requested
    // entry really exists before extraction.
    List<String> list = EclipseResourceUtil.listZipFile(new File(zipFile.toOSString()));
    assert list.contains(script) : "Not existing JavaScript to be extracted!";
    // Only the entry named script is extracted, into the project validation folder.
    EclipseResourceUtil.extractFromZipFile(new File(zipFile.toOSString()), script, 2, scriptFolder, null);
  }


  static void ensureJQueryScriptsAvailablity(IProject project) throws CoreException, IOException
  {
    ensureScriptAvailability(project, PROJECT_JS_JQUERY_LOCATION, BUILT_IN_JS_JQUERY_LOCATION);
  }

  public static void ensureDatePickerScriptsAvailablity(IProject project) throws CoreException, IOException
  {
    // The jQuery folder is ensured before the datepicker folder, so a failure in the jQuery step
    // stops the method before the datepicker archive is touched.
    ensureJQueryScriptsAvailablity(project);
    ensureScriptAvailability(project, PROJECT_JS_DATEPICKER_LOCATION, BUILT_IN_JS_DATEPICKER_LOCATION);
  }

  private static void ensureScriptAvailability(IProject project, String projectJsLocation, String builtInJsLocation) throws CoreException, IOException
  {
    // A null project or an empty location leads to the IllegalArgumentException in the else
    // branch.
    if (project != null && !StringUtils.isEmpty(projectJsLocation) && !StringUtils.isEmpty(builtInJsLocation))
    {
      IFolder projectJSFolder = project.getFolder(projectJsLocation);
      // An existing folder ends the method, even if it is empty or incomplete, so deleting the
      // folder is the only way to extract the archive again.
      if (projectJSFolder.exists())
      {
        return;
      }

      try
      {
        IFolder jsFolder = ensureAndGetFolder(project, projectJsLocation);
        Path zipPath = EclipseResourceUtil.findFileInPlugin(JS_SCRIPTS_BUNDLE, builtInJsLocation);
        // A missing archive raises IllegalStateException, which the IOException handler below does
        // not catch. The created project folder stays, so later calls return early at the
        // existence check.
        if (!zipPath.toFile().exists())
        {
          throw new IllegalStateException("Can't find build-in scripts");
        }
        EclipseResourceUtil.extractZipFile(new File(zipPath.toOSString()), jsFolder, true, null);
      }
      catch (IOException ex)
      {
        // The failure is logged and then rethrown unchanged to the caller.
        LOGGER.error("Could not extract built-in js scripts: {0}", ex);
        throw  ex;
      }
    }
    else
    {
      throw new IllegalArgumentException("Parameter must not be null or empty.");
    }
  }

}
