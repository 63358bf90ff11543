package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * A command that carries the listener which handles it.
 */
public class ListenerCommand extends Command
{
	/**
	 * The listener given at construction, returned as given.
	 */
	private CommandListener listener;

	public ListenerCommand(String label, int commandType, int priority, CommandListener listener)
	{
		super(label, commandType, priority);
		this.listener = listener;
	}

	public CommandListener getListener()
	{
		return listener;
	}
}
