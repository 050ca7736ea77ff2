/*
 * Checks a project's build commands against configured rules and reports each broken rule as an
 * error marker on the project's .project file. Rules are added through chained calls. validate
 * first deletes earlier markers of the given marker type, then checks the ordering rules in the
 * order they were added, then the forbidden builders.
 */
package ch.veltavan.eclipse.util.builder;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Validates the correct configuration of builders within an Eclipse project.
 * Not conform builder configurations will be marked in the {@code .project} file.
 */
public class BuilderValidator
{
  private final String problemMarkerId;
  private final IResource projectFile;
  private final BuilderConfiguration builderConfig;
  /**
   * Map.entry pairs compare by key and value, so adding the same ordering rule twice checks it
   * only once.
   */
  private final Set<Map.Entry<String,String>> builderBeforeBuilder = new LinkedHashSet<Map.Entry<String,String>>();
  /**
   * A plain set: duplicate ids are ignored, and the check order is not fixed.
   */
  private final Set<String> hasNotBuilderIds = new HashSet<String>();

  public BuilderValidator(IProject project, String problemMarkerId)
  {
    this.problemMarkerId = problemMarkerId;
    this.projectFile = project.getFile(".project");
    this.builderConfig = new BuilderConfiguration(project);
  }
  
  public BuilderValidator builderIsBeforeBuilder(String builderIdBefore, String builderIdAfter)
  {
    builderBeforeBuilder.add(Map.entry(builderIdBefore, builderIdAfter));
    return this;
  }
  
  public BuilderValidator hasNotBuilder(String builderId)
  {
    hasNotBuilderIds.add(builderId);
    return this;
  }

  public void validate() throws CoreException
  {
    // Clearing first keeps markers from earlier runs from piling up or outliving a fixed
    // configuration.
    removeMarkers();
    checkBuilderBeforeBuilder();
    checkHasNotBuilders();
  }

  private void removeMarkers() throws CoreException
  {
    projectFile.deleteMarkers(problemMarkerId, true, IResource.DEPTH_ONE);
  }

  private void checkBuilderBeforeBuilder() throws CoreException
  {
    for (Map.Entry<String,String> entry : builderBeforeBuilder)
    {
      String builderBefore = entry.getKey();
      String builderAfter = entry.getValue();
      // Positions are compared with -1 for a missing builder. Before missing and after at 2 gives
      // -1 < 2, so no marker. Before at 0 and after missing gives 0 < -1, which is false, so a
      // marker is created. If both are missing, -1 < -1 is false and a marker is created too.
      if (!builderConfig.isFirstBuilderBeforeSecondBuilder(builderBefore, builderAfter))
      {
        String message = "Builder (buildCommand) '"+builderBefore+"' must be before '"+builderAfter+"' in "+projectFile.getName()+" file.";
        createMarker(message);
      }
    }
  }
  
  private void checkHasNotBuilders() throws CoreException
  {
    for (String builderId : hasNotBuilderIds)
    {
      if (builderConfig.hasBuilder(builderId))
      {
        String message = "Builder (buildCommand) '"+builderId+"' should not be part of this project in "+projectFile.getName()+" file.";
        createMarker(message);
      }
    }
  }

  private void createMarker(String message) throws CoreException
  {
    IMarker mark = projectFile.createMarker(problemMarkerId);
    mark.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
    mark.setAttribute(IMarker.MESSAGE, message);
  }
}
