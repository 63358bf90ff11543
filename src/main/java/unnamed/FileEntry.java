/*
 * Builds the FormItem for one file-browser row and answers its commands. The constructor picks a
 * builder by type code: folders, media files, other files, page links and root get a TextItem and
 * an open command, and file types also read date and size from the file system. Photo thumbnails
 * are attached by loadImage and dropped by unloadImage. Item and preview-form commands are not run
 * here but queued as FileEntryAction tasks, and package code reaches private state through the
 * static accessors at the end.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Item representing one file entry
 */
public class FileEntry implements ItemActionListener, CommandListener {

	/** Types of files */
	public byte type;

	/** folder path of the file */
	public String folder;

	public String fileName;

	public long modified;

	public long size;

	public String title;
		
	/** if entry is selected */
	public boolean selected = false;

	private Command openCommand;

	private Command viewCommand;

	private FileBrowser parentScreen;

	public FormItem item;

	private BaseForm form;

	private Command backCommand = new Command("Terug",Command.BACK,0);	

	/**
	 * Construct file entry
	 */
	public FileEntry(FileBrowser parentScreen,byte type,String folder,String fileName,String title) {
		this.parentScreen = parentScreen;
		this.type = type;
		this.folder = folder;
		this.fileName = fileName;
		this.title = title;
		// Codes outside 0-4 and 10-12 match no case and leave item null.
		switch (type) {
			case 0:
				buildFolder();
			break;
		  case 1:
				buildPhoto();
			break;
			case 2:
				buildVideo();
			break;
		  case 3:
				buildAudio();
			break;
		  case 4:
				buildOther();
			break;
			case 10:
				buildPreviousPage();
			break;
			case 11:
				buildNextPage();
			break;
			case 12:
				buildRoot();
			break;
		}
	}


	/**
	 * Detaches this entry as the item's listener and drops the item and browser references.
	 */
	public void dispose() {
		parentScreen = null;
		item.setListener(null);
		item = null;
	}


	private void buildFolder( ) {
		openCommand = new Command("Open", Command.ITEM, 0);
		viewCommand = null;
		item = new TextItem(title, parentScreen.folderIcon, StyleRegistry.fileBrowserItemStyle );
		item.setDefaultCommand(openCommand);
		item.setListener(this);
	}


	private void buildPhoto( ) {
		openCommand = new Command("Kies", Command.ITEM, 0);
		// Date and size are read once here; SecurityException is rethrown, any other failure
		// leaves both at 0.
		try {
		javax.microedition.io.file.FileConnection fc =
		(javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open( "file:///"+folder+fileName, javax.microedition.io.Connector.READ );
		modified = fc.lastModified();
		size = fc.fileSize();
		fc.close();
		} catch( java.lang.SecurityException se ) {
			throw se;
		}catch( java.lang.Exception e ) {
		}
		// The photo row starts with no label or icon; loadImage supplies the picture.
		item = new TextItem("", null, StyleRegistry.fileBrowserItemStyle );
		item.setDefaultCommand(openCommand);
		item.setListener(this);
	}


	private void buildVideo( ) {
		openCommand = new Command("Kies", Command.ITEM, 0);
		viewCommand = new Command("Bekijken", Command.ITEM, 1);
		try {
			javax.microedition.io.file.FileConnection fc =
			(javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open( "file:///"+folder+fileName, javax.microedition.io.Connector.READ );
			modified = fc.lastModified();
			size = fc.fileSize();
			fc.close();
		} catch( java.lang.SecurityException se ) {
			throw se;
		}catch( java.lang.Exception e ) {
		}
		item = new TextItem(title, parentScreen.videoIcon, StyleRegistry.fileBrowserItemStyle );
		item.setDefaultCommand(openCommand);
		item.setListener(this);
	}


	private void buildAudio( ) {
		openCommand = new Command("Kies", Command.ITEM, 0);
		try {
			javax.microedition.io.file.FileConnection fc =
			(javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open( "file:///"+folder+fileName, javax.microedition.io.Connector.READ );
			modified = fc.lastModified();
			size = fc.fileSize();
			fc.close();
		} catch( java.lang.SecurityException se ) {
			throw se;
		}catch( java.lang.Exception e ) {
		}
		item = new TextItem(title, parentScreen.audioIcon, StyleRegistry.fileBrowserItemStyle );
		item.setDefaultCommand(openCommand);
		item.setListener(this);
	}


	private void buildOther( ) {
		openCommand = new Command("Kies", Command.ITEM, 0);
		try {
			javax.microedition.io.file.FileConnection fc =
			(javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open( "file:///"+folder+fileName, javax.microedition.io.Connector.READ );
			modified = fc.lastModified();
			size = (int) fc.fileSize();
			fc.close();
		} catch( java.lang.SecurityException se ) {
			throw se;
		}catch( java.lang.Exception e ) {
		}
		item = new TextItem(title, parentScreen.otherIcon, StyleRegistry.fileBrowserItemStyle );
		item.setDefaultCommand(openCommand);
		item.setListener(this);
	}



	private void buildPreviousPage( ) {
		// Page-link rows reuse the title as their command label.
		openCommand = new Command(title, Command.ITEM, 0);
		viewCommand = null;
		item = new TextItem(title, parentScreen.leftIcon, StyleRegistry.fileBrowserItemStyle ); 
		item.setDefaultCommand(openCommand);
		item.setListener(this);
	}

	private void buildNextPage( ) {
		openCommand = new Command(title, Command.ITEM, 0);
		viewCommand = null;
		item = new TextItem(title, parentScreen.rightIcon, StyleRegistry.fileBrowserItemStyle ); 
		item.setDefaultCommand(openCommand);
		item.setListener(this);
	}

	private void buildRoot( ) {
		openCommand = new Command("Open", Command.ITEM, 0);
		item = new TextItem(title, parentScreen.folderIcon, StyleRegistry.fileBrowserItemStyle ); 
		item.setDefaultCommand(openCommand);
		item.setListener(this);
	}


	/**
	 * Only photos (type 1) load; the result is always true.
	 */
	public boolean loadImage() {
		Image image = null;
		if (type == 1) {
			try {
				javax.microedition.io.file.FileConnection fc =
				(javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open( "file:///"+folder+fileName, javax.microedition.io.Connector.READ );
				modified = fc.lastModified();
				InputStream is = fc.openInputStream();
				int imgSize = (int) fc.fileSize();
				ImageLoader il = new ImageLoader();
				try {
					// Thumbnails target half the browser width less 14, e.g. 240/2 - 14 = 106, or
					// 45 without a browser.
					if( null != parentScreen )
						image = il.load(is, imgSize, parentScreen.getWidth()/2 - 14 );
					else
						image = il.load(is, imgSize, 45 );
				} catch (ImageException e) {
					image = null;
				}
				is.close();
				fc.close();
				// A decoded image adds the Bekijken view command to the item.
				if( null != image ) {
					viewCommand = new Command("Bekijken", Command.ITEM, 1);
					item.addCommand(viewCommand);
				} else {
					// An undecodable photo shows /cross.png; for a name with no '/', the row is
					// rebuilt with the name minus its last four characters as label.
					image = Image.createImage("/cross.png");
					if( this.fileName.indexOf('/') < 0 ) {
						String tmp = this.fileName.substring(0,this.fileName.length()-4);
						// Labels over 30 characters are cut to 26 plus an ellipsis: a 31-character
						// label becomes 29 characters.
						if (tmp.length()>30)
							tmp = tmp.substring(0,26)+"...";
						item = new TextItem(tmp, image, StyleRegistry.fileBrowserItemStyle );
						item.setDefaultCommand(openCommand);
						item.setListener(this);
					}
				}
			} catch( java.lang.SecurityException se ) {
				throw se;
			}catch( java.lang.Exception e ) {
				// Exceptions and Errors after opening fall back to the browser's photo icon when
				// no image was made yet.
				if( image == null )
					image = parentScreen.photoIcon; // use icon as fallback image
			}catch( java.lang.Error e ) {
				if( image == null )
					image = parentScreen.photoIcon; // use icon as fallback image
			}
			((TextItem)item).setImage( image );
			image = null;
		}
		return true;
	}


	public void unloadImage() {
		// Reverses loadImage: the picture is removed and the view command taken off, with any
		// exception from removeCommand ignored.
		if (type == 1) {
			((TextItem)item).setImage( null );
			try {
				item.removeCommand(viewCommand);
			}catch ( Exception e ) {
			}
		}
	}


	public void commandAction(Command cmd,Displayable disp)
	{
		// Commands from the preview form are queued with no source item.
		M2Active.getInstance().getTaskQueue().enqueue(new FileEntryAction(this,cmd,null));
	}

	public void onItemCommand(Command cmd,FormItem source)
	{
		// Row commands are queued with the item that raised them.
		M2Active.getInstance().getTaskQueue().enqueue(new FileEntryAction(this,cmd,source));
	}
	
	private void createPreviewForm(String title)
	{
		// The form offers the entry's open command and Terug; its commands return to this entry
		// through commandAction.
		form = new BaseForm(title,StyleRegistry.fileBrowserPreviewFormStyle);
		form.addCommand(openCommand);
        form.addCommand(backCommand);       
		form.setCommandListener(this);	
	}
	
	private void showPreviewForm()
	{
		SceneCanvas.show(Display.getDisplay(M2Active.getInstance()),form);
	}


	private void showPreview()
	{
		createPreviewForm("Bekijken");
		Image image = null;
		try {
			javax.microedition.io.file.FileConnection fc =
			(javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open( "file:///"+folder+fileName, javax.microedition.io.Connector.READ );
			InputStream is = fc.openInputStream();
			int imgSize = (int) fc.fileSize();
			ImageLoader il = new ImageLoader();
			// The preview image aims at 90% of the form width, e.g. 240 * 90 / 100 = 216.
			image = il.load(is,imgSize,form.getWidth() * 90 / 100 );								
			is.close();
			fc.close();
			if( image == null )
				image = parentScreen.photoIcon; // use icon as fallback image
		} catch( java.lang.SecurityException se ) {
			throw se;
		}catch( java.lang.Exception e ) {
			if( image == null )
				image = parentScreen.photoIcon; // use icon as fallback image
		}catch( java.lang.Error e ) {
			if( image == null )
				image = parentScreen.photoIcon; // use icon as fallback image
		}
		// The image, or the photo-icon fallback, goes on the form as a single LabelItem before it
		// is shown.
		LabelItem li = new LabelItem(null,image,0,null,StyleRegistry.fileBrowserPhotoPreviewStyle);
		form.addItem( li );
		showPreviewForm();		
	}
	
	
	/**
	 * Returns 0, 1 or 2 for before, equal or after. Type 10 always sorts first and type 11 last,
	 * whatever the other entry; an unknown sortMode gives 1.
	 */
	public byte compareBy(FileEntry other, byte sortMode) {
		// headline entries are placed apart from the sort order
		if (type==10) return 0;
		if (type==11) return 2;
		switch( sortMode ) {
			case 1: {// ascending name
				// Ascending name: 'a' against 'b' gives a negative diff, so 0 and 'a' comes first.
				int diff = this.fileName.compareTo(other.fileName);
				if (diff<0) return 0;
				if (diff>0) return 2;
				return 1;
			}
			case 2: {// descending name
				int diff = other.fileName.compareTo(this.fileName);
				if (diff<0) return 0;
				if (diff>0) return 2;
				return 1;
			}
			case 3:// ascending date
				if (this.modified<other.modified) return 0;
				if (this.modified>other.modified) return 2;
				return 1;
			case 4:// descending date
				// Descending date puts the later modified time first, returning 0 for it.
				if (this.modified<other.modified) return 2;
				if (this.modified>other.modified) return 0;
				return 1;
		}
		return 1;
	}
	

	

	/**
	 * Static accessors open private fields and showPreview to other code in the package.
	 */
	static Command getOpenCommand(FileEntry entry) {
		return entry.openCommand;
	}

	static Command getViewCommand(FileEntry entry) {
		return entry.viewCommand;
	}

	static Command getBackCommand(FileEntry entry) {
		return entry.backCommand;
	}

	static FileBrowser getParentScreen(FileEntry entry) {
		return entry.parentScreen;
	}

	static void setForm(FileEntry entry, BaseForm form) {
		entry.form = form;
	}

	static void callShowPreview(FileEntry entry) {
		entry.showPreview();
	}
}
