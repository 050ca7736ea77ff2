/*
 * Checks BuilderConfiguration, which edits the ordered list of builders in a project's build spec,
 * and BuilderValidator, which puts problem markers on .project for each broken order or presence
 * rule. Every change is read back with builders, which fetches the build spec from the project
 * description, so the assertions see what was stored.
 */
package ch.veltavan.eclipse.util.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.eclipse.util.WorkspaceFixture;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.Test;

public class BuilderIT
{
  private static List<String> builders(IProject project) throws CoreException
  {
    // Maps each command to its builder name and keeps the order of the build spec.
    return Arrays.stream(project.getDescription().getBuildSpec()).map(ICommand::getBuilderName)
            .collect(Collectors.toList());
  }

  private static IProject project(String name, String... builders) throws CoreException
  {
    IProject project = WorkspaceFixture.project(name);
    BuilderConfiguration config = new BuilderConfiguration(project);
    for (String builder : builders)
    {
      // Builders are added one after another, so the spec follows the order of the arguments; the
      // first test relies on this for b before d.
      config.addBuilder(builder);
    }
    return project;
  }

  @Test
  public void buildSpecHoldsTheAskedOrder() throws Exception
  {
    IProject project = project("builders", "b", "d");
    BuilderConfiguration config = new BuilderConfiguration(project);
    config.addBuilderAtFirstPosition("a");
    config.addBuilderBefore("c", "d");
    config.addBuilderAfter("e", "d");
    config.addBuilder("a");
    // Trace: [b, d], then a first gives [a, b, d]. c before d gives [a, b, c, d], and e after d
    // gives [a, b, c, d, e]. Adding a again leaves the list unchanged, without a duplicate.
    assertEquals(List.of("a", "b", "c", "d", "e"), builders(project));
    config.moveBuilderAfter("a", "c");
    config.removeBuilder("d");
    config.addBuilderAfter("f", "unknown");
    // Trace: moving a after c gives [b, c, a, d, e], and removing d gives [b, c, a, e]. Adding f
    // after an unknown builder appends it at the end: [b, c, a, e, f].
    assertEquals(List.of("b", "c", "a", "e", "f"), builders(project));
    assertTrue(config.hasBuilder("e"));
    assertFalse(config.hasBuilder("d"));
    assertTrue(config.isFirstBuilderBeforeSecondBuilder("c", "a"));
    assertFalse(config.isFirstBuilderBeforeSecondBuilder("a", "c"));
    // Unlike adding, moving after an unknown builder throws, and the spec stays as it was.
    assertThrows(IllegalArgumentException.class, () -> config.moveBuilderAfter("b", "unknown"));
    assertEquals(List.of("b", "c", "a", "e", "f"), builders(project));
  }

  @Test
  public void ensureBuilderOrderFromShuffledSpec() throws Exception
  {
    IProject project = project("shuffled", "C", "X", "A", "B");
    new BuilderConfiguration(project).ensureBuilderOrder("A", "B", "C", "D");
    // From [C, X, A, B]: the listed builders end up in the given order, the missing D is added,
    // and X, which is not listed, ends up first.
    assertEquals(List.of("X", "A", "B", "C", "D"), builders(project));
  }

  @Test
  public void validatorMarksEachBrokenRule() throws Exception
  {
    // In [b, a, c, x], a comes after b, which breaks the first rule; a before c holds; and x is
    // present, which breaks the third. That makes two markers.
    IProject project = project("validated", "b", "a", "c", "x");
    BuilderValidator validator = new BuilderValidator(project, IMarker.PROBLEM)
            .builderIsBeforeBuilder("a", "b").builderIsBeforeBuilder("a", "c").hasNotBuilder("x");
    validator.validate();
    IMarker[] markers = project.getFile(".project").findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
    // The messages are sorted so the comparison does not depend on the order in which findMarkers
    // returns the markers.
    List<Object> messages = Arrays.stream(markers).map(marker -> marker.getAttribute(IMarker.MESSAGE, ""))
            .sorted().collect(Collectors.toList());
    assertEquals(List.of("Builder (buildCommand) 'a' must be before 'b' in .project file.",
            "Builder (buildCommand) 'x' should not be part of this project in .project file."), messages);
    assertEquals(IMarker.SEVERITY_ERROR, markers[0].getAttribute(IMarker.SEVERITY, -1));
    BuilderConfiguration config = new BuilderConfiguration(project);
    config.removeBuilder("x");
    config.moveBuilderAfter("b", "a");
    validator.validate();
    // After removing x and moving b after a, the spec is [a, b, c]. A second validate leaves no
    // markers, so it also clears the markers from the earlier run.
    assertEquals(0, project.getFile(".project").findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO).length);
  }
}
