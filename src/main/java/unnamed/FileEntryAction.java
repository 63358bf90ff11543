package unnamed;

import com.jallador.m2active.M2Active;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

/**
 * Handles the open, view and back commands for one file entry.
 */
class FileEntryAction extends Task
{
	private Command	command;
	private FormItem	item;

	private final FileEntry entry;


	public FileEntryAction(final FileEntry entry, Command c, FormItem i)
	{
		this.entry = entry;
		this.command = c;
		this.item = i;
	}


	/**
	 * Acts only on the entry's own open, view and back commands; any other command does nothing.
	 */
	public void execute()
	{
		// Commands are matched by identity against the entry's own command objects.
		if (this.command == FileEntry.getOpenCommand(entry))
		{
			// The entry's form is cleared before the command is acted on.
			FileEntry.setForm(entry, null);
			// Types 1 to 3 mark the entry as selected and select folder plus file name.
			// Type 0 browses whichever of the two parts are set.
			switch (entry.type)
			{
				case 1:
				case 2:
				case 3:
				
					entry.selected = true;
					// A <fileitem> entry has no browser to pick into.
					if (FileEntry.getParentScreen(entry) != null)
						FileEntry.getParentScreen(entry).select(entry.folder + entry.fileName);
					break;
				// Type 10 goes to the previous page and type 11 to the next; these ignore the path. Type
				// 12 uses the folder alone.
				case 10:
					FileEntry.getParentScreen(entry).previousPage();
					break;
				case 0:
				{
					// Without a folder, browse is called with null. Folder and file name are
					// joined without a separator.
					if (entry.folder == null)
					{
						FileEntry.getParentScreen(entry).browse((String)null);
					}
					else
					{
						if (entry.fileName == null)
						{
							FileEntry.getParentScreen(entry).browse(entry.folder);
						}
						else
						{
							FileEntry.getParentScreen(entry).browse(entry.folder + entry.fileName);
						}
					}
					break;
				}
				case 12:
				{
					FileEntry.getParentScreen(entry).browse(entry.folder);
					break;
				}
				case 11:
                {
                    FileEntry.getParentScreen(entry).nextPage();
                    break;
                }

				default:
					break;
			}
		}
		else if (this.command == FileEntry.getViewCommand(entry))
		{
			switch (entry.type)
			{
				// Only type 1 reacts to the view command.
				case 1:
					FileEntry.callShowPreview(entry);
					break;

				default:
					break;
			}
		}
		else if (this.command == FileEntry.getBackCommand(entry))
		{
			FileEntry.setForm(entry, null);
			// Returns to the parent screen when there is one, otherwise to the screen of the
			// current scene.
			SceneCanvas.show(Display.getDisplay(M2Active.getInstance()), FileEntry.getParentScreen(entry) != null
					? (javax.microedition.lcdui.Displayable) FileEntry.getParentScreen(entry) : M2Active.getCurrentScene(M2Active.getInstance()).screen);
		}

	}

}
