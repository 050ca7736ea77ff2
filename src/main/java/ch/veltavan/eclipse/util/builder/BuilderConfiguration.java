package ch.veltavan.eclipse.util.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * Enables to configure builders in Eclipse projects.
 */
public class BuilderConfiguration
{
  private final IProject project;

  public BuilderConfiguration(IProject project)
  {
    this.project = project;
  }

  /**
   * Adds a builder at the first position of build commands.
   * If the builder is already present, the builder command config will stay unchanged.
   * @param builderId
   * @throws CoreException
   */
  public void addBuilderAtFirstPosition(String builderId) throws CoreException
  {
    addBuilder(builderId, true);
  }

  /**
   * Adds a builder at the last position of build commands.
   * If the builder is already present, the builder command config will stay unchanged.
   * @param builderId
   * @throws CoreException
   */
  public void addBuilder(String builderId) throws CoreException
  {
    addBuilder(builderId, false);
  }

  /**
   * Ensures that the given builders are in the desired order. The order needs to be
   * equal to the order in the build command list (such as @see #isFirstBuilderBeforeSecondBuilder(String, String)).
   * If a builder is not yet present, this builder is added in this order. If a builder does exist but in an incorrect
   * order with regard to the others, this builder is moved to the correct position.
   * If another builder in between also exists, the builder is moved before or after this other builder (dependent of
   * the order).
   * <p>Notes:
   * <ul>
   *   <li>If a builder should be right after another builder: keep in mind that there could be other builders in
   *       between which will also be moved. You might want to ensure the upcoming order in that case.</li>
   *   <li>This method may modify existing builders.</li>
   * </ul>
   * </p>
   * @param builderIdsInOrder builder ids in a specific order
   * @throws CoreException
   */
  public void ensureBuilderOrder(String... builderIdsInOrder) throws CoreException
  {
    if (ArrayUtils.isEmpty(builderIdsInOrder))
    {
      return;
    }
    // The first builder is only added if missing. An existing one stays where it is, even if it is
    // not first.
    addBuilderAtFirstPosition(builderIdsInOrder[0]);
    for (int i = 1; i < builderIdsInOrder.length; i++)
    {
      String builderBefore = builderIdsInOrder[i - 1];
      String currentBuilder = builderIdsInOrder[i];
      // Each later builder is placed directly after its predecessor. For example, with order A, B,
      // C and the spec [C, A, B]: A stays, B is moved after A giving [C, A, B], and C is moved
      // after B giving [A, B, C].
      addOrMoveBuilderAfter(currentBuilder, builderBefore);
    }
  }

  private void addOrMoveBuilderAfter(String builderId, String afterBuilderId) throws CoreException
  {
    if (hasBuilder(builderId))
    {
      // An existing builder is always taken out and reinserted right after the reference. Builders
      // that stood between them end up after it.
      moveBuilderAfter(builderId, afterBuilderId);
    }
    else
    {
      addBuilderAfter(builderId, afterBuilderId);
    }
  }

  /**
   * Removes a builder from the build commands.
   * @param builderId
   * @throws CoreException
   */
  public void removeBuilder(String builderId) throws CoreException
  {
    ICommand[] commands = project.getDescription().getBuildSpec();
    // Removes every command with this name, not only the first one.
    List<ICommand> newCommands = Arrays.stream(commands)
            .filter(command -> !Objects.equals(builderId, command.getBuilderName())).collect(Collectors.toList());
    IProjectDescription description = project.getDescription();
    description.setBuildSpec(newCommands.toArray(new ICommand[newCommands.size()]));
    project.setDescription(description, null);
  }

  private void addBuilder(String builderId, boolean appendBefore) throws CoreException
  {
    IProjectDescription desc = project.getDescription();
    ICommand[] commands = desc.getBuildSpec();

    int position = findBuilderPosition(builderId, commands);
    // An already present builder is left untouched, wherever it is.
    if (position < 0)
    {
      ICommand command = desc.newCommand();
      command.setBuilderName(builderId);
      ICommand[] newCommands = new ICommand[commands.length + 1];
      // When adding at the front, existing commands shift one slot to the right. [X, Y] becomes
      // [new, X, Y], or [X, Y, new] when appending.
      System.arraycopy(commands, 0, newCommands, appendBefore?1:0, commands.length);
      newCommands[appendBefore ? 0 : commands.length] = command;
      desc.setBuildSpec(newCommands);
      project.setDescription(desc, null);
    }
  }

  /**
   * Adds a builder with the given {@code builderId} after a builder with
   * the id {@code afterBuilderId}.
   * If the builder is already present, the builder command config will stay unchanged.
   * @param builderId the builder id
   * @param afterBuilderId the builder id of the builder after which the new builder
   *        should be registered in the build command ordering list.
   * @throws CoreException
   */
  public void addBuilderAfter(String builderId, String afterBuilderId) throws CoreException
  {
    addBuilder(builderId, afterBuilderId, 1);
  }

  /**
   * Adds a builder with the given {@code builderId} before a builder with
   * the id {@code beforeBuilderId}.
   * If the builder is already present, the builder command config will stay unchanged.
   * @param builderId the builder id
   * @param beforeBuilderId the builder id of the builder before which the new builder
   *        should be registered in the build command ordering list.
   * @throws CoreException
   */
  public void addBuilderBefore(String builderId, String beforeBuilderId) throws CoreException
  {
    addBuilder(builderId, beforeBuilderId, 0);
  }

  private void addBuilder(String builderId, String referenceBuilderId, int offset) throws CoreException
  {
    IProjectDescription desc = project.getDescription();

    ICommand[] commands = desc.getBuildSpec();
    int position = findBuilderPosition(builderId, commands);

    if (position < 0)
    {
      ICommand command = desc.newCommand();
      command.setBuilderName(builderId);
      List<ICommand> commandList = new ArrayList<ICommand>(Arrays.asList(commands));

      int referencePos = findBuilderPosition(referenceBuilderId, commands);
      // An offset of 1 inserts after the reference and 0 inserts before it. With the reference at
      // index 2, this gives 3 or 2.
      int insertPos = referencePos + offset;
      // unknown reference builder: append at the end
      if (referencePos < 0)
      {
        insertPos = commands.length;
      }
      commandList.add(insertPos, command);
      save(desc, commandList);
    }
  }

  public void moveBuilderAfter(String builderId, String afterBuilderId) throws CoreException
  {
    IProjectDescription desc = project.getDescription();
    ICommand[] commands = desc.getBuildSpec();
    int currentBuilderPos = findBuilderPosition(builderId, commands);

    if (currentBuilderPos < 0)
    {
      // A missing builder is added instead. It goes to the end if the reference is missing too.
      addBuilderAfter(builderId, afterBuilderId);
      return;
    }

    List<ICommand> commandList = new ArrayList<ICommand>(Arrays.asList(commands));
    ICommand commandToMove = commandList.remove(currentBuilderPos);
    // The reference is searched in the list without the moved command, so the index fits the
    // shortened list. In [A, X, B], moving A after B removes A, finds B at 1 and inserts at 2,
    // giving [X, B, A].
    int afterBuilderPos = findBuilderPosition(afterBuilderId, commandList.toArray(new ICommand[commandList.size()]));
    if (afterBuilderPos < 0)
    {
      // Also thrown when both ids are the same. Nothing has been saved at this point.
      throw new IllegalArgumentException("Builder with id '"+afterBuilderId+"' does not exist.");
    }    
    int insertPos = afterBuilderPos + 1;
    commandList.add(insertPos, commandToMove);
    save(desc, commandList);
  }
  
  private void save(IProjectDescription desc, List<ICommand> commandList) throws CoreException
  {
    desc.setBuildSpec(commandList.toArray(new ICommand[commandList.size()]));
    project.setDescription(desc, null);
  }
  
  /**
   * Returns the index of the first command with this name, or -1. A null id matches commands
   * without a builder name.
   */
  private static int findBuilderPosition(String builderId, ICommand[] commands)
  {
    int position = -1;
    for (int i = 0; i < commands.length; i++)
    {
      if (Objects.equals(builderId, commands[i].getBuilderName()))
      {
        position = i;
        break;
      }
    }
    return position;
  }

  /**
   * Returns {@code true} if the first builder is before the second builder in the build command list.
   *   
   * @param firstBuilderId 
   * @param secondBuilderId
   * @return {@code true} if the first builder is before the second builder. Otherwise {@code false} is returned.
   * @throws CoreException
   */
  public boolean isFirstBuilderBeforeSecondBuilder(String firstBuilderId, String secondBuilderId) throws CoreException
  {
    ICommand[] commands = project.getDescription().getBuildSpec();
    int positionFirstBuilder = findBuilderPosition(firstBuilderId, commands);
    int positionSecondBuilder = findBuilderPosition(secondBuilderId, commands);
    // A missing builder counts as position -1. So a missing first builder is "before" any present
    // second builder, and two missing builders give false.
    if (positionFirstBuilder < positionSecondBuilder)
      return true;
    else
      return false;
  }
  
  /**
   * Check if the project has the given builder in the build command list.
   *   
   * @param builderId builder id to check
   * @return {@code true} if builder found. Otherwise {@code false} is returned.
   * @throws CoreException
   */
  public boolean hasBuilder(String builderId) throws CoreException
  {
    ICommand[] commands = project.getDescription().getBuildSpec();
    if (findBuilderPosition(builderId, commands) != -1)
      return true;
    else
      return false;
  }
}
