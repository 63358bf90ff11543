/*
 * Builds the Style2 objects as public constants at class load, files many of them in styleRegistry
 * under short codes and lowercase names, and then names them. Every Style2 call passes twelve
 * ints, a font (in some calls preceded by null or a Color), a BorderBase slot, a Decoration slot,
 * and a key array with a value array written in step, whose values may name styles declared above.
 * getStyle and getScreenStyle only read the table, while getItemStyle tries selector strings built
 * from screen, parent and item names and writes its answer back into it. clearCaches empties the
 * image cache that loadImage fills and calls clearCache on every registered style.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so all screens and items share one registry and one image cache. Class
 * initialisation runs the field initialisers and both static blocks strictly top to bottom. A
 * style can therefore refer only to styles declared above it, since a simple-name reference to a
 * later static field in an initialiser does not compile. For the same reason the registry block
 * has to come after the last style it files.
 */
public final class StyleRegistry {

	/**
	 * One ImageBackground instance is passed by screenStyle, menuStyle, implicitListStyle,
	 * photoGridViewFocused, the mix, seamless and file browser form styles and photoGridView, so
	 * whatever state it keeps is shared by all of them. Every other ImageBackground in the class
	 * is built inline for a single style.
	 */
	public static final BorderBase backImage = new ImageBackground(0xFFFFFF, "/back.img", 20, 0, 0);
	public static final BorderBase darkBlueBackground = new ColorBackground( new Color( 0x6699CC, false ) );
	/**
	 * Shared the same way as backImage by implicitListItemStyle, implicitListFocusedStyle, both
	 * interesting list item styles, normalTextStyle, boldTextStyle, implicitChoiceItemFocusedStyle
	 * and the two profile grid styles. Other styles that use the same Color arguments build their
	 * own ColorBackground, so they match in arguments but are different objects.
	 */
	public static final BorderBase whiteBackground = new ColorBackground( new Color( 0xFFFFFFFF, true ) );
	/**
	 * Obtained once with system face, plain style and medium size. Many styles pass this one Font
	 * object, while the rest call Font.getDefaultFont() or Font.getFont themselves during their
	 * own construction.
	 */
	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Both constants are null and only label the BorderBase and Decoration arguments of
	 * defaultStyle. Passing them is the same as passing null.
	 */
	public static final BorderBase emptyBackground = null;
	public static final Decoration emptyBorder = null;
	
	/**
	 * Returned as the fallback by getScreenStyle and getItemStyle, and the starting value of
	 * currentStyle and fallbackStyle. It is never put into styleRegistry, so clearCaches never
	 * reaches it. getStyle("default") also returns null, even though its styleName becomes
	 * "default".
	 */
	public static final Style2 defaultStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			emptyBackground, emptyBorder, 
			null, null );
	
	/**
	 * Uses the 17-argument form, in which the font follows the twelve ints directly with no
	 * leading Color slot, then come the BorderBase and Decoration. Its arguments match
	 * implicitListItemInterestingFocusedStyle exactly. It is named "implicitlistitemstyle" but has
	 * no registry entry, so it is reached only through this field.
	 */
	public static final Style2 implicitListItemStyle = new Style2( 
			5, 5, 0, 0, 1, 1, 1, 1, 1, 1, 2049, 0, 
			Font.getDefaultFont(), 
			whiteBackground, null,
			new short[]{ 38 }, 
			new Object[]{ "/big-blue.bmf" } );
	
	/**
	 * Puts a BorderPainter2 in the Decoration slot and builds its own ImageBackground. It is not
	 * registered, and the name it receives below is "menubar".
	 */
	public static final Style2 menuBarStyle = new Style2( 
			0, 0, 0, 0, 0, 0, 2, 2, 0, 0, 0, 0, 
			null, defaultFont, 
			new ImageBackground(0xEBF2FA, "/menubg.png", 20, 0, 0), 
			new BorderPainter2(0xCFDFEF, 1, 0, 0, 0),
			null, null );

	/**
	 * Identical to normalLabelStyle except for the eleventh int (2049 instead of 1) and the
	 * "/medium-bold.bmf" path. It is named "mandatorylabelstyle" but not registered.
	 */
	public static final Style2 mandatoryLabelStyle = new Style2( 
			0, 0, 0, 5, 1, 1, 1, 1, 1, 1, 2049, 0, 
			Font.getDefaultFont(), 
			null, null, 
			new short[] { 38 }, new Object[]{ "/medium-bold.bmf" } );
	
	/**
	 * Builds a fresh ColorBackground from the same Color arguments that whiteBackground uses, so
	 * the two are separate objects. It is named "info" and has no registry entry.
	 */
	public static final Style2 infoStyle = new Style2( 
			0, 3, -19, 25, 3, 3, 1, 1, 1, 1, 2, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 38 }, new Object[]{ "/medium.bmf" } );
	
	/**
	 * Mirror of rightCommandStyle: the first two ints are 5,0 here and 0,5 there, and the eleventh
	 * int is 1 here and 2 there. All other arguments match.
	 */
	public static final Style2 leftCommandStyle = new Style2( 
			5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 
			Font.getDefaultFont(), 
			null, null, 
			new short[] { 38 }, new Object[]{ "/medium.bmf" } );
	
	/**
	 * Its six keys 302, 318, 16, 281, 102 and 103, with MODE_A, MODE_A, a Color, MODE_B and the
	 * two arrow image paths as values, reappear in the same order in the form, file browser and
	 * grid styles further down. A change meant for all of them must be repeated in each.
	 */
	public static final Style2 screenStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			backImage, null, 
			new short[] { 302, 318, 16, 281, 102, 103 }, 
			new Object[]{ Style2.MODE_A, Style2.MODE_A, new Color( 0xFFFFFFFF, true ), Style2.MODE_B, "/arrow_up.png", "/arrow_down.png" } );
	
	/**
	 * Pairs key 18 with a Color and key 21 with Integer 1, as cacheUpdateProgressStyle does, but
	 * also puts a LineBorder in the Decoration slot and adds key 25 with MODE_B. Its three keys
	 * and three values are written in step.
	 */
	public static final Style2 progressStyle = new Style2( 
			0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 0, 0, 
			null, defaultFont, 
			null, new LineBorder( 0x6699CC, 2 ), 
			new short[] { 25, 18, 21 }, 
			new Object[]{ Style2.MODE_B, new Color( 0, false ), new Integer( 1 ) } );
	
	public static final Style2 normalTextStyle = new Style2( 
			0, 0, 5, 0, 5, 5, 5, 5, 5, 5, 0, 0, 
			Font.getDefaultFont(), 
			whiteBackground, null, 
			new short[] { 38 }, new Object[]{ "/medium.bmf" } );
	
	/**
	 * Passes -1 for ints five to ten and 3 as the eleventh int. imageItemLeftStyle and
	 * imageItemRightStyle pass zeros there, with 1 and 2 as the eleventh. It has no value arrays
	 * and no registry entry.
	 */
	public static final Style2 imageItemCenterStyle = new Style2( 
			0, 0, 3, 0, -1, -1, -1, -1, -1, -1, 3, 0, 
			null, defaultFont, 
			null, null, 
			null, null );
	
	/**
	 * Built from exactly the same arguments as containerStyle, alertContentStyle and
	 * fileBrowserVideoPreviewStyle, and in effect defaultStyle. Each is still a separate object
	 * with its own styleName, so naming or clearing one leaves the others alone. Of these, only
	 * this one, containerStyle and fileBrowserVideoPreviewStyle are registered.
	 */
	public static final Style2 containerScrollbarStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			null, null, 
			null, null );

	/**
	 * Differs from containerStyle only in the eleventh int (8243) and in a LineBorder in the
	 * Decoration slot. It is registered under its lowercase name.
	 */
	public static final Style2 fileBrowserPhotoPreviewStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 8243, 0, 
			null, defaultFont, 
			null, new LineBorder( 0xCFDFEF, 1 ), 
			null, null );

	/**
	 * Has the same arguments as blueTitleStyle. seamlessTitleStyle differs only in the fourth int
	 * (0 instead of 2), and titleBarStyle only in the first four ints. Each of the four builds its
	 * own ImageBackground from "/barbg.png", so none of the objects they create is shared.
	 */
	public static final Style2 titleStyle = new Style2( 
			0, 0, 25, 2, 9, 4, 1, 1, 1, 1, 2049, 0, 
			Font.getDefaultFont(), 
			new ImageBackground(0x6699CC, "/barbg.png", 3, 0, 0), null, 
			new short[] { 150, 38 }, new Object[]{ Style2.MODE_B, "/medium-bold-white.bmf" } );

	public static final Style2 scrollbarStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			new ColorBackground( new Color( 0xEBF2FA, false ) ), null, 
			new short[] { 120 }, new Object[]{ new Color( 0x6699CC, false ) } );
	
	/**
	 * Key 39 is paired with a ColumnLayout made for this style alone. dataContainerStyle,
	 * dynamicLoaderFocusedStyle and dynamicLoaderStyle each create their own ScrollLayout under
	 * the same key, so no two styles share a layout instance.
	 */
	public static final Style2 browserStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			null, null, 
			new short[] { 39 }, 
			new Object[]{ new ColumnLayout() } );
	
	/**
	 * Has exactly the same arguments as bluetoothProcessingStyle and, like the alert text styles
	 * below, passes a BorderPainter in the BorderBase slot. By position, key 235 sits beside
	 * Integer 22, key 190 beside "/bluetooth.png" and key 293 beside MODE_A.
	 */
	public static final Style2 bluetoothScanningStyle = new Style2( 
			0, 0, 5, 10, 5, 5, 5, 5, 5, 5, 2051, 0, 
			Font.getDefaultFont(), 
			new BorderPainter( new Color( 0xEBF2FA, false ), new Color( 0x6699CC, false ), 2 ), null,
			new short[] { 235, 190, 293, 38 }, 
			new Object[]{ new Integer( 22 ), "/bluetooth.png", Style2.MODE_A, "/medium.bmf" } );
	
	public static final Style2 alertContentStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			null, null, 
			null, null );
	
	public static final Style2 dataContainerStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			null, null,
			new short[] { 39 }, 
			new Object[]{ new ScrollLayout() } );
	
	public static final Style2 subtitleStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2050, 0, 
			Font.getDefaultFont(), 
			null, null,
			new short[] { 38 }, 
			new Object[]{ "/medium.bmf" } );
	
	public static final Style2 containerStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			null, null, 
			null, null );
	
	public static final Style2 rightCommandStyle = new Style2( 
			0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 
			Font.getDefaultFont(), 
			null, null, 
			new short[] { 38 }, new Object[]{ "/medium.bmf" } );
	
	/**
	 * Shares keys 18 and 21 and the Integer 1 with progressStyle but has no Decoration and no key
	 * 25. It gets the short name "cacheupdprogress" below and no registry entry.
	 */
	public static final Style2 cacheUpdateProgressStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			null, null, 
			new short[] { 18, 21 },
			new Object[]{ new Color( 0x6699CC, false ), new Integer( 1 ) } );
	
	/**
	 * With imageItemLeftStyle and imageItemCenterStyle this forms a set that differs mainly in the
	 * eleventh int: 1 for left, 2 for right, 3 for center. Only the left one links to
	 * imageItemFocusStyle through key 1.
	 */
	public static final Style2 imageItemRightStyle = new Style2( 
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 
			null, defaultFont, 
			null, null, 
			null, null );
	
	/**
	 * Its arguments are identical to normalTextStyle, including "/medium.bmf" under key 38. The
	 * two differ only in styleName and in the registry key they are filed under.
	 */
	public static final Style2 boldTextStyle = new Style2( 
			0, 0, 5, 0, 5, 5, 5, 5, 5, 5, 0, 0, 
			Font.getDefaultFont(), 
			whiteBackground, null, 
			new short[] { 38 }, new Object[]{ "/medium.bmf" } );
	
	public static final Style2 seamlessTitleStyle = new Style2( 
			0, 0, 25, 0, 9, 4, 1, 1, 1, 1, 2049, 0, 
			Font.getDefaultFont(), 
			new ImageBackground(0x6699CC, "/barbg.png", 3, 0, 0), null, 
			new short[] { 150, 38 }, new Object[]{ Style2.MODE_B, "/medium-bold-white.bmf" } );
	
	/**
	 * Differs from flowLayoutFocusedStyle only in the first LineBorder argument. Both pass 0 as
	 * the second one, as the fill item and dynamic loader styles also do.
	 */
	public static final Style2 flowLayoutBlueStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			null, new LineBorder( 0xEBF2FA, 0 ),
			null, null );
	
	public static final Style2 titleBarStyle = new Style2( 
			-5, -5, 5, 5, 9, 4, 1, 1, 1, 1, 2049, 0, 
			Font.getDefaultFont(), 
			new ImageBackground(0x6699CC, "/barbg.png", 3, 0, 0), null, 
			new short[] { 150, 38 }, new Object[]{ Style2.MODE_B, "/medium-bold-white.bmf" } );
	
	/**
	 * alertTextStyle, the success and error alert text styles and the three bluetooth scan result
	 * styles share the same twelve ints, font call and BorderPainter arguments, and differ only in
	 * their key arrays. The success, done and none variants pair key 190 with "/info.png", the
	 * error variants with "/error.png". Each builds its own BorderPainter.
	 */
	public static final Style2 alertTextStyle = new Style2( 
			0, 0, 5, 10, 5, 5, 5, 5, 5, 5, 2051, 0, 
			Font.getDefaultFont(), 
			new BorderPainter( new Color( 0xEBF2FA, false ), new Color( 0x6699CC, false ), 2 ), null,
			new short[] { 38 }, 
			new Object[]{ "/medium.bmf" } );
	
	public static final Style2 successAlertTextStyle = new Style2( 
			0, 0, 5, 10, 5, 5, 5, 5, 5, 5, 2051, 0, 
			Font.getDefaultFont(), 
			new BorderPainter( new Color( 0xEBF2FA, false ), new Color( 0x6699CC, false ), 2 ), null,
			new short[] { 190, 38 }, 
			new Object[]{ "/info.png", "/medium.bmf" } );
	
	public static final Style2 errorAlertTextStyle = new Style2( 
			0, 0, 5, 10, 5, 5, 5, 5, 5, 5, 2051, 0, 
			Font.getDefaultFont(), 
			new BorderPainter( new Color( 0xEBF2FA, false ), new Color( 0x6699CC, false ), 2 ), null,
			new short[] { 190, 38 }, 
			new Object[]{ "/error.png", "/medium.bmf" } );
	
	public static final Style2 bluetoothScanDoneStyle = new Style2( 
			0, 0, 5, 10, 5, 5, 5, 5, 5, 5, 2051, 0, 
			Font.getDefaultFont(), 
			new BorderPainter( new Color( 0xEBF2FA, false ), new Color( 0x6699CC, false ), 2 ), null,
			new short[] { 190, 38 }, 
			new Object[]{ "/info.png", "/medium.bmf" } );
	
	public static final Style2 bluetoothScanNoneStyle = new Style2( 
			0, 0, 5, 10, 5, 5, 5, 5, 5, 5, 2051, 0, 
			Font.getDefaultFont(), 
			new BorderPainter( new Color( 0xEBF2FA, false ), new Color( 0x6699CC, false ), 2 ), null,
			new short[] { 190, 38 }, 
			new Object[]{ "/info.png", "/medium.bmf" } );
	
	public static final Style2 bluetoothScanErrorStyle = new Style2( 
			0, 0, 5, 10, 5, 5, 5, 5, 5, 5, 2051, 0, 
			Font.getDefaultFont(), 
			new BorderPainter( new Color( 0xEBF2FA, false ), new Color( 0x6699CC, false ), 2 ), null,
			new short[] { 190, 38 }, 
			new Object[]{ "/error.png", "/medium.bmf" } );
	
	public static final Style2 bluetoothProcessingStyle = new Style2( 
			0, 0, 5, 10, 5, 5, 5, 5, 5, 5, 2051, 0, 
			Font.getDefaultFont(), 
			new BorderPainter( new Color( 0xEBF2FA, false ), new Color( 0x6699CC, false ), 2 ), null,
			new short[] { 235, 190, 293, 38 }, 
			new Object[]{ new Integer( 22 ), "/bluetooth.png", Style2.MODE_A, "/medium.bmf" } );
	
	public static final Style2 fileBrowserVideoPreviewStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			null, null,
			null, null );
	
	/**
	 * Target of key 1 in menuStyle, menuItemStyle, menuFocusedInterestingStyle and the mix,
	 * seamless, file browser and file browser preview form styles, so editing it changes all of
	 * them at once. It is registered under code "6".
	 */
	public static final Style2 menuFocusedStyle = new Style2( 
			0, 0, 5, 0, 1, 1, 1, 5, 1, 1, 19, 0, 
			Font.getDefaultFont(), 
			null, new LineBorder( 0x6699CC, 1 ), 
			new short[] { 38 }, new Object[]{ "/medium.bmf" } );
	
	/**
	 * Key 59 is paired with Integer 38 here, with 40 in wwwLabelNoBoldStyle and with 0 in
	 * scrapLabelStyle. That Integer is a value and has no tie to key 38, which in the same array
	 * is paired with a "/...bmf" path.
	 */
	public static final Style2 wwwLabelStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2049, 0, 
			Font.getDefaultFont(), 
			null, null, 
			new short[] { 59, 38 }, 
			new Object[]{ new Integer( 38 ), "/medium-bold.bmf" } );
	
	public static final Style2 wwwLabelNoBoldStyle = new Style2( 
			0, 0, 0, 5, 1, 1, 1, 1, 1, 1, 2049, 0, 
			Font.getDefaultFont(), 
			null, null, 
			new short[] { 59, 38 }, new Object[]{ new Integer( 40 ), "/medium.bmf" } );
	
	public static final Style2 scrapLabelStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 
			null, defaultFont, 
			null, null, 
			new short[] { 59 }, new Object[]{ new Integer( 0 ) } );
	
	/**
	 * Named under key 117 by photoCanvasTransparentStyle, photoCanvasColoredStyle and splashStyle,
	 * and registered as "S". Its ColorBackground is built inline rather than taken from
	 * whiteBackground.
	 */
	public static final Style2 menuBarTransparent = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			null, null );
	
	/**
	 * Target of key 1 in both menu and popupMenu. menu matches it apart from that key-1 entry, and
	 * popupMenu also changes the eleventh int to 1027. It is registered as "M".
	 */
	public static final Style2 menuFocused = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1024, 0, 
			null, defaultFont, 
			new ColorBackground( new Color( 0xEBF2FA, false ) ), new LineBorder( 0x6699CC, 1 ), 
			null, null );
	
	/**
	 * Key-1 target of both menuItem and separatorStyle, and registered as "G".
	 */
	public static final Style2 menuItemFocused = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 38 }, new Object[]{ "/medium.bmf" } );
	
	/**
	 * First of the focused menu item family that runs down to cancelButtonFocusedStyle. All of
	 * them share the twelve ints, the font call and an inline ColorBackground, and differ only in
	 * one image path and the key it sits under: 191 for the three key styles, 146 for the submenu
	 * style and 190 for the rest. Each is registered under a short code and named by key 1 of its
	 * unfocused partner further down.
	 */
	public static final Style2 menuItemKey1FocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 191, 38 }, new Object[]{ "/menubutton1.png", "/medium.bmf" } );

	public static final Style2 menuItemKey2FocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 191, 38 }, new Object[]{ "/menubutton2.png", "/medium.bmf" } );
	
	public static final Style2 menuItemKey3FocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 191, 38 }, 
			new Object[]{ "/menubutton3.png", "/medium.bmf" } );
	
	public static final Style2 menuItemSubFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 146, 38 }, new Object[]{ "/submenu.png", "/medium.bmf" } );
	
	public static final Style2 menuItemHomeFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/home.png", "/medium.bmf" } );
	
	public static final Style2 menuItemBuzzFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/buzz.png", "/medium.bmf" } );
	
	public static final Style2 menuItemInboxFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/inbox.png", "/medium.bmf" } );
	
	public static final Style2 menuItemAddressBookFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/addressbook.png", "/medium.bmf" } );
	
	public static final Style2 menuItemSpotsFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/spots.png", "/medium.bmf" } );
	
	public static final Style2 menuItemArrowInFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/arrow_in.png", "/medium.bmf" } );
	
	public static final Style2 menuItemZoomInFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/menubutton1.png", "/medium.bmf" } );
	
	public static final Style2 menuItemZoomOutFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/menubutton3.png", "/medium.bmf" } );
	
	public static final Style2 menuItemUploadFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/upload.png", "/medium.bmf" } );

	public static final Style2 menuItemWwwFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/www.png", "/medium.bmf" } );
	
	public static final Style2 menuItemBtFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/bticon.png", "/medium.bmf" } );
	
	public static final Style2 menuItemProfileFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/profile.png", "/medium.bmf" } );
	
	public static final Style2 menuItemPrivateFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/member_to_member.png", "/medium.bmf" } );
	
	public static final Style2 menuItemGroupPrivateFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/group_private_broadcast.png", "/medium.bmf" } );
	
	public static final Style2 menuItemGroupPublicFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/group_public_broadcast.png", "/medium.bmf" } );
	
	public static final Style2 menuItemFriendsInvitationFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/friends_invitation.png", "/medium.bmf" } );

	public static final Style2 menuItemGroupInvitationFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/group_invitation.png", "/medium.bmf" } );
	
	public static final Style2 menuItemReactionFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/reaction.png", "/medium.bmf" } );
	
	public static final Style2 menuItemNotificationFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/general_notification.png", "/medium.bmf" } );
	
	public static final Style2 cancelButtonFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0x6699CC, false ) ), null, 
			new short[] { 190, 38 }, new Object[]{ "/cancel.png", "/medium.bmf" } );
	
	/**
	 * Keeps its extra settings as two Strings and two Integers under keys 243, 278, 279 and 246,
	 * and the Strings stay String objects here. thumbListItemStyle repeats the same four pairs and
	 * adds key 1 pointing here. That style passes 3 rather than 2 for the first four ints and has
	 * no Decoration.
	 */
	public static final Style2 thumbListItemFocusedStyle = new Style2( 
			2, 2, 2, 2, 1, 1, 1, 1, 1, 5, 2049, 0, 
			null, defaultFont, 
			null, new LineBorder( 0, 1 ), 
			new short[] { 243, 278, 279, 246 }, 
			new Object[]{ "45%", "left", new Integer( 5 ), new Integer( 2 ) } );

	/**
	 * Paired with mainMenuStyle, whose key 1 points here. Ints five to eight are 9,4,4,4 here and
	 * 10,5,5,5 there. Only this one sets a BorderBase and a Decoration, and the "/...bmf" paths
	 * differ.
	 */
	public static final Style2 mainMenuFocusedStyle = new Style2( 
			-5, -5, 0, 0, 9, 4, 4, 4, 1, 8, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xEBF2FA, false ) ), 
			new LineBorder( 0xCFDFEF, 1 ),
			new short[] { 38 }, new Object[]{ "/medium-bold-darkblue.bmf" } );
	
	public static final Style2 focusedUrlStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2049, 0, 
			Font.getDefaultFont(), 
			null, null, 
			new short[] { 38 }, new Object[]{ "/medium-bold-darkblue.bmf" } );
	
	/**
	 * Pairs keys 144 and 145 each with Integer 150. fixedContainerStyle repeats both pairs and
	 * adds key 1 pointing here, so a change to either number has to be made in both.
	 */
	public static final Style2 fixedContainerFocusedStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			null, null,
			new short[] { 144, 145 }, new Object[]{ new Integer( 150 ), new Integer( 150 ) } );

	/**
	 * Ints five to eight are 9,0,4,4 here and 10,1,5,5 in wwwContainerStyle. Only this form has a
	 * BorderBase and a Decoration; wwwContainerStyle reaches it through key 1.
	 */
	public static final Style2 wwwContainerFocusedStyle = new Style2( 
			-5, -5, 0, 0, 9, 0, 4, 4, 1, 1, 0, 0, 
			null, defaultFont, 
			new ColorBackground( new Color( 0xEBF2FA, false ) ), new LineBorder( 0xCFDFEF, 1 ), 
			null, null );
	
	/**
	 * Matches buttonStyle except for three things: the first LineBorder argument (0xCC0033 here,
	 * 0x6699CC there), the "/medium-bold.bmf" path, and buttonStyle's key-1 link back to this
	 * style.
	 */
	public static final Style2 buttonFocusedStyle = new Style2( 
			3, 3, 3, 3, 1, 1, 1, 1, 1, 1, 3, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xEBF2FA, false ) ), new LineBorder( 0xCC0033, 2 ), 
			new short[] { 38 }, new Object[]{ "/medium-bold.bmf" } );
	
	/**
	 * Creates its own ScrollLayout for key 39. dynamicLoaderStyle, which points here through key
	 * 1, creates a second one, so the two styles never hold the same layout instance.
	 */
	public static final Style2 dynamicLoaderFocusedStyle = new Style2( 
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
			null, defaultFont, 
			null, new LineBorder( 0xFFFFFF, 0 ),
			new short[] { 39 }, new Object[]{ new ScrollLayout() } );

	public static final Style2 dynamicLoaderFocusedItemStyle = new Style2( 
			-5, -5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
			null, defaultFont, 
			null, new LineBorder( 0xFFFFFF, 0 ),
			null, null );

	public static final Style2 fileBrowserItemFocusedStyle = new Style2( 
			0, 0, 0, 0, 3, 3, 4, 4, 1, 8, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xEBF2FA, false ) ), new LineBorder( 0x6699CC, 1 ),
			new short[] { 38 }, new Object[]{ "/medium.bmf" } );
	
	/**
	 * Differs from containerStyle only in the eleventh int, 10291. loaderStyle points here through
	 * key 1.
	 */
	public static final Style2 loaderFocusedStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 10291, 0, 
			null, defaultFont, 
			null, null,
			null, null );
	
	/**
	 * Key 320 pairs with one Color and key 321 with another. audioRecordItemStyle repeats both
	 * pairs after its key-1 link here, and the two build separate Color and ColorBackground
	 * objects.
	 */
	public static final Style2 audioRecordItemFocusedStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 320, 321 },
			new Object[]{ new Color( 0x6699CC, false ), new Color( 0xEBF2FA, false ) } );
	
	/**
	 * Uses the 18-argument form with a Color ahead of the bold font, and the twelfth int repeats
	 * that Color's hex argument. Its arguments are identical to browserTextBoldFocused.
	 * browserTextFocused, browserTextItalicFocused and browserTextBoldItalicFocused follow the
	 * same pattern and differ only in font style.
	 */
	public static final Style2 browserLinkFocused = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0xFF0000, 
			new Color( 0xFF0000, false ), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 
			null, null, 
			new short[] { 209 }, new Object[]{ Style2.MODE_B } );
	
	public static final Style2 imageItemFocusStyle = new Style2( 
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 
			null, defaultFont, 
			null, null, 
			null, null );
	
	public static final Style2 browserTextItalicFocused = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0xFF0000, 
			new Color( 0xFF0000, false ), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM), 
			null, null, 
			new short[] { 209 }, new Object[]{ Style2.MODE_B } );
	
	/**
	 * Named under key 2 by the menu, implicit list, form, file browser and grid styles, and
	 * registered as "5". titleStyle has identical arguments but is a separate object.
	 */
	public static final Style2 blueTitleStyle = new Style2( 
			0, 0, 25, 2, 9, 4, 1, 1, 1, 1, 2049, 0, 
			Font.getDefaultFont(), 
			new ImageBackground(0x6699CC, "/barbg.png", 3, 0, 0), null, 
			new short[] { 150, 38 }, new Object[]{ Style2.MODE_B, "/medium-bold-white.bmf" } );
	
	public static final Style2 fillItemFocusedStyle = new Style2( 
			0, 0, 0, -30, 1, 1, 0, 0, 0, 1, 0, 0, 
			null, defaultFont, 
			null, new LineBorder( 0xFFFFFF, 0 ), 
			null, null );
	
	/**
	 * Differs from implicitListItemInterestingFocusedStyle only in its "/...bmf" path.
	 * implicitListStyle reaches it through key 1.
	 */
	public static final Style2 implicitListFocusedStyle = new Style2( 
			5, 5, 0, 0, 1, 1, 1, 1, 1, 1, 2049, 0, 
			Font.getDefaultFont(), 
			whiteBackground, null, 
			new short[] { 38 }, new Object[]{ "/big-red.bmf" } );
	
	/**
	 * Named under key 3 by the album, popup, editable popup and multiple choice styles, and
	 * registered as "7".
	 */
	public static final Style2 normalLabelStyle = new Style2( 
			0, 0, 0, 5, 1, 1, 1, 1, 1, 1, 1, 0, 
			Font.getDefaultFont(), 
			null, null, 
			new short[] { 38 }, new Object[]{ "/medium.bmf" } );

	public static final Style2 browserTextBoldFocused = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0xFF0000, 
			new Color( 0xFF0000, false ), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 
			null, null, 
			new short[] { 209 }, new Object[]{ Style2.MODE_B } );
	
	public static final Style2 browserTextFocused = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0xFF0000, 
			new Color( 0xFF0000, false ), Font.getDefaultFont(), 
			null, null, 
			new short[] { 209 }, new Object[]{ Style2.MODE_B } );
	
	/**
	 * Named under key 3 by the labeled popup, text field, chat, login and big text field styles
	 * and by the choice styles. It is registered as "0", the first short code.
	 */
	public static final Style2 blackLabelStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getDefaultFont(), 
			null, null, 
			new short[] { 38 }, new Object[]{ "/medium-bold.bmf" } );
	
	/**
	 * Key 39 holds a GridNavigator made for this style alone, and keys 273, 253 and 274 hold 75, 2
	 * and 25. photoGridView2 repeats those three numbers after its key-1 link here, so a change
	 * has to be made in both.
	 */
	public static final Style2 photoGridViewFocused2 = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			null, null, 
			new short[] { 39, 273, 253, 274 }, 
			new Object[]{ new GridNavigator(), new Integer( 75 ), new Integer( 2 ), new Integer( 25 ) } );
	
	public static final Style2 browserTextBoldItalicFocused = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0xFF0000, 
			new Color( 0xFF0000, false ), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM), 
			null, null, 
			new short[] { 209 }, new Object[]{ Style2.MODE_B } );
	
	public static final Style2 flowLayoutFocusedStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			null, new LineBorder( 0xFFFFFF, 0 ),
			null, null );

	/**
	 * Shares ints five to ten and key 150 with the title styles but has no BorderBase, an eleventh
	 * int of 2051 and the "/medium.bmf" path. It is named under key 2 by the please-wait, photo
	 * canvas, splash and alert styles and registered as "A".
	 */
	public static final Style2 transparentTitleStyle = new Style2( 
			0, 0, 0, 0, 9, 4, 1, 1, 1, 1, 2051, 0, 
			Font.getDefaultFont(), 
			null, null, 
			new short[] { 150, 38 }, new Object[]{ Style2.MODE_B, "/medium.bmf" } );

	/**
	 * Same arguments as implicitListItemStyle, including the shared whiteBackground.
	 * implicitListItemInterestingStyle points here through key 1.
	 */
	public static final Style2 implicitListItemInterestingFocusedStyle = new Style2( 
			5, 5, 0, 0, 1, 1, 1, 1, 1, 1, 2049, 0, 
			Font.getDefaultFont(), 
			whiteBackground, null, 
			new short[] { 38 }, new Object[]{ "/big-blue.bmf" } );
	
	/**
	 * Keys 290 and 218 hold the Strings "-92" and "-20", not Integers, and mapItemStyle repeats
	 * the same two Strings. The focused and unfocused forms differ only in the first LineBorder
	 * argument and in mapItemStyle's key-1 link.
	 */
	public static final Style2 mapItemFocusedStyle = new Style2( 
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
			null, defaultFont, 
			null, new LineBorder( 0xCC0033, 2 ),
			new short[] { 290, 218 }, new Object[]{ "-92", "-20" } );
	
	/**
	 * Adds a RoundBorder and an eleventh int of 2049 to the red browser pattern. browserInput
	 * points here through key 1, using a different RoundBorder, 2 for ints five to ten, and a
	 * Color built from 0.
	 */
	public static final Style2 browserInputFocused = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2049, 0xFF0000, 
			new Color( 0xFF0000, false ), Font.getDefaultFont(), 
			null, new RoundBorder( 0x142850, 2, 10, 10 ), 
			new short[] { 209 }, new Object[]{ Style2.MODE_B } );
	
	/**
	 * Points key 3 at blackLabelStyle, which works only because that field is declared above.
	 * Because a reference to a later style would not compile and the fields are final, style
	 * references in this class can never form a cycle.
	 */
	public static final Style2 labeledPopupChoiceFocusedStyle = new Style2( 
			10, 16, 0, 0, 1, 1, 1, 1, 0, 1, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0xCC0033, 2 ), 
			new short[] { 3, 247, 8, 13, 38 }, 
			new Object[]{ blackLabelStyle, Style2.MODE_A, new Color( 0xCC0033, false ), "/popup.img", "/medium.bmf" } );
	
	/**
	 * Key-1 target of wwwTextFieldStyle, prefilledTextFieldStyle and also
	 * searchTextFieldFocusedStyle, which is itself a focused style. It has eight keys and eight
	 * values and is registered as "3".
	 */
	public static final Style2 wwwTextFieldFocusedStyle = new Style2( 
			10, 16, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0xCC0033, 2 ), 
			new short[] { 3, 247, 315, 264, 232, 226, 236, 38 }, 
			new Object[]{ wwwLabelStyle, Style2.MODE_A, new Color( 0x6699CC, false ), 
						new Color( 0xEBF2FA, false ), new Color( 0xCFDFEF, false ), new Integer( 19 ), new Integer( 25 ), "/medium-bold.bmf" } );
	
	public static final Style2 wwwTextFieldNoBoldFocusedStyle = new Style2( 
			10, 16, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0xCC0033, 2 ), 
			new short[] { 3, 247, 315, 264, 232, 226, 236, 38 }, 
			new Object[]{ wwwLabelNoBoldStyle, Style2.MODE_A, new Color( 0x6699CC, false ), 
						new Color( 0xEBF2FA, false ), new Color( 0xCFDFEF, false ), new Integer( 19 ), new Integer( 25 ), "/medium-bold.bmf" } );
	
	/**
	 * Differs from the other focused text field styles in its first ints 5 and 15, a fifth int of
	 * 20, and an ImageBackground built from "/search.png". Its key 1 points at
	 * wwwTextFieldFocusedStyle, so following key 1 from here leads to another focused style.
	 */
	public static final Style2 searchTextFieldFocusedStyle = new Style2( 
			5, 15, 0, 5, 20, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ImageBackground(0xFFFFFF, "/search.png", 6, 0, 0), new LineBorder( 0x6699CC, 2 ), 
			new short[] { 3, 247, 1, 315, 264, 232, 226, 236, 38 }, 
			new Object[]{ wwwLabelStyle, Style2.MODE_A, wwwTextFieldFocusedStyle, 
						new Color( 0x6699CC, false ), new Color( 0xEBF2FA, false ), new Color( 0xCFDFEF, false ), new Integer( 19 ), new Integer( 25 ), "/medium.bmf" } );
	
	/**
	 * Lists keys 226 and 232 in the opposite order from wwwTextFieldFocusedStyle and swaps their
	 * values to match. Key 226 therefore still sits beside Integer 19, and key 232 beside the
	 * Color built from 0xCFDFEF. Reordering one array without the other would change those pairs.
	 */
	public static final Style2 loginTextFieldFocusedStyle = new Style2( 
			10, 16, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0xCC0033, 2 ), 
			new short[] { 3, 247, 315, 264, 226, 232, 236, 38 }, 
			new Object[]{ blackLabelStyle, Style2.MODE_B, new Color( 0x6699CC, false ), 
						new Color( 0xEBF2FA, false ), new Integer( 19 ), new Color( 0xCFDFEF, false ), new Integer( 25 ), "/medium-bold.bmf" } );
	
	/**
	 * Puts key 144 with Integer 150 first and points key 3 at scrapLabelStyle.
	 * scrapsTextFieldStyle repeats both and adds key 1 pointing here.
	 */
	public static final Style2 scrapsTextFieldFocusedStyle = new Style2( 
			10, 16, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), new LineBorder( 0xCC0033, 2 ), 
			new short[] { 144, 3, 247, 315, 264, 232, 226, 236, 38 }, 
			new Object[]{ new Integer( 150 ), scrapLabelStyle, Style2.MODE_B, new Color( 0x6699CC, false ), 
						new Color( 0xEBF2FA, false ), new Color( 0xCFDFEF, false ), new Integer( 19 ), new Integer( 25 ), "/medium-bold.bmf" } );
	
	public static final Style2 editablePopupChoiceItemFocusedStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2049, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 
			null, null, 
			new short[] { 3, 247, 38 }, 
			new Object[]{ wwwLabelStyle, Style2.MODE_A, "/medium-bold.bmf" } );
	
	/**
	 * Same shape as scrapsTextFieldFocusedStyle, but with blackLabelStyle under key 3, a
	 * ColorBackground built from 0xFFFFFF and false, and "/medium.bmf" as the last value.
	 */
	public static final Style2 bigTextFieldFocusedStyle = new Style2( 
			10, 16, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0xCC0033, 2 ), 
			new short[] { 144, 3, 247, 315, 264, 232, 226, 236, 38 }, 
			new Object[]{ new Integer( 150 ), blackLabelStyle, Style2.MODE_B, new Color( 0x6699CC, false ), 
						new Color( 0xEBF2FA, false ), new Color( 0xCFDFEF, false ), new Integer( 19 ), new Integer( 25 ), "/medium.bmf" } );
	
	/**
	 * Key-1 target of textFieldStyle and chatTextFieldStyle. It has only keys 3 and 38, while both
	 * of those styles carry nine keys.
	 */
	public static final Style2 textFieldFocusedStyle = new Style2( 
			10, 20, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), new LineBorder( 0x6699CC, 1 ),
			new short[] { 3, 38 }, 
			new Object[]{ blackLabelStyle, "/medium-bold.bmf" } );
	
	/**
	 * Twelve keys and twelve values. The GridNavigator is a fresh instance, not shared with
	 * photoGridView or photoGridViewFocused2.
	 */
	public static final Style2 photoGridViewFocused = new Style2( 
			0, 0, 0, 0, 5, 5, 0, 0, 1, 1, 2067, 0, 
			Font.getDefaultFont(), 
			backImage, new LineBorder( 0x6699CC, 1 ),
			new short[] { 39, 273, 253, 274, 2, 302, 318, 16, 281, 102, 103, 38 }, 
			new Object[]{ new GridNavigator(), new Integer( 50 ), new Integer( 2 ), new Integer( 50 ),
				blueTitleStyle, Style2.MODE_A, Style2.MODE_A, new Color( 0xFFFFFFFF, true ), Style2.MODE_B, "/arrow_up.png", "/arrow_down.png", "/medium.bmf" } );
	
	/**
	 * Reached through key 1 from exclusiveChoiceStyle and from implicitChoiceItemFocusedStyle, so
	 * implicitChoiceStyle leads here in two steps.
	 */
	public static final Style2 choiceItemFocusedStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 2, 1, 2048, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 3, 38 }, new Object[]{ blackLabelStyle, "/medium-bold.bmf" } );
	
	/**
	 * Middle link of a three-step chain: menuItemInterestingStyle points here through key 1, and
	 * this style points on to menuFocusedStyle.
	 */
	public static final Style2 menuFocusedInterestingStyle = new Style2( 
			0, 0, 5, 0, 2, 1, 1, 5, 1, 1, 19, 0, 
			Font.getDefaultFont(), 
			null, null, 
			new short[] { 1, 38 }, new Object[]{ menuFocusedStyle, "/medium-bold.bmf" } );
	
	public static final Style2 popupChoiceItemFocusedStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2049, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 
			null, null, 
			new short[] { 3, 247, 38 }, 
			new Object[]{ wwwLabelStyle, Style2.MODE_A, "/medium-bold.bmf" } );
	
	/**
	 * Matches popupChoiceFocusedStyle except for the first two ints, which are 8,8 here and 48,16
	 * there.
	 */
	public static final Style2 albumChoiceFocusedStyle = new Style2( 
			8, 8, 0, 0, 1, 1, 1, 1, 0, 1, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0xCC0033, 2 ), 
			new short[] { 8, 13, 3, 247, 38 }, 
			new Object[]{ new Color( 0xCC0033, false ), "/popup.img", normalLabelStyle, Style2.MODE_A, "/medium.bmf" } );
	
	public static final Style2 editablePopupFocusedStyle = new Style2( 
			10, 16, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0xCC0033, 2 ), 
			new short[] { 3, 247, 315, 264, 226, 232, 236, 38 }, 
			new Object[]{ wwwLabelStyle, Style2.MODE_A, new Color( 0x6699CC, false ), 
						new Color( 0xEBF2FA, false ), new Integer( 19 ), new Color( 0xCFDFEF, false ), new Integer( 25 ), "/medium-bold.bmf" } );
	
	/**
	 * A focused style that itself carries key 1, pointing on to choiceItemFocusedStyle.
	 * implicitChoiceStyle lists keys 3, 8, 11 and 12 in a different order, with its values moved
	 * to match, so key 3 still pairs with blackLabelStyle in both.
	 */
	public static final Style2 implicitChoiceItemFocusedStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 3, 1, 1, 1, 2048, 0, 
			Font.getDefaultFont(), 
			whiteBackground, null, 
			new short[] { 3, 1, 8, 11, 12, 38 }, 
			new Object[]{ blackLabelStyle, choiceItemFocusedStyle, new Color( 0xFFFFFF, false ), "/radio_button_ges.png", "/radio_button.png", 
						"/medium-bold.bmf" } );
		
	/**
	 * Lists key 301 first, while profileGridView lists it seventh, after its key-1 entry. Because
	 * the values move with the keys, both still pair 301 with MODE_B, 311 with 33, 253 with 3 and
	 * 274 with 33. This style has fourteen pairs and profileGridView has fifteen.
	 */
	public static final Style2 profileGridViewFocused = new Style2( 
			0, 0, 0, 0, 5, 5, 0, 0, 1, 1, 2067, 0, 
			Font.getDefaultFont(), 
			whiteBackground, new LineBorder( 0xFFFFFF, 0 ), 
			new short[] { 301, 39, 311, 273, 253, 274, 2, 302, 318, 16, 281, 102, 103, 38 }, 
			new Object[]{ Style2.MODE_B, new GridNavigator(), new Integer( 33 ), new Integer( 33 ), new Integer( 3 ), new Integer( 33 ), blueTitleStyle, Style2.MODE_A, 
						Style2.MODE_A, new Color( 0xFFFFFFFF, true ), Style2.MODE_B, "/arrow_up.png", "/arrow_down.png", "/medium.bmf" } );
	
	/**
	 * Key-1 target of both popupChoiceStyle and editablePopupChoiceStyle, so the editable popup
	 * shares this focused form with the plain one.
	 */
	public static final Style2 popupChoiceFocusedStyle = new Style2( 
			48, 16, 0, 0, 1, 1, 1, 1, 0, 1, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0xCC0033, 2 ), 
			new short[] { 8, 13, 3, 247, 38 }, 
			new Object[]{ new Color( 0xCC0033, false ), "/popup.img", normalLabelStyle, Style2.MODE_A, "/medium.bmf" } );
	
	public static final Style2 multipleChoiceFocusedStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 3, 38 }, 
			new Object[]{ normalLabelStyle, "/medium-bold.bmf" } );
	
	public static final Style2 menuItemInterestingStyle = new Style2( 
			0, 0, 5, 0, 17, 1, 1, 5, 1, 1, 19, 0, 
			Font.getDefaultFont(), 
			null, null, 
			new short[] { 1, 38 }, 
			new Object[]{ menuFocusedInterestingStyle, "/medium-bold.bmf" } );
	
	/**
	 * Passes -1 as the first ImageBackground argument and points key 2 at transparentTitleStyle.
	 * pleaseWaitCanvasColoredStyle, both photo canvas styles, splashStyle and alertStyle also use
	 * transparentTitleStyle under key 2.
	 */
	public static final Style2 pleaseWaitCanvasTransparentStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			new ImageBackground(-1, "/void.png", 3, 0, 0), null, 
			new short[] { 2, 304, 224 }, 
			new Object[]{ transparentTitleStyle, new Integer( -45 ), new Integer( 4 ) } );
	
	public static final Style2 implicitChoiceStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 3, 1, 1, 1, 2048, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 1, 3, 8, 11, 12, 38 }, 
			new Object[]{ implicitChoiceItemFocusedStyle, blackLabelStyle, new Color( 0xFFFFFF, false ), "/radio_button_ges.png", "/radio_button.png", "/medium.bmf" } );
	
	public static final Style2 dynamicLoaderStyle = new Style2( 
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
			null, defaultFont, 
			null, new LineBorder( 0xFFFFFF, 0 ), 
			new short[] { 1, 39 }, 
			new Object[]{ dynamicLoaderFocusedStyle, new ScrollLayout() } );

	public static final Style2 pleaseWaitCanvasColoredStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), null,
			new short[] { 2, 16 }, 
			new Object[]{ transparentTitleStyle, new Color( 0xFFFFFFFF, true ) } );
	
	/**
	 * Nine keys and nine values, paired by position. Key 1 points at textFieldFocusedStyle and key
	 * 3 at blackLabelStyle. Key 232 with the Color built from 0xCFDFEF comes ahead of key 226 with
	 * Integer 19.
	 */
	public static final Style2 textFieldStyle = new Style2( 
			10, 16, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), new LineBorder( 0x6699CC, 1 ), 
			new short[] { 1, 3, 247, 315, 264, 232, 226, 236, 38 }, 
			new Object[]{ textFieldFocusedStyle, blackLabelStyle, Style2.MODE_A, new Color( 0x6699CC, false ), 
						new Color( 0xEBF2FA, false ), new Color( 0xCFDFEF, false ), new Integer( 19 ), new Integer( 25 ), "/medium.bmf" } );
	
	public static final Style2 browserTextItalic = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			new Color( 0, false ), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM), 
			null, null, 
			new short[] { 209, 1 }, 
			new Object[]{ Style2.MODE_B, browserTextItalicFocused } );
	
	/**
	 * Has the styleName "menustyle" but no registry entry. getStyle("menustyle") therefore returns
	 * null, and a screen named that way gets defaultStyle from getScreenStyle.
	 */
	public static final Style2 menuStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2099, 0, 
			Font.getDefaultFont(), 
			backImage, null, 
			new short[] { 1, 2, 36, 302, 16, 38 }, 
			new Object[]{ menuFocusedStyle, blueTitleStyle, new Color( 0x00FF00, false ), Style2.MODE_A, new Color( 0xFFFFFFFF, true ), "/medium.bmf" } );
	
	public static final Style2 audioRecordItemStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 1, 320, 321 },
			new Object[]{ audioRecordItemFocusedStyle, new Color( 0x6699CC, false ), new Color( 0xEBF2FA, false ) } );
	
	/**
	 * Keys 144, 58 and 145 hold 6, 70 and 6. Key 1 points at menuItemFocused, the same focused
	 * style that menuItem uses, and a BorderPainter2 sits in the Decoration slot.
	 */
	public static final Style2 separatorStyle = new Style2( 
			0, 0, 3, 3, 3, 3, 1, 1, 1, 5, 3, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), new BorderPainter2( 0xCCCCCC, 1, 0, 0, 0 ), 
			new short[] { 144, 58, 145, 1, 38 }, 
			new Object[]{ new Integer( 6 ), new Integer( 70 ), new Integer( 6 ), menuItemFocused, "/medium.bmf" } );

	public static final Style2 chatTextFieldStyle = new Style2( 
			0, 0, 0, 5, 1, 1, 1, 1, 1, 1, 2049, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), new LineBorder( 0x6699CC, 1 ), 
			new short[] { 1, 3, 247, 315, 264, 226, 232, 236, 38 }, 
			new Object[]{ textFieldFocusedStyle, blackLabelStyle, Style2.MODE_A, new Color( 0x6699CC, false ), 
						new Color( 0xEBF2FA, false ), new Integer( 19 ), new Color( 0xCFDFEF, false ), new Integer( 25 ), "/medium.bmf" } );
	
	public static final Style2 implicitListItemInterestingStyle = new Style2( 
			5, 5, 0, 0, 1, 1, 1, 1, 1, 1, 2049, 0, 
			Font.getDefaultFont(), 
			whiteBackground, null, 
			new short[] { 1, 38 }, 
			new Object[]{ implicitListItemInterestingFocusedStyle, "/big-blue.bmf" } );
	
	public static final Style2 multipleChoiceStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 1, 3, 38 }, new Object[]{ multipleChoiceFocusedStyle, normalLabelStyle, "/medium.bmf" } );
	
	/**
	 * Like menuStyle, it is named but not registered. Key 1 points at implicitListFocusedStyle and
	 * key 2 at blueTitleStyle; key 2 is listed fifth here but second in menuStyle.
	 */
	public static final Style2 implicitListStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 49, 0, 
			Font.getDefaultFont(), 
			backImage, null, 
			new short[] { 1, 36, 302, 16, 2, 38 }, 
			new Object[]{ implicitListFocusedStyle, new Color( 0x00FF00, false ), Style2.MODE_A, new Color( 0xFFFFFFFF, true ), blueTitleStyle, "/medium.bmf" } );
	
	/**
	 * Uses a Color built from 0 and the default font, with key 1 pointing at browserTextFocused.
	 * browserTextItalic, browserTextBold and browserTextBoldItalic follow the same layout, each
	 * with the matching font and focused style.
	 */
	public static final Style2 browserText = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			new Color( 0, false ), Font.getDefaultFont(), 
			null, null, 
			new short[] { 209, 1 }, 
			new Object[]{ Style2.MODE_B, browserTextFocused } );
	
	/**
	 * Key 1 is the fifth of six entries here, whereas it is first in menuItem and last in
	 * mapItemStyle, so a key has no fixed slot across styles.
	 */
	public static final Style2 popupChoiceStyle = new Style2( 
			48, 16, 0, 0, 1, 1, 1, 1, 0, 1, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0x6699CC, 2 ), 
			new short[] { 8, 13, 3, 247, 1, 38 }, 
			new Object[]{ new Color( 0xCC0033, false ), "/popup.img", normalLabelStyle, Style2.MODE_A, popupChoiceFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menu = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1024, 0, 
			null, defaultFont, 
			new ColorBackground( new Color( 0xEBF2FA, false ) ), new LineBorder( 0x6699CC, 1 ), 
			new short[] { 1 }, new Object[]{ menuFocused } );

	/**
	 * Has the same arguments as mixFormStyle and fileBrowserStyle, but each of the three is a
	 * separate object with its own name and registry key.
	 */
	public static final Style2 fileBrowserPreviewFormStyle = new Style2( 
			0, 0, 0, 0, 5, 5, 0, 0, 1, 1, 2067, 0, 
			Font.getDefaultFont(), 
			backImage, null, 
			new short[] { 1, 2, 302, 318, 16, 281, 102, 103, 38 }, 
			new Object[]{ menuFocusedStyle, blueTitleStyle, Style2.MODE_A, Style2.MODE_A, new Color( 0xFFFFFFFF, true ), Style2.MODE_B, "/arrow_up.png", "/arrow_down.png", "/medium.bmf" } );
	
	public static final Style2 menuItem = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 1, 38 }, new Object[]{ menuItemFocused, "/medium.bmf" } );
	
	public static final Style2 mapItemStyle = new Style2( 
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
			null, defaultFont, 
			null, new LineBorder( 0x6699CC, 2 ),
			new short[] { 290, 218, 1 }, new Object[]{ "-92", "-20", mapItemFocusedStyle } );
	
	public static final Style2 fileBrowserItemStyle = new Style2( 
			0, 0, 0, 0, 4, 4, 5, 5, 1, 8, 2049, 0, 
			Font.getDefaultFont(), 
			null, null,
			new short[] { 1, 38 }, 
			new Object[]{ fileBrowserItemFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 editablePopupChoiceItemStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2049, 0, 
			Font.getDefaultFont(), 
			null, null, 
			new short[] { 1, 3, 247, 38 }, new Object[]{ editablePopupChoiceItemFocusedStyle, wwwLabelStyle, Style2.MODE_A, "/medium.bmf" } );
	
	/**
	 * Sets ints five to ten to zero and has no key 247, unlike popupChoiceStyle. Its key 1 points
	 * at popupChoiceFocusedStyle, the same focused form that popupChoiceStyle uses.
	 */
	public static final Style2 editablePopupChoiceStyle = new Style2( 
			48, 16, 0, 0, 0, 0, 0, 0, 0, 0, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0xCC0033, 2 ), 
			new short[] { 8, 13, 3, 1, 38 }, 
			new Object[]{ new Color( 0xCC0033, false ), "/popup.img", normalLabelStyle, popupChoiceFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 browserTextBoldItalic = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			new Color( 0, false ), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM), 
			null, null, new short[] { 209, 1 }, new Object[]{ Style2.MODE_B, browserTextBoldItalicFocused } );
	
	public static final Style2 browserTextBold = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			new Color( 0, false ), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 
			null, null, 
			new short[] { 209, 1 }, 
			new Object[]{ Style2.MODE_B, browserTextBoldFocused } );
	
	/**
	 * Lists keys 2, 117 and 16 in a different order from photoCanvasColoredStyle, with the values
	 * moved to match. Both styles pair 2 with transparentTitleStyle, 117 with menuBarTransparent
	 * and 16 with the same Color arguments, and all their other arguments are identical too.
	 */
	public static final Style2 photoCanvasTransparentStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			new ImageBackground(0xFFFFFF, "/void.png", 17, 0, 0), null, 
			new short[] { 2, 117, 16 }, 
			new Object[]{ transparentTitleStyle, menuBarTransparent, new Color( 0xFFFFFFFF, true ) } );
	
	/**
	 * The fourth int is -30 and ints seven to nine are zero. fillItemFocusedStyle uses the same
	 * arguments without the key-1 array.
	 */
	public static final Style2 fillItemStyle = new Style2( 
			0, 0, 0, -30, 1, 1, 0, 0, 0, 1, 0, 0, 
			null, defaultFont, 
			null, new LineBorder( 0xFFFFFF, 0 ),
			new short[] { 1 }, new Object[]{ fillItemFocusedStyle } );
	
	public static final Style2 exclusiveChoiceStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 1, 8, 11, 12, 3, 38 }, 
			new Object[]{ choiceItemFocusedStyle, new Color( 0xFFFFFF, false ), "/radio_button_ges.png", "/radio_button.png", blackLabelStyle, "/medium.bmf" } );
	
	public static final Style2 photoCanvasColoredStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			new ImageBackground(0xFFFFFF, "/void.png", 17, 0, 0), null, 
			new short[] { 117, 16, 2 }, 
			new Object[]{ menuBarTransparent, new Color( 0xFFFFFFFF, true ), transparentTitleStyle } );
	
	/**
	 * Eleven keys and eleven values. Key 1 points at editablePopupFocusedStyle, which lists 226
	 * before 232 while this style lists 232 first; each array keeps its values in step with its
	 * keys.
	 */
	public static final Style2 editablePopupStyle = new Style2( 
			10, 16, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0x6699CC, 2 ), 
			new short[] { 1, 8, 13, 3, 247, 315, 264, 232, 226, 236, 38 }, 
			new Object[]{ editablePopupFocusedStyle, new Color( 0xCC0033, false ), "/popup.img", wwwLabelStyle, Style2.MODE_A, new Color( 0x6699CC, false ), 
						new Color( 0xEBF2FA, false ), new Color( 0xCFDFEF, false ), new Integer( 19 ), new Integer( 25 ), "/medium.bmf" } );
	
	public static final Style2 browserInput = new Style2( 
			0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2049, 0, 
			new Color( 0, false ), Font.getDefaultFont(), 
			null, new RoundBorder( 0x1E5556, 1, 10, 10 ),
			new short[] { 209, 1 }, 
			new Object[]{ Style2.MODE_B, browserInputFocused } );
	
	public static final Style2 browserLink = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0x0000FF, 
			new Color( 0x0000FF, false ), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 
			null, null, 
			new short[] { 209, 1 }, new Object[]{ Style2.MODE_B, browserLinkFocused } );
	
	public static final Style2 menuItemStyle = new Style2( 
			0, 0, 5, 0, 1, 1, 1, 5, 1, 1, 19, 0, 
			Font.getDefaultFont(), 
			null, null, 
			new short[] { 1, 38 }, new Object[]{ menuFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 popupMenu = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1027, 0, 
			null, defaultFont, 
			new ColorBackground( new Color( 0xEBF2FA, false ) ), new LineBorder( 0x6699CC, 1 ), 
			new short[] { 1 }, new Object[]{ menuFocused } );
	
	public static final Style2 imageItemLeftStyle = new Style2( 
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 
			null, defaultFont, 
			null, null, 
			new short[] { 1 }, new Object[]{ imageItemFocusStyle } );
	
	/**
	 * Ints five to ten are 15,15,15,15,15,10 and the eleventh int is 6163. Key 115 holds Integer
	 * 0, and key 2 points at transparentTitleStyle.
	 */
	public static final Style2 alertStyle = new Style2( 
			5, 5, 45, 0, 15, 15, 15, 15, 15, 10, 6163, 0, 
			Font.getDefaultFont(), 
			new BorderPainter( new Color( 0xEBF2FA, false ), new Color( 0x6699CC, false ), 2 ), null, 
			new short[] { 16, 116, 115, 2, 38 }, 
			new Object[]{ new Color( 0xFFFFFF, false ), Style2.MODE_B, new Integer( 0 ), transparentTitleStyle, "/medium.bmf" } );
	
	/**
	 * Laid out like the menu items below: an image under key 190, key 1 pointing at its focused
	 * partner, then a path under key 38. It is registered as "cancelbutton".
	 */
	public static final Style2 cancelButton = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/cancel.png", cancelButtonFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 flowLayoutStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			null, new LineBorder( 0xFFFFFF, 0 ),
			new short[] { 1 }, new Object[]{ flowLayoutFocusedStyle } );
	
	public static final Style2 labeledPopupChoiceStyle = new Style2( 
			10, 16, 0, 0, 1, 1, 1, 1, 0, 1, 2049, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0x6699CC, 2 ), 
			new short[] { 3, 247, 1, 8, 13, 38 }, 
			new Object[]{ blackLabelStyle, Style2.MODE_A, labeledPopupChoiceFocusedStyle, new Color( 0xCC0033, false ), "/popup.img", "/medium.bmf" } );
	
	public static final Style2 popupChoiceItemStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2049, 0, 
			Font.getDefaultFont(), 
			null, null, 
			new short[] { 1, 3, 247, 38 }, new Object[]{ popupChoiceItemFocusedStyle, wwwLabelStyle, Style2.MODE_A, "/medium.bmf" } );
	
	/**
	 * Lists 226 before 232, with Integer 19 ahead of the Color built from 0xCFDFEF, the reverse of
	 * wwwTextFieldFocusedStyle, which it points at through key 1. The pairs are the same in both
	 * because each array was reordered together.
	 */
	public static final Style2 wwwTextFieldStyle = new Style2( 
			10, 16, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0x6699CC, 2 ), 
			new short[] { 3, 247, 1, 315, 264, 226, 232, 236, 38 }, 
			new Object[]{ wwwLabelStyle, Style2.MODE_A, wwwTextFieldFocusedStyle, new Color( 0x6699CC, false ), new Color( 0xEBF2FA, false ), new Integer( 19 ), new Color( 0xCFDFEF, false ), new Integer( 25 ), "/medium.bmf" } );
	
	public static final Style2 wwwTextFieldNoBoldStyle = new Style2( 
			10, 16, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0x6699CC, 2 ), 
			new short[] { 3, 247, 1, 315, 264, 226, 232, 236, 38 }, 
			new Object[]{ wwwLabelNoBoldStyle, Style2.MODE_A, wwwTextFieldNoBoldFocusedStyle, new Color( 0x6699CC, false ), new Color( 0xEBF2FA, false ), new Integer( 19 ), new Color( 0xCFDFEF, false ), new Integer( 25 ), "/medium.bmf" } );
	
	/**
	 * Adds key 13 with "/popup.img" at the front and otherwise follows wwwTextFieldNoBoldStyle,
	 * including its key-1 link to wwwTextFieldNoBoldFocusedStyle. The difference is that it orders
	 * 232 before 226, with the values moved to match.
	 */
	public static final Style2 wwwTextFieldPopupStyle = new Style2( 
			10, 16, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0x6699CC, 2 ), 
			new short[] { 13, 3, 247, 1, 315, 264, 232, 226, 236, 38 }, 
			new Object[]{ "/popup.img", wwwLabelNoBoldStyle, Style2.MODE_A, wwwTextFieldNoBoldFocusedStyle, new Color( 0x6699CC, false ), 
						new Color( 0xEBF2FA, false ), new Color( 0xCFDFEF, false ), new Integer( 19 ), new Integer( 25 ), "/medium.bmf" } );
	
	public static final Style2 searchTextFieldStyle = new Style2( 
			5, 15, 0, 5, 20, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ImageBackground(0xFFFFFF, "/search.png", 6, 0, 0), new LineBorder( 0x6699CC, 2 ), 
			new short[] { 1, 3, 247, 315, 264, 232, 226, 236, 38 }, 
			new Object[]{ searchTextFieldFocusedStyle, wwwLabelStyle, Style2.MODE_A, new Color( 0x6699CC, false ), new Color( 0xEBF2FA, false ), new Color( 0xCFDFEF, false ), new Integer( 19 ), new Integer( 25 ), "/medium.bmf" } );
	
	public static final Style2 loginTextFieldStyle = new Style2( 
			10, 16, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0x6699CC, 2 ), 
			new short[] { 3, 247, 1, 315, 264, 232, 226, 236, 38 }, 
			new Object[]{ blackLabelStyle, Style2.MODE_B, loginTextFieldFocusedStyle, new Color( 0x6699CC, false ), new Color( 0xEBF2FA, false ), new Color( 0xCFDFEF, false ), new Integer( 19 ), new Integer( 25 ), "/medium.bmf" } );
	
	/**
	 * A first int of 48, an eleventh int of 2049 and a ColorBackground built from 0xEBF2FA set it
	 * apart from wwwTextFieldStyle. It shares that style's key-1 target, wwwTextFieldFocusedStyle.
	 */
	public static final Style2 prefilledTextFieldStyle = new Style2( 
			48, 16, 0, 5, 1, 1, 1, 1, 1, 1, 2049, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xEBF2FA, false ) ), new LineBorder( 0x6699CC, 2 ), 
			new short[] { 3, 247, 1, 315, 264, 232, 226, 236, 38 }, 
			new Object[]{ wwwLabelStyle, Style2.MODE_A, wwwTextFieldFocusedStyle, new Color( 0x6699CC, false ), new Color( 0xEBF2FA, false ), new Color( 0xCFDFEF, false ), new Integer( 19 ), new Integer( 25 ), "/medium.bmf" } );
	
	public static final Style2 scrapsTextFieldStyle = new Style2( 
			10, 16, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), new LineBorder( 0x6699CC, 2 ), 
			new short[] { 144, 3, 247, 1, 315, 264, 226, 232, 236, 38 }, 
			new Object[]{ new Integer( 150 ), scrapLabelStyle, Style2.MODE_B, scrapsTextFieldFocusedStyle, new Color( 0x6699CC, false ), new Color( 0xEBF2FA, false ), new Integer( 19 ), new Color( 0xCFDFEF, false ), new Integer( 25 ), "/medium.bmf" } );
	
	/**
	 * seamlessFormStyle matches this style except that its ints five to ten are all zero instead
	 * of 5,5,0,0,1,1.
	 */
	public static final Style2 mixFormStyle = new Style2( 
			0, 0, 0, 0, 5, 5, 0, 0, 1, 1, 2067, 0, 
			Font.getDefaultFont(), 
			backImage, null, 
			new short[] { 1, 2, 302, 318, 16, 281, 102, 103, 38 }, 
			new Object[]{ menuFocusedStyle, blueTitleStyle, Style2.MODE_A, Style2.MODE_A, new Color( 0xFFFFFFFF, true ), Style2.MODE_B, "/arrow_up.png", "/arrow_down.png", "/medium.bmf" } );
		
	public static final Style2 seamlessFormStyle = new Style2( 
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2067, 0, 
			Font.getDefaultFont(), 
			backImage, null, 
			new short[] { 1, 2, 302, 318, 16, 281, 102, 103, 38 }, 
			new Object[]{ menuFocusedStyle, blueTitleStyle, Style2.MODE_A, Style2.MODE_A, new Color( 0xFFFFFFFF, true ), Style2.MODE_B, "/arrow_up.png", "/arrow_down.png", "/medium.bmf" } );
		
	/**
	 * First of the unfocused menu item family. Each passes an eleventh int of 1 and a
	 * ColorBackground built inline from 0xFFFFFFFF. Each repeats its focused partner's image under
	 * the same key and points key 1 at that partner. Each is registered under its lowercase name
	 * just before the partner's short code is put again.
	 */
	public static final Style2 menuItemKey1 = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 191, 1, 38 }, new Object[]{ "/menubutton1.png", menuItemKey1FocusedStyle, "/medium.bmf" } );

	public static final Style2 menuItemKey2 = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 191, 1, 38 }, new Object[]{ "/menubutton2.png", menuItemKey2FocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemKey3 = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 191, 1, 38 }, new Object[]{ "/menubutton3.png", menuItemKey3FocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemSub = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 146, 1, 38 }, new Object[]{ "/submenu.png", menuItemSubFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemHome = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/home.png", menuItemHomeFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemBuzz = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/buzz.png", menuItemBuzzFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemInbox = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/inbox.png", menuItemInboxFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemAddressBook = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/addressbook.png", menuItemAddressBookFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemSpots = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/spots.png", menuItemSpotsFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemArrowIn = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/arrow_in.png", menuItemArrowInFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemZoomIn = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/menubutton1.png", menuItemZoomInFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemZoomOut = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/menubutton3.png", menuItemZoomOutFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemUpload = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/upload.png", menuItemUploadFocusedStyle, "/medium.bmf" } );

	public static final Style2 menuItemWww = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/www.png", menuItemWwwFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemBt = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/bticon.png", menuItemBtFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemProfile = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/profile.png", menuItemProfileFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemPrivate = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/member_to_member.png", menuItemPrivateFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemGroupPrivate = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/group_private_broadcast.png", menuItemGroupPrivateFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemGroupPublic = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/group_public_broadcast.png", menuItemGroupPublicFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemFriendsInvitation = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/friends_invitation.png", menuItemFriendsInvitationFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemGroupInvitation = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/group_invitation.png", menuItemGroupInvitationFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemReaction = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/reaction.png", menuItemReactionFocusedStyle, "/medium.bmf" } );
	
	public static final Style2 menuItemNotification = new Style2( 
			0, 0, 0, 0, 3, 3, 1, 1, 1, 5, 1, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xFFFFFFFF, true ) ), null, 
			new short[] { 190, 1, 38 }, new Object[]{ "/general_notification.png", menuItemNotificationFocusedStyle, "/medium.bmf" } );
	
	/**
	 * Registered four times, as "thumblistitemstyle" and as "listitemstyle",
	 * "listitemexclusivestyle" and "listitemmultiplestyle". All four return this same object,
	 * whose styleName stays "thumblistitemstyle".
	 */
	public static final Style2 thumbListItemStyle = new Style2( 
			3, 3, 3, 3, 1, 1, 1, 1, 1, 5, 2049, 0, 
			null, defaultFont, 
			null, null, 
			new short[] { 1, 243, 278, 279, 246 }, 
			new Object[]{ thumbListItemFocusedStyle, "45%", "left", new Integer( 5 ), new Integer( 2 ) } );
	
	/**
	 * Keys 313 and 298 hold -30 and 15. The first three pairs and the ImageBackground arguments
	 * match photoCanvasTransparentStyle, though the ImageBackground is built separately.
	 */
	public static final Style2 splashStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			new ImageBackground(0xFFFFFF, "/void.png", 17, 0, 0), null, 
			new short[] { 2, 117, 16, 313, 298 }, 
			new Object[]{ transparentTitleStyle, menuBarTransparent, new Color( 0xFFFFFFFF, true ), new Integer( -30 ), new Integer( 15 ) } );
	
	public static final Style2 mainMenuStyle = new Style2( 
			-5, -5, 0, 0, 10, 5, 5, 5, 1, 8, 2049, 0, 
			Font.getDefaultFont(), 
			null, null, 
			new short[] { 1, 38 }, new Object[]{ mainMenuFocusedStyle, "/medium-bold-blue.bmf" } );
	
	/**
	 * Also registered under "interactivetextstyle", so both names return this object. Key 1 points
	 * at focusedUrlStyle, which differs only in its "/...bmf" path.
	 */
	public static final Style2 urlStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2049, 0, 
			Font.getDefaultFont(), 
			null, null,
			new short[] { 1, 38 }, 
			new Object[]{ focusedUrlStyle, "/medium-bold-blue.bmf" } );
	
	public static final Style2 fixedContainerStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			null, null,
			new short[] { 1, 144, 145 }, new Object[]{ fixedContainerFocusedStyle, new Integer( 150 ), new Integer( 150 ) } );
	
	public static final Style2 wwwContainerStyle = new Style2( 
			-5, -5, 0, 0, 10, 1, 5, 5, 1, 1, 0, 0, 
			null, defaultFont, 
			null, null, 
			new short[] { 1 }, new Object[]{ wwwContainerFocusedStyle } );

	public static final Style2 buttonStyle = new Style2( 
			3, 3, 3, 3, 1, 1, 1, 1, 1, 1, 3, 0, 
			Font.getDefaultFont(), 
			new ColorBackground( new Color( 0xEBF2FA, false ) ), new LineBorder( 0x6699CC, 2 ),
			new short[] { 1, 38 }, new Object[]{ buttonFocusedStyle, "/medium.bmf" } );
	
	/**
	 * Key 1 points at dynamicLoaderFocusedItemStyle, which matches this style apart from the first
	 * LineBorder argument.
	 */
	public static final Style2 dynamicLoaderItemStyle = new Style2( 
			-5, -5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
			null, defaultFont, 
			null, new LineBorder( 0x6699CC, 0 ),
			new short[] { 1 }, 
			new Object[]{ dynamicLoaderFocusedItemStyle } );
	
	public static final Style2 fileBrowserStyle = new Style2( 
			0, 0, 0, 0, 5, 5, 0, 0, 1, 1, 2067, 0, 
			Font.getDefaultFont(), 
			backImage, null, 
			new short[] { 1, 2, 302, 318, 16, 281, 102, 103, 38 }, 
			new Object[]{ menuFocusedStyle, blueTitleStyle, Style2.MODE_A, Style2.MODE_A, new Color( 0xFFFFFFFF, true ), Style2.MODE_B, "/arrow_up.png", "/arrow_down.png", "/medium.bmf" } );

	/**
	 * Thirteen keys and thirteen values by position. Keys 273, 253 and 274 hold 50, 2 and 50 here
	 * and in photoGridViewFocused, and key 1 points at that focused style.
	 */
	public static final Style2 photoGridView = new Style2( 
			0, 0, 0, 0, 5, 5, 0, 0, 1, 1, 2067, 0, 
			Font.getDefaultFont(), 
			backImage, null, 
			new short[] { 1, 39, 273, 253, 274, 2, 302, 318, 16, 281, 102, 103, 38 }, 
			new Object[]{ photoGridViewFocused, new GridNavigator(), new Integer( 50 ), new Integer( 2 ), new Integer( 50 ), blueTitleStyle, Style2.MODE_A, Style2.MODE_A, new Color( 0xFFFFFFFF, true ), Style2.MODE_B, "/arrow_up.png", "/arrow_down.png", "/medium.bmf" } );
	
	public static final Style2 photoGridView2 = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			null, null, 
			new short[] { 1, 39, 273, 253, 274 }, 
			new Object[]{ photoGridViewFocused2, new GridNavigator(), new Integer( 75 ), new Integer( 2 ), new Integer( 25 ) } );
	
	public static final Style2 profileGridView = new Style2( 
			0, 0, 0, 0, 5, 5, 0, 0, 1, 1, 2067, 0, 
			Font.getDefaultFont(), 
			whiteBackground, null, 
			new short[] { 1, 39, 311, 273, 253, 274, 301, 2, 302, 318, 16, 281, 102, 103, 38 }, 
			new Object[]{ profileGridViewFocused, new GridNavigator(), new Integer( 33 ), new Integer( 33 ), new Integer( 3 ), new Integer( 33 ), Style2.MODE_B, blueTitleStyle, Style2.MODE_A, Style2.MODE_A, new Color( 0xFFFFFFFF, true ), Style2.MODE_B, "/arrow_up.png", "/arrow_down.png", "/medium.bmf" } );
	
	public static final Style2 loaderStyle = new Style2( 
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 
			null, defaultFont, 
			null, null,
			new short[] { 1 }, new Object[]{ loaderFocusedStyle } );

	public static final Style2 albumChoiceStyle = new Style2( 
			8, 8, 0, 0, 1, 1, 1, 1, 0, 1, 2049, 0, 
			Font.getDefaultFont(), new ColorBackground( new Color( 0xFFFFFF, false ) ), 
			new LineBorder( 0x6699CC, 2 ), 
			new short[] { 8, 13, 3, 247, 1, 38 }, 
			new Object[]{ new Color( 0xCC0033, false ), "/popup.img", normalLabelStyle, Style2.MODE_A, albumChoiceFocusedStyle, "/medium.bmf" } );
	
	/**
	 * Ten keys and ten values, starting with key 144 and Integer 150 as bigTextFieldFocusedStyle
	 * does. Key 1 comes fourth, after blackLabelStyle and MODE_B.
	 */
	public static final Style2 bigTextFieldStyle = new Style2( 
			10, 16, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, 
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			new ColorBackground( new Color( 0xFFFFFF, false ) ), new LineBorder( 0x6699CC, 2 ), 
			new short[] { 144, 3, 247, 1, 315, 264, 226, 232, 236, 38 }, 
			new Object[]{ new Integer( 150 ), blackLabelStyle, Style2.MODE_B, bigTextFieldFocusedStyle, new Color( 0x6699CC, false ), new Color( 0xEBF2FA, false ), new Integer( 19 ), new Color( 0xCFDFEF, false ), new Integer( 25 ), "/medium.bmf" } );
	
	/**
	 * Starts as the same object as defaultStyle. Assigning it rebinds only this field and leaves
	 * defaultStyle untouched.
	 */
	public static Style2 currentStyle = defaultStyle;
	
	/**
	 * Holds the preset entries from the first static block plus the "screen>item" and
	 * "screen>parent>item" keys that getItemStyle adds at run time. Nothing in this class removes
	 * an entry, so the table grows by one per new signature. Initial capacity is 200. Hashtable
	 * rejects null keys and values, so every style put here must already be constructed.
	 */
	static final Hashtable styleRegistry = new Hashtable(200);
	static {
		// Short codes run 0 to 9, A to Z, a to z and then 00 to 0F, and each style filed under one
		// of them is named in another style's value array. A code has to stay unique, because a
		// second put with the same key replaces the first.
		styleRegistry.put("0", blackLabelStyle );
		styleRegistry.put("1", wwwLabelStyle );
		styleRegistry.put("2", wwwLabelNoBoldStyle );
		styleRegistry.put("3", wwwTextFieldFocusedStyle );
		styleRegistry.put("4", scrapLabelStyle );
		styleRegistry.put("5", blueTitleStyle );
		styleRegistry.put("6", menuFocusedStyle );
		styleRegistry.put("7", normalLabelStyle );
		styleRegistry.put("8", choiceItemFocusedStyle );
		styleRegistry.put("9", menuFocusedInterestingStyle );
		styleRegistry.put("A", transparentTitleStyle );
		styleRegistry.put("B", implicitChoiceItemFocusedStyle );
		styleRegistry.put("C", dynamicLoaderFocusedStyle );
		styleRegistry.put("D", textFieldFocusedStyle );
		styleRegistry.put("E", browserTextItalicFocused );
		styleRegistry.put("F", audioRecordItemFocusedStyle );
		styleRegistry.put("G", menuItemFocused );
		styleRegistry.put("H", implicitListItemInterestingFocusedStyle );
		styleRegistry.put("I", multipleChoiceFocusedStyle );
		styleRegistry.put("J", implicitListFocusedStyle );
		styleRegistry.put("K", browserTextFocused );
		styleRegistry.put("L", popupChoiceFocusedStyle );
		styleRegistry.put("M", menuFocused );
		styleRegistry.put("N", mapItemFocusedStyle );
		styleRegistry.put("O", fileBrowserItemFocusedStyle );
		styleRegistry.put("P", editablePopupChoiceItemFocusedStyle );
		styleRegistry.put("Q", browserTextBoldItalicFocused );
		styleRegistry.put("R", browserTextBoldFocused );
		styleRegistry.put("S", menuBarTransparent );
		styleRegistry.put("T", fillItemFocusedStyle );
		styleRegistry.put("U", editablePopupFocusedStyle );
		styleRegistry.put("V", browserInputFocused );
		styleRegistry.put("W", browserLinkFocused );
		styleRegistry.put("X", imageItemFocusStyle );
		styleRegistry.put("Y", cancelButtonFocusedStyle );
		styleRegistry.put("Z", flowLayoutFocusedStyle );
		styleRegistry.put("a", labeledPopupChoiceFocusedStyle );
		styleRegistry.put("b", popupChoiceItemFocusedStyle );
		styleRegistry.put("c", wwwTextFieldNoBoldFocusedStyle );
		styleRegistry.put("d", searchTextFieldFocusedStyle );
		styleRegistry.put("e", loginTextFieldFocusedStyle );
		styleRegistry.put("f", scrapsTextFieldFocusedStyle );
		styleRegistry.put("g", menuItemKey1FocusedStyle );
		styleRegistry.put("h", menuItemKey2FocusedStyle );
		styleRegistry.put("i", menuItemKey3FocusedStyle );
		styleRegistry.put("j", menuItemSubFocusedStyle );
		styleRegistry.put("k", menuItemHomeFocusedStyle );
		styleRegistry.put("l", menuItemBuzzFocusedStyle );
		styleRegistry.put("m", menuItemInboxFocusedStyle );
		styleRegistry.put("n", menuItemAddressBookFocusedStyle );
		styleRegistry.put("o", menuItemSpotsFocusedStyle );
		styleRegistry.put("p", menuItemArrowInFocusedStyle );
		styleRegistry.put("q", menuItemZoomInFocusedStyle );
		styleRegistry.put("r", menuItemZoomOutFocusedStyle );
		styleRegistry.put("s", menuItemUploadFocusedStyle );
		styleRegistry.put("t", menuItemWwwFocusedStyle );
		styleRegistry.put("u", menuItemBtFocusedStyle );
		styleRegistry.put("v", menuItemProfileFocusedStyle );
		styleRegistry.put("w", menuItemPrivateFocusedStyle );
		styleRegistry.put("x", menuItemGroupPrivateFocusedStyle );
		styleRegistry.put("y", menuItemGroupPublicFocusedStyle );
		styleRegistry.put("z", menuItemFriendsInvitationFocusedStyle );
		styleRegistry.put("00", menuItemGroupInvitationFocusedStyle );
		styleRegistry.put("01", menuItemReactionFocusedStyle );
		styleRegistry.put("02", menuItemNotificationFocusedStyle );
		styleRegistry.put("03", thumbListItemFocusedStyle );
		styleRegistry.put("04", mainMenuFocusedStyle );
		styleRegistry.put("05", focusedUrlStyle );
		styleRegistry.put("06", fixedContainerFocusedStyle );
		styleRegistry.put("07", wwwContainerFocusedStyle );
		styleRegistry.put("08", buttonFocusedStyle );
		styleRegistry.put("09", dynamicLoaderFocusedItemStyle );
		styleRegistry.put("0A", photoGridViewFocused );
		styleRegistry.put("0B", photoGridViewFocused2 );
		styleRegistry.put("0C", profileGridViewFocused );
		styleRegistry.put("0D", loaderFocusedStyle );
		styleRegistry.put("0E", albumChoiceFocusedStyle );
		styleRegistry.put("0F", bigTextFieldFocusedStyle );
		// From here on, entries use lowercase names. Each name equals the styleName that the
		// second block gives the same style, apart from the aliases at the end.
		styleRegistry.put("boldtextstyle", boldTextStyle );
		
		styleRegistry.put("labeledpopupchoicestyle", labeledPopupChoiceStyle ); 
		
		// Hashtable.put on an existing key replaces its value. "a" already holds
		// labeledPopupChoiceFocusedStyle, and every short code put again below maps to the style
		// it already had, so these repeats leave the table unchanged.
		styleRegistry.put("a", labeledPopupChoiceFocusedStyle ); 
		styleRegistry.put("popupchoiceitemstyle", popupChoiceItemStyle ); 
		styleRegistry.put("menuitemstyle", menuItemStyle );
		styleRegistry.put("6", menuFocusedStyle );
		
		styleRegistry.put("alertstyle", alertStyle );
		
		styleRegistry.put("wwwtextfieldstyle", wwwTextFieldStyle );
		styleRegistry.put("3", wwwTextFieldFocusedStyle );
		styleRegistry.put("wwwtextfieldnoboldstyle", wwwTextFieldNoBoldStyle );
		styleRegistry.put("c", wwwTextFieldNoBoldFocusedStyle );
		styleRegistry.put("wwwtextfieldpopupstyle", wwwTextFieldPopupStyle );
		styleRegistry.put("searchtextfieldstyle", searchTextFieldStyle );
		styleRegistry.put("d", searchTextFieldFocusedStyle );
		
		styleRegistry.put("logintextfieldstyle", loginTextFieldStyle );
		
		styleRegistry.put("e", loginTextFieldFocusedStyle );
		styleRegistry.put("prefilledtextfieldstyle", prefilledTextFieldStyle );
		styleRegistry.put("1", wwwLabelStyle ); 
		styleRegistry.put("2", wwwLabelNoBoldStyle ); 
		styleRegistry.put("4", scrapLabelStyle ); 
		
		styleRegistry.put("scrapstextfieldstyle", scrapsTextFieldStyle );
		styleRegistry.put("f", scrapsTextFieldFocusedStyle );

		styleRegistry.put("chattextfieldstyle", chatTextFieldStyle ); 
		styleRegistry.put("mixformstyle", mixFormStyle );
		styleRegistry.put("seamlessformstyle", seamlessFormStyle );
		
		styleRegistry.put("seamlesstitlestyle", seamlessTitleStyle ); 
		styleRegistry.put("S", menuBarTransparent );

		// COMMANDS
		styleRegistry.put("M", menuFocused );
		styleRegistry.put("G", menuItemFocused );
		
		// Each pair below files an unfocused menu item under its styleName and then repeats its
		// focused partner's code, so getStyle can reach both halves of each pair, by name or by
		// code.
		styleRegistry.put("menuitemkey1", menuItemKey1 );
		styleRegistry.put("g", menuItemKey1FocusedStyle );
		
		styleRegistry.put("menuitemkey2", menuItemKey2 );
		styleRegistry.put("h", menuItemKey2FocusedStyle );
		
		styleRegistry.put("menuitemkey3", menuItemKey3 );
		styleRegistry.put("i", menuItemKey3FocusedStyle );
		
		styleRegistry.put("menuitemsub", menuItemSub );
		styleRegistry.put("j", menuItemSubFocusedStyle );
		
		styleRegistry.put("menuitemhome", menuItemHome );
		styleRegistry.put("k", menuItemHomeFocusedStyle );
		
		styleRegistry.put("menuitembuzz", menuItemBuzz );
		styleRegistry.put("l", menuItemBuzzFocusedStyle );
		
		styleRegistry.put("menuiteminbox", menuItemInbox );
		styleRegistry.put("m", menuItemInboxFocusedStyle );
		
		styleRegistry.put("menuitemaddressbook", menuItemAddressBook );
		styleRegistry.put("n", menuItemAddressBookFocusedStyle );
		
		styleRegistry.put("menuitemspots", menuItemSpots );
		styleRegistry.put("o", menuItemSpotsFocusedStyle );
		
		styleRegistry.put("menuitemarrowin", menuItemArrowIn );
		styleRegistry.put("p", menuItemArrowInFocusedStyle );
		
		styleRegistry.put("menuitemzoomin", menuItemZoomIn );
		styleRegistry.put("q", menuItemZoomInFocusedStyle );
		
		styleRegistry.put("menuitemzoomout", menuItemZoomOut );
		styleRegistry.put("r", menuItemZoomOutFocusedStyle );
		
		styleRegistry.put("menuitemupload", menuItemUpload );
		styleRegistry.put("s", menuItemUploadFocusedStyle );
		
		styleRegistry.put("menuitemwww", menuItemWww );
		styleRegistry.put("t", menuItemWwwFocusedStyle );
		
		styleRegistry.put("menuitembt", menuItemBt );
		styleRegistry.put("u", menuItemBtFocusedStyle );
		
		styleRegistry.put("menuitemprofile", menuItemProfile );
		styleRegistry.put("v", menuItemProfileFocusedStyle );
		
		styleRegistry.put("menuitemprivate", menuItemPrivate );
		styleRegistry.put("w", menuItemPrivateFocusedStyle );
		
		styleRegistry.put("menuitemgroupprivate", menuItemGroupPrivate );
		styleRegistry.put("x", menuItemGroupPrivateFocusedStyle );
		
		styleRegistry.put("menuitemgrouppublic", menuItemGroupPublic );
		styleRegistry.put("y", menuItemGroupPublicFocusedStyle );
		
		styleRegistry.put("menuitemfriendsinvitation", menuItemFriendsInvitation );
		styleRegistry.put("z", menuItemFriendsInvitationFocusedStyle );
		
		styleRegistry.put("menuitemgroupinvitation", menuItemGroupInvitation );
		styleRegistry.put("00", menuItemGroupInvitationFocusedStyle );
		
		styleRegistry.put("menuitemreaction", menuItemReaction );
		styleRegistry.put("01", menuItemReactionFocusedStyle );
		
		styleRegistry.put("menuitemnotification", menuItemNotification );
		styleRegistry.put("02", menuItemNotificationFocusedStyle );
		
		styleRegistry.put("cancelbutton", cancelButton );
		styleRegistry.put("Y", cancelButtonFocusedStyle );
		
		styleRegistry.put("thumblistitemstyle", thumbListItemStyle );
		styleRegistry.put("03", thumbListItemFocusedStyle );
		
		styleRegistry.put("flowlayoutbluestyle", flowLayoutBlueStyle );
		
		styleRegistry.put("titlebarstyle", titleBarStyle ); 
		styleRegistry.put("alerttextstyle", alertTextStyle ); 
		
		styleRegistry.put("successalerttextstyle", successAlertTextStyle ); 
		styleRegistry.put("erroralerttextstyle", errorAlertTextStyle ); 
		
		styleRegistry.put("bluetoothscanningstyle", bluetoothScanningStyle ); 
		styleRegistry.put("bluetoothscandonestyle", bluetoothScanDoneStyle ); 
		styleRegistry.put("bluetoothscannonestyle", bluetoothScanNoneStyle ); 
		styleRegistry.put("bluetoothscanerrorstyle", bluetoothScanErrorStyle ); 
		styleRegistry.put("bluetoothprocessingstyle", bluetoothProcessingStyle ); 
		styleRegistry.put("containerscrollbarstyle", containerScrollbarStyle );
		styleRegistry.put("editablepopupchoiceitemstyle", editablePopupChoiceItemStyle );
		
		styleRegistry.put("P", editablePopupChoiceItemFocusedStyle );
		styleRegistry.put("splashstyle", splashStyle ); 
		styleRegistry.put("mainmenustyle", mainMenuStyle ); 
		
		styleRegistry.put("04", mainMenuFocusedStyle );
		styleRegistry.put("urlstyle", urlStyle ); 
		
		styleRegistry.put("05", focusedUrlStyle );
		styleRegistry.put("containerstyle", containerStyle ); 
		styleRegistry.put("fixedcontainerstyle", fixedContainerStyle ); 
		
		styleRegistry.put("06", fixedContainerFocusedStyle );
		styleRegistry.put("wwwcontainerstyle", wwwContainerStyle ); 
		
		styleRegistry.put("07", wwwContainerFocusedStyle );
		styleRegistry.put("separatorstyle", separatorStyle ); 
		
		styleRegistry.put("buttonstyle", buttonStyle ); 
		styleRegistry.put("08", buttonFocusedStyle );
		styleRegistry.put("popupmenu", popupMenu ); 
		styleRegistry.put("dynamicloaderstyle", dynamicLoaderStyle ); 
		styleRegistry.put("C", dynamicLoaderFocusedStyle );
		
		styleRegistry.put("dynamicloaderitemstyle", dynamicLoaderItemStyle ); 
		styleRegistry.put("09", dynamicLoaderFocusedItemStyle );
		styleRegistry.put("filebrowserstyle", fileBrowserStyle ); 
		
		styleRegistry.put("photogridview", photoGridView ); 
		styleRegistry.put("photogridview2", photoGridView2 );    
		styleRegistry.put("profilegridview", profileGridView ); 
		
		styleRegistry.put("filebrowserpreviewformstyle", fileBrowserPreviewFormStyle ); 
		styleRegistry.put("filebrowseritemstyle", fileBrowserItemStyle ); 
		styleRegistry.put("O", fileBrowserItemFocusedStyle );
		styleRegistry.put("loaderstyle", loaderStyle ); 
		styleRegistry.put("0D", loaderFocusedStyle );
		styleRegistry.put("filebrowserphotopreviewstyle", fileBrowserPhotoPreviewStyle ); 
		styleRegistry.put("filebrowservideopreviewstyle", fileBrowserVideoPreviewStyle ); 
		styleRegistry.put("albumchoicestyle", albumChoiceStyle ); 
		styleRegistry.put("bigtextfieldstyle", bigTextFieldStyle ); 
		styleRegistry.put("0F", bigTextFieldFocusedStyle );
		styleRegistry.put("F", audioRecordItemFocusedStyle );
		styleRegistry.put("normaltextstyle", normalTextStyle );
		styleRegistry.put("textfieldstyle", textFieldStyle );
		// These four entries are aliases. "interactivetextstyle" returns urlStyle, and the three
		// list item names return thumbListItemStyle, so a lookup by any of them yields an object
		// whose styleName differs from the key used.
		styleRegistry.put("interactivetextstyle", urlStyle );
		styleRegistry.put("listitemstyle", thumbListItemStyle );
		styleRegistry.put("listitemexclusivestyle", thumbListItemStyle );
		styleRegistry.put("listitemmultiplestyle", thumbListItemStyle );
	}

	static {
		// Sets each style's name after construction and after registration, so the names exist
		// only once this block has run. Several styles are named but never registered, among them
		// screenStyle, menuStyle, implicitListStyle and the browser text styles, so getStyle
		// returns null for those names.
		defaultStyle.styleName = "default";
		implicitListItemStyle.styleName = "implicitlistitemstyle";
		menuBarStyle.styleName = "menubar";
		mandatoryLabelStyle.styleName = "mandatorylabelstyle";
		infoStyle.styleName = "info";
		leftCommandStyle.styleName = "leftcommand";
		screenStyle.styleName = "screenstyle";
		progressStyle.styleName = "progressstyle";
		normalTextStyle.styleName = "normaltextstyle";
		imageItemCenterStyle.styleName = "imageitemcenterstyle";
		containerScrollbarStyle.styleName = "containerscrollbarstyle";
		fileBrowserPhotoPreviewStyle.styleName = "filebrowserphotopreviewstyle";
		titleStyle.styleName = "title";
		scrollbarStyle.styleName = "scrollbar";
		browserStyle.styleName = "browser";
		bluetoothScanningStyle.styleName = "bluetoothscanningstyle";
		alertContentStyle.styleName = "alertcontent";
		dataContainerStyle.styleName = "datacontainerstyle";
		subtitleStyle.styleName = "subtitlestyle";
		containerStyle.styleName = "containerstyle";
		rightCommandStyle.styleName = "rightcommand";
		cacheUpdateProgressStyle.styleName = "cacheupdprogress";
		imageItemRightStyle.styleName = "imageitemrightstyle";
		boldTextStyle.styleName = "boldtextstyle";
		seamlessTitleStyle.styleName = "seamlesstitlestyle";
		flowLayoutBlueStyle.styleName = "flowlayoutbluestyle";
		titleBarStyle.styleName = "titlebarstyle";
		alertTextStyle.styleName = "alerttextstyle";
		successAlertTextStyle.styleName = "successalerttextstyle";
		errorAlertTextStyle.styleName = "erroralerttextstyle";
		bluetoothScanDoneStyle.styleName = "bluetoothscandonestyle";
		bluetoothScanNoneStyle.styleName = "bluetoothscannonestyle";
		bluetoothScanErrorStyle.styleName = "bluetoothscanerrorstyle";
		bluetoothProcessingStyle.styleName = "bluetoothprocessingstyle";
		fileBrowserVideoPreviewStyle.styleName = "filebrowservideopreviewstyle";
		menuFocusedStyle.styleName = "menufocusedstyle";
		wwwLabelStyle.styleName = "wwwlabelstyle";
		wwwLabelNoBoldStyle.styleName = "wwwlabelnoboldstyle";
		scrapLabelStyle.styleName = "scraplabelstyle";
		menuBarTransparent.styleName = "menubartransparent";
		menuFocused.styleName = "menufocused";
		menuItemFocused.styleName ="menuitemfocused";
		menuItemKey1FocusedStyle.styleName ="menuitemkey1focusedstyle";
		menuItemKey2FocusedStyle.styleName ="menuitemkey2focusedstyle";
		menuItemKey3FocusedStyle.styleName ="menuitemkey3focusedstyle";
		menuItemSubFocusedStyle.styleName ="menuitemsubfocusedstyle";
		menuItemHomeFocusedStyle.styleName ="menuitemhomefocusedstyle";
		menuItemBuzzFocusedStyle.styleName ="menuitembuzzfocusedstyle";
		menuItemInboxFocusedStyle.styleName ="menuiteminboxfocusedstyle";
		menuItemAddressBookFocusedStyle.styleName ="menuitemaddressbookfocusedstyle";
		menuItemSpotsFocusedStyle.styleName ="menuitemspotsfocusedstyle";
		menuItemArrowInFocusedStyle.styleName ="menuitemarrowinfocusedstyle";
		menuItemZoomInFocusedStyle.styleName ="menuitemzoominfocusedstyle";
		menuItemZoomOutFocusedStyle.styleName ="menuitemzoomoutfocusedstyle";
		menuItemUploadFocusedStyle.styleName ="menuitemuploadfocusedstyle";
		menuItemWwwFocusedStyle.styleName ="menuitemwwwfocusedstyle";
		menuItemBtFocusedStyle.styleName ="menuitembtfocusedstyle";
		menuItemProfileFocusedStyle.styleName ="menuitemprofilefocusedstyle";
		menuItemPrivateFocusedStyle.styleName ="menuitemprivatefocusedstyle";
		menuItemGroupPrivateFocusedStyle.styleName ="menuitemgroupprivatefocusedstyle";
		menuItemGroupPublicFocusedStyle.styleName ="menuitemgrouppublicfocusedstyle";
		menuItemFriendsInvitationFocusedStyle.styleName ="menuitemfriendsinvitationfocusedstyle";
		menuItemGroupInvitationFocusedStyle.styleName ="menuitemgroupinvitationfocusedstyle";
		menuItemReactionFocusedStyle.styleName ="menuitemreactionfocusedstyle";
		menuItemNotificationFocusedStyle.styleName ="menuitemnotificationfocusedstyle";
		cancelButtonFocusedStyle.styleName ="cancelbuttonfocusedstyle";
		thumbListItemFocusedStyle.styleName = "thumblistitemfocusedstyle";
		mainMenuFocusedStyle.styleName = "mainmenufocusedstyle";
		focusedUrlStyle.styleName = "focusedurlstyle";
		fixedContainerFocusedStyle.styleName = "fixedcontainerfocusedstyle";
		wwwContainerFocusedStyle.styleName = "wwwcontainerfocusedstyle";
		buttonFocusedStyle.styleName = "buttonfocusedstyle";
		dynamicLoaderFocusedStyle.styleName = "dynamicloaderfocusedstyle";
		dynamicLoaderFocusedItemStyle.styleName = "dynamicloaderfocuseditemstyle";
		fileBrowserItemFocusedStyle.styleName = "filebrowseritemfocusedstyle";
		loaderFocusedStyle.styleName = "loaderfocusedstyle";
		audioRecordItemFocusedStyle.styleName = "audiorecorditemfocusedstyle";
		browserLinkFocused.styleName = "browserlinkfocused";
		imageItemFocusStyle.styleName = "imageitemfocusstyle";
		browserTextItalicFocused.styleName = "browsertextitalicfocused";
		blueTitleStyle.styleName = "bluetitlestyle";
		fillItemFocusedStyle.styleName = "fillitemfocusedstyle";
		implicitListFocusedStyle.styleName = "implicitlistfocusedstyle";
		normalLabelStyle.styleName = "normallabelstyle";
		browserTextBoldFocused.styleName = "browsertextboldfocused";
		browserTextFocused.styleName = "browsertextfocused";
		blackLabelStyle.styleName = "blacklabelstyle";
		photoGridViewFocused2.styleName = "photogridviewfocused2";
		browserTextBoldItalicFocused.styleName = "browsertextbolditalicfocused";
		flowLayoutFocusedStyle.styleName = "flowlayoutfocusedstyle";
		transparentTitleStyle.styleName = "transparenttitlestyle";
		implicitListItemInterestingFocusedStyle.styleName = "implicitlistiteminterestingfocusedstyle";
		mapItemFocusedStyle.styleName = "mapitemfocusedstyle";
		browserInputFocused.styleName = "browserinputfocused";
		labeledPopupChoiceFocusedStyle.styleName = "labeledpopupchoicefocusedstyle";
		wwwTextFieldFocusedStyle.styleName = "wwwtextfieldfocusedstyle";
		wwwTextFieldNoBoldFocusedStyle.styleName = "wwwtextfieldnoboldfocusedstyle";
		searchTextFieldFocusedStyle.styleName = "searchtextfieldfocusedstyle";
		loginTextFieldFocusedStyle.styleName = "logintextfieldfocusedstyle";
		scrapsTextFieldFocusedStyle.styleName = "scrapstextfieldfocusedstyle";
		editablePopupChoiceItemFocusedStyle.styleName = "editablepopupchoiceitemfocusedstyle";
		bigTextFieldFocusedStyle.styleName = "bigtextfieldfocusedstyle";
		textFieldFocusedStyle.styleName = "textfieldfocusedstyle";
		photoGridViewFocused.styleName = "photogridviewfocused";
		choiceItemFocusedStyle.styleName = "choiceitemfocusedstyle";
		menuFocusedInterestingStyle.styleName = "menufocusedinterestingstyle";
		popupChoiceItemFocusedStyle.styleName = "popupchoiceitemfocusedstyle";
		albumChoiceFocusedStyle.styleName = "albumchoicefocusedstyle";
		editablePopupFocusedStyle.styleName = "editablepopupfocusedstyle";
		implicitChoiceItemFocusedStyle.styleName = "implicitchoiceitemfocusedstyle";
		profileGridViewFocused.styleName = "profilegridviewfocused";
		popupChoiceFocusedStyle.styleName = "popupchoicefocusedstyle";
		multipleChoiceFocusedStyle.styleName = "multiplechoicefocusedstyle";
		menuItemInterestingStyle.styleName = "menuiteminterestingstyle";
		pleaseWaitCanvasTransparentStyle.styleName = "pleasewaitcanvastransparentstyle";
		implicitChoiceStyle.styleName = "implicitchoicestyle";
		dynamicLoaderStyle.styleName = "dynamicloaderstyle";
		pleaseWaitCanvasColoredStyle.styleName = "pleasewaitcanvascoloredstyle";
		textFieldStyle.styleName = "textfieldstyle";
		browserTextItalic.styleName = "browsertextitalic";
		menuStyle.styleName = "menustyle";
		audioRecordItemStyle.styleName = "audiorecorditemstyle";
		separatorStyle.styleName = "separatorstyle";
		chatTextFieldStyle.styleName = "chattextfieldstyle";
		implicitListItemInterestingStyle.styleName = "implicitlistiteminterestingstyle";
		multipleChoiceStyle.styleName = "multiplechoicestyle";
		implicitListStyle.styleName = "implicitliststyle";
		browserText.styleName = "browsertext";
		popupChoiceStyle.styleName = "popupchoicestyle";
		menu.styleName = "menu";
		fileBrowserPreviewFormStyle.styleName = "filebrowserpreviewformstyle";
		menuItem.styleName = "menuitem";
		mapItemStyle.styleName = "mapitemstyle";
		fileBrowserItemStyle.styleName = "filebrowseritemstyle";
		editablePopupChoiceItemStyle.styleName = "editablepopupchoiceitemstyle";
		editablePopupChoiceStyle.styleName = "editablepopupchoicestyle";
		browserTextBoldItalic.styleName = "browsertextbolditalic";
		browserTextBold.styleName = "browsertextbold";
		photoCanvasTransparentStyle.styleName = "photocanvastransparentstyle";
		fillItemStyle.styleName = "fillitemstyle";
		exclusiveChoiceStyle.styleName = "exclusivechoicestyle";
		photoCanvasColoredStyle.styleName = "photocanvascoloredstyle";
		editablePopupStyle.styleName = "editablepopupstyle";
		browserInput.styleName = "browserinput";
		browserLink.styleName = "browserlink";
		menuItemStyle.styleName = "menuitemstyle";
		popupMenu.styleName = "popupmenu";
		imageItemLeftStyle.styleName = "imageitemleftstyle";
		alertStyle.styleName = "alertstyle";
		cancelButton.styleName = "cancelbutton";
		flowLayoutStyle.styleName = "flowlayoutstyle";
		labeledPopupChoiceStyle.styleName = "labeledpopupchoicestyle";
		popupChoiceItemStyle.styleName = "popupchoiceitemstyle";
		wwwTextFieldStyle.styleName = "wwwtextfieldstyle";
		wwwTextFieldNoBoldStyle.styleName = "wwwtextfieldnoboldstyle";
		wwwTextFieldPopupStyle.styleName = "wwwtextfieldpopupstyle";
		searchTextFieldStyle.styleName = "searchtextfieldstyle";
		loginTextFieldStyle.styleName = "logintextfieldstyle";
		prefilledTextFieldStyle.styleName = "prefilledtextfieldstyle";
		scrapsTextFieldStyle.styleName = "scrapstextfieldstyle";
		mixFormStyle.styleName = "mixformstyle";
		seamlessFormStyle.styleName = "seamlessformstyle";
		menuItemKey1.styleName = "menuitemkey1";
		menuItemKey2.styleName = "menuitemkey2";
		menuItemKey3.styleName = "menuitemkey3";
		menuItemSub.styleName = "menuitemsub";
		menuItemHome.styleName = "menuitemhome";
		menuItemBuzz.styleName = "menuitembuzz";
		menuItemInbox.styleName = "menuiteminbox";
		menuItemAddressBook.styleName = "menuitemaddressbook";
		menuItemSpots.styleName = "menuitemspots";
		menuItemArrowIn.styleName = "menuitemarrowin";
		menuItemZoomIn.styleName = "menuitemzoomin";
		menuItemZoomOut.styleName = "menuitemzoomout";
		menuItemUpload.styleName = "menuitemupload";
		menuItemWww.styleName = "menuitemwww";
		menuItemBt.styleName = "menuitembt";
		menuItemProfile.styleName = "menuitemprofile";
		menuItemPrivate.styleName = "menuitemprivate";
		menuItemGroupPrivate.styleName = "menuitemgroupprivate";
		menuItemGroupPublic.styleName = "menuitemgrouppublic";
		menuItemFriendsInvitation.styleName = "menuitemfriendsinvitation";
		menuItemGroupInvitation.styleName = "menuitemgroupinvitation";
		menuItemReaction.styleName = "menuitemreaction";
		menuItemNotification.styleName = "menuitemnotification";
		thumbListItemStyle.styleName = "thumblistitemstyle";
		splashStyle.styleName = "splashstyle";
		mainMenuStyle.styleName = "mainmenustyle";
		urlStyle.styleName = "urlstyle";
		fixedContainerStyle.styleName = "fixedcontainerstyle";
		wwwContainerStyle.styleName = "wwwcontainerstyle";
		buttonStyle.styleName = "buttonstyle";
		dynamicLoaderItemStyle.styleName = "dynamicloaderitemstyle";
		fileBrowserStyle.styleName = "filebrowserstyle";
		photoGridView.styleName = "photogridview";
		photoGridView2.styleName = "photogridview2";
		profileGridView.styleName = "profilegridview";
		loaderStyle.styleName = "loaderstyle";
		albumChoiceStyle.styleName = "albumchoicestyle";
		bigTextFieldStyle.styleName = "bigtextfieldstyle";
	}
	
    /**
     * Starts as the same object as defaultStyle. Reassigning it changes neither defaultStyle nor
     * the fallbacks in getScreenStyle and getItemStyle, which name defaultStyle directly.
     */
    public static Style2 fallbackStyle = defaultStyle;

    /**
     * MIDP Command with label "OK", type Command.OK and priority 2. In MIDP a lower priority
     * number marks a more important command, so it ranks ahead of cancelCommand at 3.
     */
    public static final Command okCommand    = new Command("OK", Command.OK, 2);
    /**
     * Created once at class load with type Command.CANCEL, so any screen that adds it adds this
     * same object.
     */
    public static final Command cancelCommand = new Command("Annuleren", Command.CANCEL, 3);

    /**
     * Null until some caller assigns it, since nothing in this class does.
     */
    public static BaseScreen currentScreen;

	public static boolean initialized = true;
	/** Cleared by the MIDlet while it swaps screens, set again when painting may resume. */
	public static boolean paintEnabled = true;
	/** Set when a scene changes styles. */
	public static boolean stylesChanged;
	public static Display display;
	public static AnimationScheduler animationScheduler;

	/**
	 * Returns the cached Image for imageUrl when a cache exists; otherwise it loads the image and
	 * stores it only if cache is true. For example, loadImage("/a.png", x, false) before any
	 * caching call loads the file and stores nothing. After loadImage("/a.png", x, true), later
	 * calls with either flag return that same Image object.
	 */
	public static Image loadImage( String imageUrl, Object object, boolean cache ) throws IOException {
		// The cache is consulted whatever the cache flag says, so a caller passing false still
		// gets a previously cached Image rather than a fresh one.
		if ( imageCache != null) {
			Image img = (Image) imageCache.get( imageUrl );
			if ( img != null ) {
				return img;
			}
		}
		// Image.createImage(String) loads a resource by path and throws IOException when it
		// cannot. The exception propagates to the caller, and nothing is put in the cache.
		Image img = Image.createImage( imageUrl );
		if ( cache ) {
			// The table is created lazily, on the first call that asks for caching. clearCaches
			// later empties it but keeps the instance.
			if ( imageCache == null ) {
				imageCache = new Hashtable();
			}
			// Reached only after a cache miss, so this put adds a new entry rather than replacing
			// one.
			imageCache.put( imageUrl, img );
		}
		return img;
	}
	
    /**
     * Direct lookup with no fallback: an unknown name returns null, unlike getScreenStyle and
     * getItemStyle, and a null name throws NullPointerException from the Hashtable. Signature keys
     * that getItemStyle added, such as "mixformstyle>buttonstyle", are also found here.
     */
    public static Style2 getStyle(String name)
	{
		return (Style2) styleRegistry.get( name );
	}
    
	/**
	 * Null until loadImage first runs with cache true. clearCaches empties it without discarding
	 * it.
	 */
	protected static Hashtable imageCache;

	/**
	 * Looks up screen.styleName exactly and falls back to defaultStyle; unlike getItemStyle, it
	 * never writes to the registry. For example, "mixformstyle" returns mixFormStyle, while
	 * "menustyle" returns defaultStyle because menuStyle has no entry. A null screen or a null
	 * styleName throws NullPointerException.
	 */
	public static Style2 getScreenStyle(BaseScreen screen)
	{
		Style2 style = (Style2) styleRegistry.get(screen.styleName);
		if ( style != null) {
			return style;
		}
		return defaultStyle;
	}
	
	/**
	 * Resolves an item's style from its screen, its parent and its own styleName, trying the most
	 * specific key first and then falling back to the plain item name and finally defaultStyle. In
	 * the no-parent and one-parent cases the answer is cached under the full signature, so a
	 * repeat call returns at the first lookup.
	 */
	public static Style2 getItemStyle( FormItem item ) {
		// Without a screen there is no signature to build, so the error is logged and defaultStyle
		// is returned with nothing cached.
		if ( item.screen == null ) {
			Logger.log( "error", "de.enough.polish.ui.StyleSheet", 248,
					"unable to retrieve style for item [" + item.getClass().getName() + "] without screen." );
			return defaultStyle;
		}
		String itemStyleName = item.styleName;
		String screenStyleName = item.screen.styleName;
		
		StringBuffer buffer = null;
		String styleSignature = null;
		Style2 itemStyle  = null;
		
		// The signature always starts with the screen's styleName. StringBuffer.append turns a
		// null name into the text "null", so a screen without a name still produces a key here.
		buffer = new StringBuffer();
		buffer.append(screenStyleName);
		
		// Example: screen "mixformstyle" and item "buttonstyle" give the signature
		// "mixformstyle>buttonstyle". On the first call it is absent, and so is "mixformstyle
		// buttonstyle". The item-name lookup then finds buttonStyle, which is cached under the
		// signature.
		if( item.parent == null) { // item placed directly in the screen: screen>item
			buffer.append( '>' ).append( itemStyleName );
			styleSignature = buffer.toString();
			// On calls after the first, the entry cached at the end of this method is found here,
			// and every later fallback is skipped.
			Style2 directStyle = (Style2) styleRegistry.get(styleSignature);
			if ( directStyle != null ) {
				return directStyle;
			}
			
			// the root item of a screen
			itemStyle = (Style2) styleRegistry.get(screenStyleName + " " + itemStyleName);
			
		} else if( item.parent.parent == null) { // item nested in one parent: screen>parent>item
			
			// Reached only when the parent has no parent of its own; deeper nesting takes the
			// final else.
			FormItem parent = item.parent;
			String parentStyleName = parent.styleName;
			// A parent with no styleName contributes its type name instead, both in the signature
			// and in the two parent-based keys below.
			if ( parentStyleName == null ) {
				parentStyleName = parent.getTypeName();
			}
			
			// In this case the signature is "screen>parent>item", for example
			// "mixformstyle>containerstyle>buttonstyle".
			buffer.append( '>' ).append( parentStyleName ).append( '>' ).append( itemStyleName);
			styleSignature = buffer.toString();
			Style2 directStyle = (Style2) styleRegistry.get( styleSignature );
			if ( directStyle != null ) {
				return directStyle;
			}
			
			// After the signature, the order is "screen item", "screen*item", "parent>item", then
			// "parent item", each tried only when the previous one is absent. The static block
			// adds no key of any of these forms, so with preset entries alone control reaches the
			// item-name lookup below.
			String lookupKey = screenStyleName + " " + itemStyleName;
			itemStyle = (Style2) styleRegistry.get( lookupKey );
			
			if ( itemStyle == null) {
				
				lookupKey = screenStyleName + "*" + itemStyleName;
				itemStyle = (Style2) styleRegistry.get( lookupKey );
				
				if ( itemStyle == null) {
					lookupKey = parentStyleName + ">" + itemStyleName;
					itemStyle  = (Style2) styleRegistry.get( lookupKey );
					if ( itemStyle == null) {
						lookupKey = parentStyleName + " " + itemStyleName;
						itemStyle  = (Style2) styleRegistry.get( lookupKey );
					}
				}
			}
		} else {
			// With two or more ancestors no signature is built, so only the item-name lookup and
			// defaultStyle are tried, and nothing is cached.
			styleSignature = null;
		}
		
		// Shared by all three cases. itemStyleName must not be null here, because Hashtable.get
		// throws NullPointerException on a null key.
		if ( itemStyle == null ) {
			// no style yet found, use item style name:
			itemStyle = (Style2) styleRegistry.get( itemStyleName );
			
			if ( itemStyle== null ) {
				// fall back to the default style
				itemStyle = defaultStyle;
			}
		}
		// The stored style can be defaultStyle when nothing matched. That result is then returned
		// for the same signature from now on, even if an entry under the plain item name is added
		// later, because the signature is checked first.
		if ( styleSignature != null && itemStyle !=  null ) {
			// cache the result under the full signature to speed up future lookups
			styleRegistry.put(  styleSignature, itemStyle );
		}

		return itemStyle;
	}

	/**
	 * Empties the image cache and calls clearCache on each value in styleRegistry; the registry
	 * entries themselves are kept. A style filed under several keys, such as thumbListItemStyle
	 * with its four names or any style cached under signatures, receives clearCache once per
	 * entry. Styles with no entry, such as defaultStyle and menuStyle, are skipped.
	 */
	public static void clearCaches() {
		if ( imageCache != null ) {
			imageCache.clear();
		}
		// Enumerates values only. Every value is a Style2, because every put in this class stores
		// one, so the cast below holds.
		Enumeration e = styleRegistry.elements();
		while (e.hasMoreElements()) {
			Style2 s = (Style2) e.nextElement();
			s.clearCache();
		}
	}

}
