/*
 * Builds a file-browser scene from XML settings and passes user interaction to a FileBrowser.
 * parseTag is called for each child tag and fills the settings fields and the name/value table.
 * onEvent must run after parsing, because it checks those settings, creates the browser and
 * installs it as the scene's screen. From then on, plain commands go to the browser and extended
 * ones to the base scene, and a selection fires the configured post command. When the form is
 * collected, the stored pairs are merged into the outgoing table before the browser adds its own
 * state.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class FileBrowserScene extends Scene implements FileListener
            {
                private FileBrowser browser;
                
                private String title;
                private String style;
                /**
                 * The numeric settings start at -1 to mark them as unset, and onEvent rejects the
                 * scene while a required one still holds it; filter is required only when type is
                 * 0.
                 */
                private byte type = -1;
                private byte filter = -1;
                private byte sort = -1;
                private int maxPage = -1;
                private int min = -1;
                private String minText = null;
                private int max = -1;
                private ExtendedCommand postCommand;
                
                protected Hashtable data = new Hashtable();
                
                public FileBrowserScene( AppContext client,
                                         String name,
                                         M2Active app )
                {
                    super( client, name, app );
                }
                
                /**
                 * Each recognised tag moves the parser onto its text with next() before reading
                 * it, and unknown tags fall through to the base scene. Numeric text that is not a
                 * number raises NumberFormatException from the Integer calls, not ParseException.
                 */
                public void parseTag( XmlParser parser )
                {
                    if ( parser.getName().equals( "title" ) )
                    {
                        parser.next();
                        title = parser.getText();
                    }
                    else if ( parser.getName().equals( "style" ) )
                    {
                        parser.next();
                        style = parser.getText();
                    }
                    else if ( parser.getName().equals( "type" ) )
                    {
                        parser.next();
                        // The int is narrowed to a byte before the range check, which allows 0 to
                        // 3 here; filter has the same range and sort allows 0 to 4.
                        type = Integer.valueOf( parser.getText() ).byteValue();
                        if ( type < 0
                          || type >= 4 )
                            throw new ParseException( "illegal type" );
                    }
                    else if ( parser.getName().equals( "filter" ) )
                    {
                        parser.next();
                        filter = Integer.valueOf( parser.getText() ).byteValue();
                        if ( filter < 0
                          || filter >= 4 )
                            throw new ParseException( "illegal filter" );
                    }
                    else if ( parser.getName().equals( "sort" ) )
                    {
                        parser.next();
                        sort = Integer.valueOf( parser.getText() ).byteValue();
                        if ( sort < 0
                          || sort >= 5 )
                            throw new ParseException( "illegal sort" );
                    }
                    else if ( parser.getName().equals( "maxpage" ) )
                    {
                        parser.next();
                        maxPage = Integer.parseInt( parser.getText() );
                    }
                    else if ( parser.getName().equals( "min" ) )
                    {
                        parser.next();
                        min = Integer.parseInt( parser.getText() );
                    }
                    else if ( parser.getName().equals( "mintext" ) )
                    {
                        parser.next();
                        minText = parser.getText();
                    }
                    else if ( parser.getName().equals( "max" ) )
                    {
                        parser.next();
                        max = Integer.parseInt( parser.getText() );
                    }
                    else if ( parser.getName().equals( "postCommand" ) )
                    {
                        parser.next();
                        postCommand  = parseCommand( parser );
                    }
                    else if ( parser.getName().equals( "data" ) )
                    {
                        // No next() here: parseData starts on the data tag itself and consumes
                        // everything through its closing tag.
                        parseData( parser );
                    }
                    else
                        super.parseTag( parser );
                }
                
                protected void parseData( XmlParser parser )
                {
                    // read items until the closing data tag
                    for ( int t = parser.next(); 
                        XmlParser.END_TAG != t || !parser.getName().equals( "data" );
                        t = parser.next() )
                    {
                        // parseItem consumes up to its own closing item tag, so the loop carries
                        // on after that item.
                        if ( t == XmlParser.START_TAG )
                            parseItem( parser );
                    }
                }
                
                /**
                 * Takes the text of the name and value children of one item, in either order, and
                 * stops at the closing item tag. An item missing either part is dropped, and a
                 * repeated name replaces the earlier value in data.
                 */
                public void parseItem( XmlParser parser )
                {
                    String name = null;
                    String value = null;
                    
                    for ( int t = parser.next(); 
                        XmlParser.END_TAG != t || !parser.getName().equals( "item" );
                        t = parser.next() )
                    {
                        if ( t == XmlParser.START_TAG )
                        {
                            String tagName = parser.getName();
                            if ( tagName.equals( "name" ) )
                            {
                                parser.next();
                                name = parser.getText();
                            }
                            else if ( tagName.equals( "value" ) )
                            {
                                parser.next();
                                value = parser.getText();
                            }
                        }
                    }
                    
                    if ( null != name
                      && null != value )
                        data.put( name, value );
                }
                
                public void onEvent( BannerView preTransition )
                {
                    // A ParseException here means a required setting is missing: a type of 0
                    // without a filter, or a max of 1 without a post command, also fails; title
                    // and style may stay null.
                    if ( type == -1
                        || ( type == 0
                          && filter == -1 )
                        || sort == -1
                        || maxPage == -1
                        || min == -1
                        || null == minText
                        || max == -1
                        || ( max == 1 && postCommand == null ) )
                        throw new ParseException( "FileBrowserScene incorrect" );
                    
                    browser = 
                        FileBrowser.create( title, style, this,
                                            type, filter, sort,
                                            maxPage, formPostName, min, minText, max );
                    // The browser becomes screen before the base onEvent runs, and loaded is set
                    // only after that call returns.
                    screen = browser;
                    
                    super.onEvent( preTransition );
                    
                    loaded = true;
                }
                
                public void showScreen()
                {
                    super.showScreen();
                }
                
                /**
                 * The parameter shadows the field, so this.data is the scene's own table and data
                 * is the caller's. Each stored pair is copied into the caller's table, replacing
                 * any value under the same key, and saveState then produces the result. Before
                 * onEvent has created the browser, the pairs are still copied but null is
                 * returned.
                 */
                protected String collectFormValues( 
                    Hashtable data )
                {
                    Enumeration it = this.data.keys();
                    while ( it.hasMoreElements() )
                    {
                        Object key = it.nextElement();
                        data.put( key, this.data.get( key ) );
                    }
                    
                    return    browser != null
                            ? browser.saveState( data )
                            : null;
                }
                
                public void dispose()
                {
                    // client is cleared here, so onBackPressed after dispose will fail.
                    client = null;
                    // browser is only set by onEvent, so a scene disposed before that skips the
                    // release.
                    if ( browser != null )
                        browser.releaseResources();
                    super.dispose();
                }
                
                // extended commands go to the scene, all others to the browser
                public void commandAction( Command c, Displayable d ) 
                {
                    // browser is assigned in onEvent, so the else branch relies on the scene
                    // having been shown first.
                    if ( c instanceof ExtendedCommand )
                        super.commandAction( c, d );
                    else
                        browser.commandAction( c, d );
                }
                
                public void onBackPressed()
                {
                    client.handleAction( "BACK" );
                }
                
                public void onSelect( String label )
                {
                    // The label is not used. The post command is dispatched with the browser as
                    // its source and, as an ExtendedCommand, goes to the base scene's handling.
                    commandAction( postCommand, browser );
                }
                
                
                public void releaseResources()
                {
                }
                
            }
