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

	private final FileEntry menu;


	public FileEntryAction(final FileEntry menu, Command c, FormItem i)
	{
		this.menu = menu;
		this.command = c;
		this.item = i;
	}


	public void execute()
	{
		// Commands are matched by identity against the entry's own command objects.
		if (this.command == FileEntry.getOpenCommand(menu))
		{
			FileEntry.setForm(menu, null);
			// Types 1 to 3 mark the entry as selected and select folder plus file name.
			// Type 0 browses whichever of the two parts are set.
			switch (menu.type)
			{
				case 1:
				case 2:
				case 3:
				
					menu.selected = true;
					// A <fileitem> entry has no browser to pick into.
					if (FileEntry.getParentScreen(menu) != null)
						FileEntry.getParentScreen(menu).select(menu.folder + menu.fileName);
					break;
				// Type 10 goes to the previous page and type 11 to the next; these ignore the path. Type
				// 12 uses the folder alone.
				case 10:
					FileEntry.getParentScreen(menu).previousPage();
					break;
				case 0:
				{
					if (menu.folder == null)
					{
						FileEntry.getParentScreen(menu).browse((String)null);
					}
					else
					{
						if (menu.fileName == null)
						{
							FileEntry.getParentScreen(menu).browse(menu.folder);
						}
						else
						{
							FileEntry.getParentScreen(menu).browse(menu.folder + menu.fileName);
						}
					}
					break;
				}
				case 12:
				{
					FileEntry.getParentScreen(menu).browse(menu.folder);
					break;
				}
				case 11:
                {
                    FileEntry.getParentScreen(menu).nextPage();
                    break;
                }

				default:
					break;
			}
		}
		else if (this.command == FileEntry.getViewCommand(menu))
		{
			switch (menu.type)
			{
				// Only type 1 reacts to the view command.
				case 1:
					FileEntry.callShowPreview(menu);
					break;

				default:
					break;
			}
		}
		else if (this.command == FileEntry.getBackCommand(menu))
		{
			FileEntry.setForm(menu, null);
			SceneCanvas.show(Display.getDisplay(M2Active.getInstance()), FileEntry.getParentScreen(menu) != null
					? (javax.microedition.lcdui.Displayable) FileEntry.getParentScreen(menu) : M2Active.getCurrentScene(M2Active.getInstance()).screen);
		}

	}

}
