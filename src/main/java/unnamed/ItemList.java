package unnamed;

import java.util.Vector;

import com.jcraft.jzlib.ZStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A simple multi-select item list
 */
public class ItemList {

	private String title;				//<! The title
	private int mode;					//<! Item list mode
	private Vector items;				//<! Item list
	private int itemCount;
	private int topIndex;				//<! Index of top item
	private int selectedIndex;			//<! Index of currently selected item
	/**
	 * Recomputed on every paint from the height passed in. scrollUp and scrollDown page by the
	 * value from the last paint, which is 0 before the first paint.
	 */
	private int visibleRows;			//<! Number of visible rows
	private boolean scrollingEnabled;	//<! The scrolling flag
	private int scrollDelay;			//<! The scroll delay
	private int scrollSpeed;			//<! The scrolling speed, pixels per tick
	private boolean scrollReverse;		//<! The scrolling reverse flag
	private int scrollTicks;			//<! The scrolling timer
	private int scrollOffset;			//<! Scrolling offset (for current row)

	/**
	 * Static, so it is shared by every list. Only paintIconList draws these; paintList uses
	 * Kits.checkSprites.
	 */
	private static Image[] checkImages;	//<! Check marks
	private int scrollBarWidth;			//<! The scroll bar width
	private int scrollThumbHeight;		//<! The scroll bar thumb height
	private boolean hasScrollBar;		//<! The scroll bar flag
	private int maxItemHeight;			//<! The maximum item height

	private Image icon = null;			//<! Item icon

	/**
	 * Constructor
	 * @param title The title
	 * @param mode The item list mode
	 */
	public ItemList(String title, int mode) {
		this.scrollingEnabled = true;	// Enable scrolling
		this.scrollDelay = 5;			// Delay 5 ticks before scrolling
		this.scrollSpeed = 2;			// Scrolling speed is 2 pixels per tick
		this.scrollBarWidth = 5;		// 5px wide scrollbar
		this.icon = null;

		this.title = title;
		this.mode = mode;
		this.items = new Vector(0);
		resetScroll();
	}

	/**
	 * Sets the list items
	 * @param texts The item texts
	 * @param displayTexts The item display texts
	 * @param icons The item icons
	 */
	public final void setItems(String[] texts, String[] displayTexts, Image[] icons) {
		items.removeAllElements();
		itemCount = 0;
		resetScroll();
		maxItemHeight = 0;

		// The item count comes from texts. Non-null displayTexts and icons must be at least as
		// long.
		int numItems = texts.length;
		items = new Vector(numItems);

		for (int i = 0; i < numItems; i++) {
			ListItem li = new ListItem(this, (texts == null)? null : texts[i],
					(displayTexts == null)? null : displayTexts[i],
					(icons == null)? null : icons[i]);
			// paintIconList makes every row at least this tall, so the tallest item always fits
			// one row.
			maxItemHeight = Math.max(ListItem.getHeight(li), maxItemHeight);
			items.addElement(li);
		}

		itemCount = items.size();
		resetScroll();
	}

	/**
	 * Adds an item to the list
	 * @param text The text
	 * @param displayText The display text (or null)
	 * @param icon The icon (unused)
	 * @return The item count after adding
	 */
	public final int addItem(String text, String displayText, Image icon) {
		ListItem li = new ListItem(this, text, displayText, null);
		maxItemHeight = Math.max(ListItem.getHeight(li), maxItemHeight);
		items.addElement(li);
		itemCount = items.size();

		// Every add moves the selection and the top row back to the first item.
		resetScroll();

		return itemCount;
	}

	/**
	 * @return the currently selected index
	 */
	public final int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * @return the item list title
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * @param index The item's index
	 * @return the display text at the given index
	 */
	public final String getItemText(int index) {
		if ((index >= 0) && (index < itemCount)) {
			return ListItem.getDisplayText((ListItem) items.elementAt(index));
		}
		else {
			return null;
		}
	}

	/**
	 * Sets the item at the given index as selected (only applicable for check
	 * boxes and radio buttons)
	 * @param index The item index
	 * @param selected The selection flag
	 */
	public final void setSelected(int index, boolean selected) {
		if ((index >= 0) && (index < itemCount)) {
			// An out-of-range index changes nothing, not even the selection. In mode 1 the
			// selected flag is ignored: a checked item stays checked, and an unchecked one becomes
			// checked while all others are cleared. Other modes only move the selection.
			switch (mode) {
			case 1:	// Exclusive selection
				if (!ListItem.isChecked((ListItem) items.elementAt(index))) {
					ListItem.setChecked((ListItem) items.elementAt(index), true);
	
					// Uncheck all other items
					for (int i = 0; i < itemCount; i++) {
						if (i != index) {
							ListItem.setChecked((ListItem) items.elementAt(i),
									false);
						}
					}
				}
	
				break;
	
			case 2:	// Multiple selection
				ListItem.setChecked((ListItem) items.elementAt(index), selected);
				break;

			default:
				break;
			}
		
			selectedIndex = index;
		}

		return;
	}

	/**
	 * @return returns the number of items in this list
	 */
	public final int getItemCount() {
		return itemCount;
	}

	/**
	 * Enables the scroll bar (the flag is ignored)
	 * @param showScrollBar The visibility flag
	 */
	public final void showScrollBar(boolean showScrollBar) {
		hasScrollBar = true;
	}

	/**
	 * Scrolls up the list
	 */
	public final void scrollUp() {
		// Moving above the top row shifts the window up one. From row 0 it wraps to the last full
		// page. Example: with 10 items and 4 visible rows, selection 0 and top 0 become selection
		// 9 and top 6.
		if (selectedIndex - 1 < topIndex) {
			topIndex = (topIndex - 1 < 0) ? Math.max(0, itemCount - visibleRows) :
				topIndex - 1;
		}

		selectedIndex = (selectedIndex - 1 < 0) ? itemCount - 1 : selectedIndex - 1;

		// A new selection restarts the marquee: the text waits scrollDelay paints, then moves
		// left.
		scrollTicks = 0;
		scrollReverse = true;
		scrollOffset = 0;
	}

	/**
	 * Scrolls down the list
	 */
	public final void scrollDown() {
		// Moving past the last visible row shifts the window down one, and wraps to 0 past the
		// last full page. Example: with 10 items and 4 rows, selection 9 and top 6 become
		// selection 0 and top 0.
		if (selectedIndex + 1 >= topIndex + visibleRows) {
			topIndex = (topIndex + 1 > Math.max(0, itemCount - visibleRows)) ? 0 :
				topIndex + 1;
		}

		selectedIndex = (selectedIndex + 1 > itemCount - 1) ? 0 :
			selectedIndex + 1;

		scrollTicks = 0;
		scrollReverse = true;
		scrollOffset = 0;
	}

	/**
	 * Sets the title
	 * @param title the title to set
	 */
	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Sets the check images
	 * @param checkImages the check images to set
	 */
	public static void setCheckImages(Image[] checkImages) {
		ItemList.checkImages = checkImages;
	}

	/**
	 * Sets the icon drawn behind the selected item
	 * @param icon The icon to set
	 */
	public final void setIcon(Image icon) {
		this.icon = icon;
	}

	/**
	 * Paints the item list
	 * @param x The drawing x coordinate
	 * @param y The drawing y coordinate
	 * @param width The drawing width
	 * @param height The drawing height
	 * @param g The graphics context
	 */
	public final void paintList(int x, int y, int width, int height, Graphics g) {
		int oldY = y;
		// Label width is the width minus a 10 px margin, the check mark and the scroll bar.
		// Example: width 176, a 12 px check and a 5 px bar give 176 - 10 - 12 - 2 = 152.
		int labelWidthOffset = width - 10;
		if (mode != 3 && Kits.checkSprites != null) {
			labelWidthOffset -= Kits.checkSprites[0].getWidth();
		}
		if (hasScrollBar) {
			labelWidthOffset -= scrollBarWidth - 3;
		}

		g.setFont(Kits.fonts[Kits.theme[0]]);
		int itemHeight = Kits.fontHeights[Kits.theme[0]] + 2;

		visibleRows = height / itemHeight;

		if (hasScrollBar) {
			if (visibleRows < itemCount) {
				// Thumb length is the visible share of the track. Example: height 160 with 8 of 20
				// rows visible gives 64.
				scrollThumbHeight = (visibleRows * height) / itemCount;
			}
			else {
				scrollThumbHeight = height;
			}
		}

		int topItem = topIndex;
		// One row beyond visibleRows is painted to fill the leftover pixels below the last full
		// row.
		int paintLimit = Math.min(itemCount, topItem + visibleRows + 1);
		for (int i = topItem; i < paintLimit; i++) {
			ListItem li = (ListItem) items.elementAt(i);
			ListItem.setColor(li, Kits.theme[2]);

			// Paint selection cursor
			if (i == selectedIndex) {
				int itemWidth = ListItem.getFont(li).stringWidth(SpriteDrawer.prepareText(ListItem.getDisplayText(li)));

				// Scroll if text does not fit in screen
				if (scrollingEnabled && itemWidth > labelWidthOffset) {
					// Each paint is one tick. With scrollDelay 5 the first move comes on the
					// seventh paint after a reset. The text then runs between offset 0 and
					// -(itemWidth - labelWidthOffset), pausing again at each end. Example:
					// itemWidth 200 and label 152 at 2 px per tick take 24 moves to reach -48.
					if (scrollTicks++ > scrollDelay) {
						if (scrollReverse) {
							scrollOffset -= scrollSpeed;

							if (-scrollOffset >= itemWidth - labelWidthOffset) {
								// Clamp so the end of the text stops exactly at the label's right
								// edge.
								scrollOffset = -(itemWidth - labelWidthOffset);
								scrollReverse = !scrollReverse;

								scrollTicks = 0;
							}

						} else {
							scrollOffset += scrollSpeed;

							if (scrollOffset >= 0) {
								scrollOffset = 0;
								scrollReverse = !scrollReverse;

								scrollTicks = 0;
							}
						}
					}
				}

				// Keeps the highlight and the moving text inside the label column, away from the
				// check mark and scroll bar.
				g.setClip(x, y, labelWidthOffset, height);
				g.setColor(SpriteLoader.colors[AppConfig.skinIndex]);
				g.fillRect(x - 5, oldY - 1,
						labelWidthOffset + 10,
						itemHeight + 2);
				g.setColor(0xFFFFFF);
				g.drawRect(x , oldY,
						labelWidthOffset - 1, itemHeight + 1);
				g.setClip(x, y, labelWidthOffset, height);

				li.paint(x + scrollOffset + 2, oldY + 2, g);
			}
			else {
				li.paint(x + 2, oldY + 2, g);
			}

			// Paint check mark
			if (mode != 3 && Kits.checkSprites != null) {
				// The label clip from the selected row would hide the check mark, so the clip is
				// widened to the whole area first.
				g.setClip(x, y, width, height);
				// Sprite 0 is the unchecked mark and 1 the checked one. The mark is centred
				// vertically in the row.
				Sprite checkImage = Kits.checkSprites[(ListItem.isChecked(li)) ? 1 : 0];
				g.drawRGB(checkImage.getRgbData(), 0,
						checkImage.getWidth(), x + labelWidthOffset,
						oldY + ((itemHeight - Kits.checkSprites[0].getHeight()) >> 1),
						checkImage.getWidth(), checkImage.getHeight(), true);
			}

			oldY += itemHeight;
		}

		// Draw scroll bar
		if (hasScrollBar) {
			// The bar sits 3 px in from the right edge. Its outline is scrollBarWidth + 2 wide.
			int scrollBarX = x + width - scrollBarWidth - 3;

			g.setClip(scrollBarX, y, scrollBarWidth + 3, height + 1);
			g.setColor(Kits.theme[2]);
			g.drawRect(scrollBarX, y, scrollBarWidth + 2, height);

			g.setColor(Kits.theme[1]);
			// Both conditions make itemCount - visibleRows at least 1, so the divisor is never
			// zero. Example: height 160, thumb 64, 20 items, 8 rows and top 6 give an offset of 96
			// * 6 / 12 = 48.
			if ((topIndex > 0) && (topIndex <= itemCount - visibleRows)) {
				g.fillRect(scrollBarX + 1, y + 1 + (((height - scrollThumbHeight) * topIndex) /
								(itemCount - visibleRows)),
								scrollBarWidth, scrollThumbHeight - 1);
			} else if (topIndex < visibleRows) {
				// A top row of 0 keeps the thumb at the top of the track.
				g.fillRect(scrollBarX + 1, y + 1, scrollBarWidth, scrollThumbHeight - 1);
			} else if (topIndex > itemCount - visibleRows) {
				g.fillRect(scrollBarX + 1,
						y + 1 + height - scrollThumbHeight,
						scrollBarWidth, scrollThumbHeight - 1);
			}
		}
	}

	/**
	 * Paints the item list with an icon behind the selected item
	 * @param x The drawing x coordinate
	 * @param y The drawing y coordinate
	 * @param width The drawing width
	 * @param height The drawing height
	 * @param g The graphics context
	 */
	public final void paintIconList(int x, int y, int width, int height, Graphics g) {
		int oldY = y;

		// The label column is the middle half of the width, shifted right past a check image plus
		// 5 px. Example: width 240 and 16 px checks give labelX x + 81 and label width 104.
		int labelWidthOffset = width / 4;
		int labelX = x + labelWidthOffset;
		int labelWidthOffsetY = width - (labelWidthOffset << 1);

		if (mode != 3 && checkImages != null) {
			labelWidthOffsetY -= checkImages[0].getWidth();
			labelX += checkImages[0].getWidth() + 5;
		}

		g.setFont(Kits.fonts[Kits.theme[0]]);
		// setIcon must have been given an image before painting. Rows are at least as tall as that
		// image and as the tallest item.
		int itemHeight = Math.max(icon.getHeight(), maxItemHeight);

		visibleRows = height / itemHeight;
		// Pulls the window down so a selection that would fall below becomes the last visible row.
		// The window is never moved up here.
		if (selectedIndex - topIndex >= visibleRows) {
			topIndex = selectedIndex - visibleRows + 1;
		}

		// Draw items
		int topItem = topIndex;
		int paintLimit = Math.min(itemCount, topItem + visibleRows + 1);
		for (int i = topItem; i < paintLimit; i++) {
			ListItem li = (ListItem) items.elementAt(i);

			// Paint selection cursor
			if (i == selectedIndex) {
				int itemWidth = ListItem.getFont(li).stringWidth(SpriteDrawer.prepareText(ListItem.getDisplayText(li)));

				// Scroll if text does not fit in screen
				if (scrollingEnabled && itemWidth > labelWidthOffsetY) {
					if (scrollTicks++ > scrollDelay) {
						if (scrollReverse) {
							scrollOffset -= scrollSpeed;

							if (-scrollOffset >= itemWidth - labelWidthOffsetY) {
								scrollOffset = -(itemWidth - labelWidthOffsetY);
								scrollReverse = !scrollReverse;

								scrollTicks = 0;
							}

						} else {
							scrollOffset += scrollSpeed;

							if (scrollOffset >= 0) {
								scrollOffset = 0;
								scrollReverse = !scrollReverse;

								scrollTicks = 0;
							}
						}
					}
				}

				g.setClip(x, oldY, width, height);
				// The icon is centred across the full width behind the selected row, and
				// vertically within it.
				g.drawImage(icon, x+width/2, oldY +
						(itemHeight - icon.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);

				g.setClip(labelX, oldY, labelWidthOffsetY, height);
				// The selected item is drawn green and the others white.
				ListItem.setColor(li, 0xFF00);

				// Offsetting by half the spare height centres the tallest item in the row.
				li.paint(labelX + scrollOffset, oldY
						+ (itemHeight - maxItemHeight) / 2, g);
			} else {
				ListItem.setColor(li, 0xFFFFFF);
				li.paint(labelX, oldY
						+ (itemHeight - maxItemHeight) / 2, g);
			}

			// Paint check
			if (mode != 3 && checkImages != null) {
				g.setClip(x + labelWidthOffset, y, width, height);
				Image checkImage = checkImages[(ListItem.isChecked(li)) ? 1 : 0];
				g.drawImage(checkImage, x + labelWidthOffset, oldY
						+ (itemHeight - checkImages[0].getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
			}

			oldY += itemHeight;
		}
	}

	/**
	 * Resets scrolling parameters
	 */
	private void resetScroll() {
		selectedIndex = 0;
		topIndex = 0;
		scrollTicks = 0;
		scrollReverse = true;
		scrollOffset = 0;
	}

	/**
	 * @return the topIndex
	 */
	public final int getTopIndex() {
		return topIndex;
	}

	/**
	 * @return the visibleRows
	 */
	public final int getVisibleRows() {
		return visibleRows;
	}

	public ItemList()
	{
	}

	/**
	 * Inflates the given data; the output is limited to twice the input size
	 * @param input The compressed data
	 * @return The inflated data
	 */
	public static byte[] inflate(byte[] input)
	{
		// Input is copied into a zero-padded buffer twice its length. Reading stops at that size.
		byte data[] = new byte[input.length << 1];
		System.arraycopy(input, 0, data, 0, input.length);
		int limit = data.length;
		byte output[] = new byte[limit];
		ZStream stream = new ZStream();
		// A positive window size of 15 expects a zlib header and trailer, not raw deflate or gzip.
		checkResult(stream, stream.inflateInit(15));	// 15-bit window
		stream.next_in = data;
		stream.next_in_index = 0;
		stream.next_out = output;
		stream.next_out_index = 0;
		// Output stops at twice the input length, and longer content is cut off without error.
		// Example: 100 input bytes give at most 200 output bytes. Empty input skips the loop and
		// returns an empty array.
		while (stream.total_out < limit && stream.total_in < limit)
		{
			// One byte in and one byte out per call keeps inflate within output.
			stream.avail_out = 1;
			stream.avail_in = 1;
			int result = stream.inflate(0);
			// 1 is the zlib end-of-stream code. Any other non-zero code throws.
			if (result == 1)
			{
				break;
			}
			checkResult(stream, result);
		}
		checkResult(stream, stream.inflateEnd());
		// Trim to the bytes actually produced.
		data = new byte[(int)stream.total_out];
		System.arraycopy(output, 0, data, 0, data.length);
		return data;
	}

	/**
	 * Throws on a non-zero result code
	 */
	private static void checkResult(ZStream stream, int result) {
		if (result != 0)
			throw new RuntimeException("inflate error " + result);
	}
}
