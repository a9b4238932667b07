package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A simple list item
 */
public class ListItem {

	private String text;		//<! The text
	private String displayText;	//<! The text to be displayed
	private Image icon;			//<! The icon
	private Font font;			//<! The text font
	private int color;			//<! The text color
	private boolean checked;	//<! The selection flag
	private int width;			//<! The drawing width
	private int height;			//<! The drawing height
	private int iconY;			//<! Icon offset
	private int textY;			//<! Text offset

	/**
	 * Constructor
	 * @param list The parent list
	 * @param text The text
	 * @param displayText The display text (or null)
	 * @param icon The icon
	 */
	public ListItem(ItemList list, String text, String displayText, Image icon) {

		this.text = text;

		// With no display text the stored text is shown, and both fields then refer to the same
		// string.
		if (displayText == null) {
			this.displayText = text;
		} else {
			this.displayText = displayText;
		}

		this.icon = icon;
		// The font is taken from the theme once, so later theme changes do not reach existing
		// items.
		this.font = Kits.fonts[Kits.theme[0]];
		this.color = 0;
		this.checked = false;

		width = 0;
		height = 0;

		// Width is the icon width plus the text width. Height is the taller of the two.
		if (this.icon != null) {
			width += this.icon.getWidth();	// Set drawing width
			height = this.icon.getHeight();	// Set drawing height

			if (this.text != null) {
				// The offsets centre the shorter of icon and text in the row. Example: a 20 px
				// icon and a 14 px font give height 20, iconY 0 and textY 3. Without text the icon
				// offset stays 0, and without an icon the text offset stays 0.
				iconY = (height > font.getHeight()) ? 0 : (Math
						.abs(font.getHeight() - height) >> 1);
			}
		}

		if (this.text != null) {
			width += font.stringWidth(this.displayText);	// Set drawing width
			height = Math.max(font.getHeight(), height);

			if (this.icon != null) {
				textY = (font.getHeight() > height) ? 0 : (Math
						.abs(font.getHeight() - height) >> 1);
			}
		}
	}

	/**
	 * Paints the list item at the given coordinates
	 * @param x the horizontal coordinate
	 * @param y The vertical coordinate
	 * @param g The graphics context
	 */
	public final void paint(int x, int y, Graphics g) {

		// Text starts right after the icon. With no text only the icon is drawn.
		if (icon != null) {
			g.drawImage(icon, x, y + iconY, Graphics.TOP | Graphics.LEFT);
			x += icon.getWidth();
		}

		// Paint text
		if (text != null) {
			g.setFont(font);
			g.setColor(color);
			g.drawString(displayText, x, y + textY, Graphics.TOP | Graphics.LEFT);
		}
	}

	// The following methods allow for private variable access by other classes
	// in this package

	/**
	 * @param listItem The list item
	 * @return the drawing height of the list item
	 */
	static int getHeight(ListItem listItem) {
		return listItem.height;
	}

	/**
	 * @param listItem The list item
	 * @return The text
	 */
	static String getText(ListItem listItem) {
		return listItem.text;
	}

	/**
	 * @param listItem The list item
	 * @return The display text
	 */
	static String getDisplayText(ListItem listItem) {
		return listItem.displayText;	
	}

	/**
	 * @param listItem The list item
	 * @return the selection flag
	 */
	static boolean isChecked(ListItem listItem) {
		return listItem.checked;
	}

	/**
	 * @param listItem The list item
	 * @return the font
	 */
	static Font getFont(ListItem listItem) {
		return listItem.font;
	}

	/**
	 * Sets the selection flag for this item
	 * @param listItem The list item
	 * @param checked The flag value
	 */
	static void setChecked(ListItem listItem, boolean checked) {
		listItem.checked = checked;
	}

	/**
	 * Sets the color for this item
	 * @param li The list item
	 * @param color The color to set
	 */
	static void setColor(ListItem li, int color) {
		li.color = color;
	}

	/**
	 * Loads and parses the data at the given URL
	 * @param url The URL
	 * @return the parsed data
	 */
	public static ResponseData loadData(String url){
		// Returns an empty ResponseData when the stream is null or any step throws. The loader is
		// closed on both paths.
		ResponseData result=new ResponseData();
		
		HttpLoader loader = new HttpLoader(); 
		try{
			ResponseParser parser=new ResponseParser();
			InputStream fis = loader.open(url, null, AppConfig.connectionMode);
			if (fis != null) {
				parser.parse(fis);
				result=parser.getResult();
				fis.close();
			}
		} catch (Exception ex) {
		     ex.printStackTrace();
		    loader.close();
		    return result;
		   }
		loader.close();
		 return result;
	}

	/**
	 * Reads the cell id and location area code from the system properties
	 * @return the cell location, or null on failure
	 */
	public static CellLocation getCellLocation() {
		CellLocation location = new CellLocation();
		String id = null, lac = null;
		try {
			String modelname_l = ServiceClient.model.toLowerCase();
			// Cell id and area code come first from vendor properties picked by model prefix, then
			// from generic property names. A null model throws here and the method returns null.
			if (modelname_l.startsWith("sonyericsson")) {
				id = System.getProperty("com.sonyericsson.net.cellid");
				lac = System.getProperty("com.sonyericsson.net.lac");
			} else if (modelname_l.startsWith("nokia")) {
				id = System.getProperty("com.nokia.mid.cellid");
				lac = System.getProperty("com.nokia.mid.lac");
			} else if (modelname_l.startsWith("moto")) {
				id = System.getProperty("CellID");
			}
			if (lac == null || "".equals(lac)) {
				lac = System.getProperty("phone.lac");
			}
			// The literal string "null" counts as a missing id, as do null and empty below.
			if (id == null || id.equals("null")) {
				id = System.getProperty("Cell-ID");
				if (id == null || "".equals(id)) {
					id = System.getProperty("CellID");
				}
				if (id == null || "".equals(id)) {
					id = System.getProperty("phone.cid");
				}
			}
		} catch (Exception e) {
			return null;
		}
		location.url = AppConfig.imei;
		boolean flag1 = false, flag2 = false;
		// Decimal values are kept as they are. Others are read as hexadecimal and rewritten in
		// decimal, e.g. "1A2B" becomes "6699". A value that parses as neither stays unchanged, and
		// a null value leaves its location field untouched.
		try {
			Integer.parseInt(id);
		} catch (Exception exception) {
			flag1 = true;
		}
		try {
			Integer.parseInt(lac);
		} catch (Exception exception) {
			flag2 = true;
		}
		// Each value that is not decimal is treated as hexadecimal
		if (flag1) {
			try {
				id = Integer.valueOf(id, 16).toString();
			} catch (Exception ex) {
			}
		}
		if (flag2) {
			try {
				lac = Integer.valueOf(lac, 16).toString();
			} catch (Exception ex) {
			}
		}
		if (id != null) {
			location.cellId = id;
		}
		if (lac != null) {
			location.lac = lac;
		}
		return location;
	}
	public ListItem()
	{
	}
}
