package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * A queued task that runs a command for a FileBrowser; only the owner's back command has an
 * effect, and it calls onBackPressed on the listener.
 */
class CommandAction extends Task {

	private Command command;
	private Displayable displayable;
	private final FileBrowser owner;

    public CommandAction(FileBrowser owner, Command c, Displayable d) {
		this.owner = owner;
		command = c;
		displayable = d;
	}
	
    public void execute() {

		if (command == owner.backCommand) {
			owner.listener.onBackPressed();
		}			
	}

}
