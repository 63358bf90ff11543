/*
 * Base for units of work; each subclass puts its action in execute.
 */
package unnamed;

public abstract class Task
{
   public abstract void execute();
}
