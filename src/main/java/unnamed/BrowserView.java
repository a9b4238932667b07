/*
 * Shows a scrolling page of UiItem elements below a top bar, with channel tabs, a page history
 * list, back and forward navigation, a loading animation and a download or install popup. Items
 * carry a y position and a height. renderItems paints the visible ones into an offscreen buffer
 * shifted by scrollOffset, and paintPage copies that buffer to the screen and draws the selection,
 * the scroll cursor and any popup over it. handleKey and the page methods move selectedIndex,
 * scroll in steps of two thirds of the view height and then repaint the buffer. The state field
 * gates loading: startLoad runs a PageLoader thread only from idle or finished, and keys are
 * ignored while the state is loading. setBounds must create the buffer before anything is painted
 * into it.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import kg.KuGouPlayer;

/**
 * 主浏览器视图 - 管理网页显示、滚动、导航
 */
public final class BrowserView {

	public int width;
	public int height;
	private int originX;
	private int originY;
	/**
	 * Zero or negative: an item at y is drawn at y + scrollOffset, so scrolling down makes this
	 * more negative.
	 */
	private int scrollOffset = 0;
	/**
	 * Total content height, set through setScrollLimit; while scrollLimit + scrollOffset > height
	 * there is content below the view.
	 */
	private int scrollLimit;
	private int pageStep; // 每页滚动距离
	/**
	 * Index of the last item painted by renderItems, or a value estimated while the down key
	 * scrolls; -1 before the first paint.
	 */
	private int lastVisibleIndex = -1;

	// Vector - 页面元素列表
	public Vector items = new Vector();
	
	/**
	 * Channel tabs as NameValue pairs, with key holding the label and value holding the URL;
	 * titleIndex is the tab in use.
	 */
	public Vector titles;
	/**
	 * Filled in step with titles by addTitle; tabUrlAt reads from it.
	 */
	public Vector titleHistory;
	public int titleIndex;
	/**
	 * Visited pages, oldest first, capped at 20 by addHistoryEntry; paintHistory lists them newest
	 * first.
	 */
	public Vector history;
	/**
	 * Back and forward list walked by navIndex; updateTitle adds entries and goBack and goForward
	 * move through them.
	 */
	public Vector navHistory = new Vector();
	/**
	 * One VisitRecord per URL, kept by recordVisit and read by isFrequentVisit.
	 */
	private Vector visitCounts = new Vector();
	
	private PageLoader loader;
	
	/**
	 * startLoad moves from idle or finished to requested; stopLoading moves loading back to idle;
	 * handleKey turns finished into idle.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_REQUESTED = 1;
	static final int STATE_LOADING = 2;
	static final int STATE_FINISHED = 3;
	
	public int state = STATE_IDLE;
	
	public SoftKey pageEvent = null;
	public LabeledText pageInfo = null;
	public TextPair pageTimer = null;
	
	private Image buffer;
	private Graphics bufferGraphics;
	/**
	 * Eight animation frames, cycled by paintLoading while a page is loading.
	 */
	private Image[] loadingFrames = new Image[8];
	private int frameIndex = 0;
	private int frameTicks = 0;
	
	public boolean ready;
	/**
	 * paintLoading fills progressPercent * progressWidth / 10 pixels, so the bar is full at 10;
	 * for example, 5 on a 240 pixel bar fills 120.
	 */
	public int progressPercent = 0;
	private int progressX;
	private int progressY;
	private int progressWidth;
	private int progressHeight;
	
	
	/**
	 * -1 means no item is selected.
	 */
	public int selectedIndex = -1;
	/**
	 * When a split link group is selected, this holds the group's end opposite selectedIndex, and
	 * paintPage highlights both ends; -1 when no group is selected.
	 */
	private int pairedIndex = -1;
	/**
	 * First item whose top lies on screen, set by renderItems and by the upward scroll in
	 * handleKey.
	 */
	private int firstVisibleIndex = -1;
	

	
	/**
	 * Position in navHistory; stays -1 until updateTitle records the first page.
	 */
	public int navIndex = -1;
	/**
	 * 1 labels the popup's left button as install; any other value labels it as download.
	 */
	public int popupAction = 0;
	/**
	 * 0 selects the left button (install or download) and 1 selects cancel; each page key toggles
	 * it while the popup is open.
	 */
	public int popupSelection = 0;
	public boolean popupVisible = false;
	/**
	 * renderItems holds this lock while it walks items.
	 */
	public Object lock = new Object();

	public String currentUrl;
	/**
	 * The link the popup acts on when the fire key confirms it.
	 */
	public String pageUrl = "";
	/**
	 * Direction of the last up or down move, true for down; used to undo the half-finished group
	 * step when the direction reverses.
	 */
	private boolean movedDown;
	/**
	 * Set by goBack and goForward so that the next updateTitle does not record the page as a new
	 * navigation.
	 */
	private boolean navigating;

	/**
	 * The scroll cursor is a 3 pixel wide bar at the right edge of the view; cursorY moves by
	 * cursorHeight for each whole pageStep scrolled.
	 */
	private int cursorX;
	private int cursorY = 30;
	public int cursorHeight;
	public boolean cursorVisible = false;
	public boolean cursorEnabled = false;
	public boolean selectionActive = false;
	
	// Title bar
	private Image titleBackground;
	private Image titleSelectedBackground;
	private int titleImageWidth;
	/**
	 * Number of tabs scrolled off to the left so that the selected tab stays on screen.
	 */
	private int titleOffset;

	/**
	 * Sent with ServiceClient.sendButtonClick by handleOrderResult, then reset to empty strings.
	 */
	public String orderId;
	public String orderParam;

	/**
	 * MIDP face 0, style 0 and size 8 mean the system face, plain style and small size.
	 */
	public static Font font = Font.getFont(0, 0, 8);
	public static int fontHeight = font.getHeight();
	private static final String[] htmlExtensions = { "wml", "htm", "html", "shtml", "stm", "shtm", "asp",
			"aspx", "dwt", "htt", "inc", "hta", "htc" };

	/**
	 * The bottom bar sprite is loaded once and shared through PlaybackView, and its height also
	 * serves as the top bar height.
	 */
	public BrowserView() {
		titles = new Vector();
		titleHistory = new Vector();
		titleIndex = 0;
		if (PlaybackView.bottomBarSprite == null) {
			PlaybackView.bottomBarSprite = SpriteLoader.loadSprite((new StringBuffer(String.valueOf(AppConfig.sizeMode))).append("/bottombar_bg").toString());
		}
		// Must be set before setBounds and updateLayoutMetrics, which both compute from
		// topBarHeight.
		topBarHeight = PlaybackView.bottomBarSprite.getHeight();

		this.setBounds(0, topBarHeight, AppConfig.screenWidth, AppConfig.screenHeight - topBarHeight);
		updateLayoutMetrics();
		// A 5 pixel progress strip whose bottom edge lies topBarHeight above the screen bottom.
		this.setProgressBounds(0, AppConfig.screenHeight - topBarHeight - 5, AppConfig.screenWidth, 5);
	}

	private void setProgressBounds(int x, int y, int w, int h) {
		this.progressX = x;
		this.progressY = y;
		this.progressWidth = w;
		this.progressHeight = h;
	}
	
	private void updateLayoutMetrics() {
		// The shift binds looser than the subtraction, so this is (screenHeight - 2 *
		// topBarHeight) * 2 / 3; for example, a 320 pixel screen with a 30 pixel bar gives 173.
		pageStep = (AppConfig.screenHeight - (topBarHeight << 1) << 1) / 3;
		
		try {
			Image.createImage("/browser/miniIcon.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Created here, so history exists as soon as the constructor returns.
		history = new Vector();
		
		// One try covers every frame and both title images, so a failed load stops the rest of
		// this block and leaves those images null.
		try {
			for (int i = 0; i < loadingFrames.length; i++) {
				loadingFrames[i] = Image.createImage("/browser/loading" + i + ".png");
			}
			titleBackground = Image.createImage("/browser/title.png");
			titleImageWidth = titleBackground.getWidth();
			titleSelectedBackground = Image.createImage("/browser/titleselect.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing until setBounds has created the buffer. The loop stops at the first item whose
	 * top falls below the view, so items are expected in increasing y order.
	 */
	public final void renderItems() {
		if (buffer == null || bufferGraphics == null) {
			return;
		}

		synchronized (lock) {
			bufferGraphics.setColor(0xFFFFFF);
			bufferGraphics.fillRect(0, 0, width, height);
			bufferGraphics.setFont(font);
			boolean firstCheck = true;
			boolean lastCheck = true;

			int itemCount = items.size();
			for (int i = 0; i < itemCount; ++i) {
				// An item is drawn when any part of it lies inside 0..height. For example, with
				// scrollOffset -150 and height 200, an item at y 100 with height 30 ends at -20
				// and is skipped, and one at y 140 is drawn but does not become firstVisibleIndex
				// because its top is at -10.
				if (((UiItem) items.elementAt(i)).y + scrollOffset + ((UiItem) items.elementAt(i)).height >= 0
						&& ((UiItem) items.elementAt(i)).y + scrollOffset <= height) {
					if (firstCheck && ((UiItem) items.elementAt(i)).y + scrollOffset >= 0) {
						firstCheck = false;
						firstVisibleIndex = i;
					}
					if (lastCheck && ((UiItem) items.elementAt(i)).y + ((UiItem) items.elementAt(i)).height + scrollOffset > height) {
						lastCheck = false;
					}
					lastVisibleIndex = i;
					((UiItem) items.elementAt(i)).paint(bufferGraphics, scrollOffset);
				}

				if (((UiItem) items.elementAt(i)).y + scrollOffset > height) {
					break;
				}
			}
		}
	}

	/**
	 * Selected history row counted from the newest entry; currentHistoryUrl maps it back to a
	 * position in history.
	 */
	public int historyScroll = 0;
	/**
	 * First row on the current page of the history list, always a multiple of visibleLines.
	 */
	private int historyOffset;
	private int lineHeight = fontHeight + 5;
	private int listTop = 10;
	private int visibleLines;
	public int topBarHeight;

	/**
	 * Shows history one page of visibleLines rows at a time. For example, with 10 lines and
	 * historyScroll 23, the loop sets historyOffset to 20 and the highlight falls on row 3.
	 */
	public final void paintHistory(Graphics g) {
		this.historyOffset = 0;
		while (this.historyScroll - this.historyOffset >= this.visibleLines) {
			this.historyOffset += this.visibleLines;
		}
		g.setColor(0xffffff);
		// Anchor 17 is HCENTER | TOP.
		g.drawString("历史记录", AppConfig.screenWidth / 2, 5, 17);
		g.fillRect(this.originX, this.topBarHeight, this.width, AppConfig.screenHeight - 2 * this.topBarHeight);
		if (this.history.size() <= 0) {
			return;
		}
		// Blue bar behind the selected row.
		g.setColor(0xff);
		g.fillRect(0, this.topBarHeight + this.listTop + (this.historyScroll - this.historyOffset) * this.lineHeight, AppConfig.screenWidth, fontHeight);
		g.setColor(0);

		for (int i = this.historyOffset; i < Math.min(this.historyOffset + this.visibleLines, this.history.size()); ++i) {
			// Counting back from the end of the vector lists the newest entry first.
			g.drawString(((HistoryEntry) this.history.elementAt(this.history.size() - 1 - i)).title, 0,
					this.topBarHeight + this.listTop + (i - this.historyOffset) * this.lineHeight, 0);
		}

	}

	/**
	 * Tabs are titleImageWidth wide, and titleOffset rises until the selected tab's right edge
	 * fits on screen. For example, with a 240 pixel screen, 88 pixel tabs and titleIndex 3, the
	 * width needed is 352, then 264, then 176, so titleOffset ends at 2.
	 */
	public final void paintTitleBar(Graphics g) {
		int barWidth = 88;
		boolean needsHighlight = false;
		g.setColor(0xFFFFFF);
		g.fillRect(0, topBarHeight, AppConfig.screenWidth, 23);
		titleOffset = 0;

		// The remainder of the screen width over the tab width, less one tab width, is used to
		// right-align the last tab in the shifted layout.
		int initX = -barWidth + AppConfig.screenWidth % titleImageWidth;
		int idx = titleIndex + 1;

		while ((idx - titleOffset) * titleImageWidth > AppConfig.screenWidth) {
			++titleOffset;
		}

		// When at most two tabs remain from titleOffset onward, drawing starts one tab earlier and
		// is shifted so the last tab ends at the right edge. With 4 tabs, titleOffset 2 and the
		// numbers above, initX is -24 and the tabs sit at -24, 64 and 152, so the last one ends at
		// 240.
		if (titles.size() > 2 && titles.size() - titleOffset - 1 < 2) {
			needsHighlight = true;

			for (int i = titleOffset - 1; i < titles.size(); ++i) {
				int currentX = initX + (i - titleOffset + 1) * barWidth;
				g.drawImage(titleBackground, currentX, topBarHeight, 0);
				g.drawString(((NameValue) titles.elementAt(i)).key,
						initX + (i - titleOffset + 2) * barWidth - titleImageWidth / 2, topBarHeight + 3, 17);
			}
		} else {
			for (int i = titleOffset; i < titles.size(); ++i) {
				g.drawImage(titleBackground, (i - titleOffset) * titleImageWidth, topBarHeight, 0);
				g.drawString(((NameValue) titles.elementAt(i)).key,
						(i + 1 - titleOffset) * titleImageWidth - titleImageWidth / 2, topBarHeight + 3, 17);
			}
		}

		// The selected tab is redrawn over the others using the selected background and black
		// text, with the same positions as the layout chosen above.
		if (selectionActive) {
			if (needsHighlight) {
				g.drawImage(titleSelectedBackground, initX + (titleIndex - titleOffset + 1) * titleImageWidth,
						topBarHeight, 0);
				g.setColor(0);
				if (titleIndex < titles.size()) {
					g.drawString(((NameValue) titles.elementAt(titleIndex)).key,
							initX + (titleIndex + 2 - titleOffset) * titleImageWidth - titleImageWidth / 2,
							topBarHeight + 3, 17);					
				}
			} else {
				g.drawImage(titleSelectedBackground, (titleIndex - titleOffset) * titleImageWidth, topBarHeight, 0);
				g.setColor(0);
				if (titleIndex < titles.size()) {
					g.drawString(((NameValue) titles.elementAt(titleIndex)).key,
							(titleIndex + 1 - titleOffset) * titleImageWidth - titleImageWidth / 2,
							topBarHeight + 3, 17);
				}
			}
		}
	}

	/**
	 * Ignored while a page is loading and at either end of the tab list. Otherwise it empties the
	 * page, blanks the buffer and loads the new tab's URL.
	 */
	public final void navigateTitle(boolean previous) {
		if (state == STATE_LOADING) {
			return;
		}

		if (previous) {
			if (titleIndex == 0) {
				return;
			}

			--titleIndex;
		} else {
			if (titleIndex == titles.size() - 1) {
				return;
			}

			++titleIndex;
		}

		this.items.removeAllElements();
		this.cursorVisible = false;
		this.bufferGraphics.setColor(0xFFFFFF);
		this.bufferGraphics.fillRect(0, 0, width, height);
		if (titleIndex < titles.size())
			this.load(((NameValue) titles.elementAt(titleIndex)).value);
	}

	/**
	 * Also restores titleIndex from the entry, so the tab bar matches the page about to be loaded.
	 */
	public final String currentHistoryUrl() {
		titleIndex = ((HistoryEntry) history.elementAt(history.size() - 1 - historyScroll)).titleIndex;
		return ((HistoryEntry) history.elementAt(history.size() - 1 - historyScroll)).url;
	}

	
	/**
	 * Draws in this order: background, buffered page, selection highlight, scroll cursor, popup,
	 * then the download dialog on top.
	 */
	public final void paintPage(Graphics g) {
	       g.setColor(0xFFFFFF);
	       g.fillRect(originX, originY, width, height);
	       
	       // Основной буфер с элементами страницы
	       g.drawImage(buffer, originX, originY, 20);
	       
	       // If the selection lands on the last item and that item is a mode-0 TextItem, it steps
	       // back to the nearest earlier item that is not mode 0. The loop stops at index 0.
	       if (selectedIndex > 0 && selectedIndex == items.size() - 1) {
	           for (; selectedIndex > 0 && itemAt(selectedIndex) instanceof TextItem && 
	                  ((TextItem) itemAt(selectedIndex)).mode == TextItem.MODE_TEXT; selectItem(selectedIndex)) {
	               --selectedIndex;
	           }
	       }

	       // Выделение активного элемента
	       if (selectedIndex >= 0 && selectedIndex < items.size()) {
	           ((UiItem) items.elementAt(selectedIndex)).paintSelected(g, scrollOffset + originY);
	           // Besides the selected item, the group's other end is drawn selected as well.
	           if (pairedIndex != -1) {
	               ((UiItem) items.elementAt(pairedIndex)).paintSelected(g, scrollOffset + originY);
	           }
	       }

	       // Курсор
	       if (cursorVisible && cursorEnabled) {
	           g.setColor(0x012742);
	           g.fillRect(cursorX, cursorY, 3, cursorHeight);
	       }
	       
	       // Всплывающее меню (загрузка/отмена)
	       if (popupVisible) {
	           g.setColor(0x777777);
	           // An 80 by 30 box centred in the view, split into two 40 pixel buttons. For
	           // example, in a 240 by 200 view the box starts at 80, 85, and selection 1 puts the
	           // dark highlight at x 122.
	           g.fillRect((width - 80) / 2, (height - 30) / 2, 80, 30);	           
	           g.setColor(0x000000);
	           g.fillRect((width - 80) / 2 + 2 + popupSelection * 40, (height - 30) / 2 + 2, 36, 26);	           
	           g.setColor(0xFFFFFF);
	           
	           if (popupAction == 1) {
	               g.drawString("安装", (width - 80) / 2 + 20, (height - 30) / 2 + (30 - fontHeight) / 2, 17);
	           } else {
	               g.drawString("下载", (width - 80) / 2 + 20, (height - 30) / 2 + (30 - fontHeight) / 2, 17);
	           }
	           
	           g.drawString("取消", (width - 80) / 2 + 60, (height - 30) / 2 + (30 - fontHeight) / 2, 17);
	       }
	       
	       // Диалоговое окно (показывается только при наличии активной загрузки)
	       if (showingDialog && AppConfig.activeDownload != null) {
	           // The dialog is rebuilt from the active download's message on every paint while it
	           // shows.
	           dialog = new TextPopup("- 提示 -", AppConfig.activeDownload.getMessage(), null, null, 0x1A);
	           dialog.paint(g, PlaybackView.positions[3], PlaybackView.positions[4], 
	                       PlaybackView.panelSprite.getWidth(), PlaybackView.panelSprite.getHeight());
	       }
	   }

	public boolean showingDialog;
	private TextPopup dialog;
	/**
	 * Controls only the text and animation; the progress bar is drawn whatever its value.
	 */
	boolean showLoading = true;

	
	/**
	 * Only the loading state draws anything. The requested state returns at once, and the finished
	 * state matches no case.
	 */
	public final void paintLoading(Graphics g) {
	       if (state > STATE_IDLE) {
	           switch (state) {
	               case STATE_REQUESTED:
	                   return;
	                   
	               case STATE_LOADING:
	                   if (showLoading) {
	                       // Показываем спрайт загрузки и информацию
	                       g.setColor(0x000000);
	                       g.drawString("页面加载中...", progressWidth / 2, 
	                                   progressY - 5 - fontHeight, 17);
	                       
	                       if (loadingFrames[frameIndex] != null) {
	                           g.drawImage(
	                                   loadingFrames[frameIndex], 
	                                   progressWidth / 2, 
	                                   progressY - 30 - 8 - fontHeight, 
	                                   17
	                           );
	                       }
	                       
	                       // Обновление счетчика кадров анимации
	                       if (frameTicks++ > 1) {
	                           frameIndex = frameIndex < loadingFrames.length - 1 
	                                               ? frameIndex + 1 : 0;
	                           frameTicks = 0;
	                       }
	                   }
	                   
	                   // Индикатор прогресса
	                   g.setColor(0xFFFFFF);
	                   g.fillRect(progressX, progressY, progressWidth, progressHeight);	                   
	                   g.setColor(0x2660DD);
	                   g.fillRect(progressX, progressY, 
	                                progressPercent * progressWidth / 10, progressHeight);
	                   
	           }
	       }
	}
	
	/**
	 * While the popup is open, this only toggles the button. Otherwise, if the page is scrolled,
	 * it scrolls up by two thirds of the height and selects the first item whose top is at or
	 * below originY; at the top of the page it selects item 0.
	 */
	public final void pageUp() {
		if (!popupVisible) {
			if (scrollOffset < 0) {
				// The step is two thirds of the view height; for example, 133 for a 200 pixel
				// view.
				scrollOffset += ((height << 1) / 3);
				renderItems();

				int itemCount = items.size();
				for (int i = 0; i < itemCount; ++i)
					if (((UiItem) items.elementAt(i)).y + scrollOffset >= originY) {
						// A plain text item cannot be selected, so the item just before it is
						// taken instead.
						if (itemAt(i) instanceof TextItem && ((TextItem) itemAt(i)).mode == TextItem.MODE_TEXT && i > 0) {
							selectedIndex = i - 1;
							selectItem(i - 1);
						} else {
							selectedIndex = i;
							selectItem(i);
						}

						// Integer division counts whole pageSteps scrolled. For example,
						// scrollOffset -266 with pageStep 173 gives 1, so the cursor sits one
						// cursorHeight below the top bar.
						cursorY = -scrollOffset / pageStep * cursorHeight;
						cursorY += topBarHeight;
						break;
					}
			} else if (selectedIndex != 0) {
				selectedIndex = 0;
				selectItem(selectedIndex);
			}
		} else if (popupSelection == 1) {
			popupSelection = 0;
		} else {
			popupSelection = 1;
		}

		// Applies focus again so that only selectedIndex stays focused, which also clears any
		// group items focused by the arrow keys; with -1 no item is focused.
		selectItem(selectedIndex);
	}

	/**
	 * Mirror of pageUp. It scrolls down only while content remains below the view; for example, a
	 * 600 pixel page in a 200 pixel view scrolls from 0 to -133. Otherwise it selects the last
	 * item.
	 */
	public final void pageDown() {
		if (popupVisible) {
			if (popupSelection == 0) {
				popupSelection = 1;
			} else {
				popupSelection = 0;
			}
		} else {
			int itemCount = items.size();
			if (scrollLimit + scrollOffset > height) {
				// Both page keys move by two thirds of the view height, as the arrow keys scroll,
				// so a page up undoes a page down.
				scrollOffset -= ((height << 1) / 3);
				renderItems();

				for (int i = 0; i < itemCount; ++i) {
					if (((UiItem) items.elementAt(i)).y + scrollOffset >= originY) {
						if (itemAt(i) instanceof TextItem && ((TextItem) itemAt(i)).mode == TextItem.MODE_TEXT && i > 0) {
							selectedIndex = i - 1;
							selectItem(i - 1);
						} else {
							selectedIndex = i;
							selectItem(i);
						}

						cursorY = -scrollOffset / pageStep * cursorHeight;
						cursorY += (topBarHeight);
						break;
					}
				}
			} else if (selectedIndex != itemCount - 1) {
				selectedIndex = itemCount - 1;
				selectItem(selectedIndex);
			}
		}

		selectItem(selectedIndex);
	}
	
	/**
	 * Key codes: -2 moves to the next item, -1 to the previous one, -3 and -4 page up and down,
	 * and -5 activates the selection or confirms the popup.
	 */
	public final void handleKey(int keyCode) {
		// Keys act only while the cursor is enabled; the first key after a finished load returns
		// the state to idle.
		if (!cursorEnabled) {
			return;
		}
		if (state == STATE_FINISHED) {
			state = STATE_IDLE;
		} else if (state == STATE_LOADING) {
			return;
		}
		
		switch (keyCode) {

		case -2:
			if (!popupVisible) {
				// The previous move went upward while a group was paired, so selectedIndex still
				// points at the group's near end. Stepping forward once restores the position that
				// pairedIndex plus the group expects. movedDown records the direction of the last
				// move: true means down.
				if(pairedIndex != -1 && !movedDown)
				{
					pairedIndex = -1;
					selectedIndex++;
				}
				movedDown = true;
				// Stepping forward skips items that are already focused, which passes over the
				// rest of a group selected by the last move.
				if (selectedIndex < items.size() - 1) {
					if (selectedIndex != -1) {
						while (selectedIndex < items.size() - 1) {
							++selectedIndex;
							if (!itemAt(selectedIndex).focused) {
								break;
							}
						}
					} else {
						selectedIndex = 0;
					}
					// Plain text items are passed over going down, but the last item is kept even
					// if it is plain text.
					while (selectedIndex > 0 && itemAt(selectedIndex) instanceof TextItem
							&& ((TextItem) itemAt(selectedIndex)).mode == TextItem.MODE_TEXT
							&& selectedIndex < items.size() - 1) {
						selectedIndex++;
					}
					selectItem(selectedIndex);
					// 同组的元素一起选中
					if (itemAt(selectedIndex) instanceof TextItem && ((TextItem) itemAt(selectedIndex)).mode == TextItem.MODE_LINK
							&& ((TextItem) itemAt(selectedIndex)).splitLink) {
						// Adjacent mode-1 flagged TextItems that share the same linkIndex
						// value form one group and are focused together. pairedIndex keeps the
						// first item of the group, and selectedIndex ends on the last item of the
						// group.
						boolean grouped = false;
						int group = ((TextItem) itemAt(selectedIndex)).linkIndex;
						pairedIndex = selectedIndex;
						++selectedIndex;

						while (itemAt(selectedIndex) instanceof TextItem
								&& ((TextItem) itemAt(selectedIndex)).mode == TextItem.MODE_LINK
								&& ((TextItem) itemAt(selectedIndex)).splitLink
								&& ((TextItem) itemAt(selectedIndex)).linkIndex == group) {
							itemAt(selectedIndex).focused = true;
							if (selectedIndex >= items.size() - 1) {
								grouped = false;
								break;
							}

							++selectedIndex;
							grouped = true;
						}

						// The loop steps one item past the group before its condition fails, so it
						// moves back by one. When the loop stops at the end of the list by hitting
						// the break, it already stands on the group's last item, so the break clears
						// grouped and no step-back is made.
						if (grouped) {
							--selectedIndex;
						}
					}

					int itemCount = items.size();
					// Scrolls down in two-thirds steps until the selection is before the last
					// visible item or no content remains below. lastVisibleIndex is re-estimated
					// as the item before the first one whose bottom passes the view, capped at the
					// last item.
					if (selectedIndex >= lastVisibleIndex && scrollLimit + scrollOffset > height) {
						while (selectedIndex >= lastVisibleIndex && scrollLimit + scrollOffset > height) {
							scrollOffset -= ((height << 1) / 3);

							for (int i = 0; i < itemCount; ++i) {
								if (((UiItem) items.elementAt(i)).y + ((UiItem) items.elementAt(i)).height
										+ scrollOffset > height) {
									lastVisibleIndex = i - 1;
									break;
								}
							}

							lastVisibleIndex = Math.min(itemCount - 1, lastVisibleIndex);
						}

						renderItems();
					}
				}

				cursorY = -scrollOffset / pageStep * cursorHeight;
				cursorY += (topBarHeight);
				break;
			}
			// While the popup is open, the down key does nothing.
			break;

		case -1:
			if (!popupVisible) {
				if(pairedIndex != -1 && movedDown)
				{
					pairedIndex = -1;
					selectedIndex--;
				}
				movedDown = false;
				// With no selection, the up key does nothing; from item 0 it clears the selection
				// to -1.
				if (selectedIndex >= 0) {
					--selectedIndex;//倒序
					if (selectedIndex >= 0) {
						// Plain text items are passed over going up, down to index 0, which is
						// kept even if it is plain text.
						while (itemAt(selectedIndex) instanceof TextItem
								&& ((TextItem) itemAt(selectedIndex)).mode == TextItem.MODE_TEXT && selectedIndex > 0) {
							--selectedIndex;
						}
						selectItem(selectedIndex);
						if (itemAt(selectedIndex) instanceof TextItem && ((TextItem) itemAt(selectedIndex)).mode == TextItem.MODE_LINK
								&& ((TextItem) itemAt(selectedIndex)).splitLink) {
							boolean grouped = false;
							int group = ((TextItem) itemAt(selectedIndex)).linkIndex;
							pairedIndex = selectedIndex;
							// Going up, pairedIndex holds the group's higher end and selectedIndex
							// walks down to its first item.
							--selectedIndex;

							// a group that starts at the first item stops at index 0, as the downward
							// loop stops at the last item
							while (selectedIndex >= 0 && itemAt(selectedIndex) instanceof TextItem
									&& ((TextItem) itemAt(selectedIndex)).mode == TextItem.MODE_LINK
									&& ((TextItem) itemAt(selectedIndex)).splitLink
									&& group == ((TextItem) itemAt(selectedIndex)).linkIndex) {
								itemAt(selectedIndex).focused = true;
								if (selectedIndex <= 0) {
									grouped = false;
									break;
								}

								--selectedIndex;
								grouped = true;
							}

							// If the group began at item 0, stepping back moved to -1 without
							// entering the loop, so this returns to 0.
							if (grouped || selectedIndex < 0) {
								++selectedIndex;
							}
						}

						// Scrolls up in two-thirds steps until the selection is on or after the
						// first visible item or the top is reached, re-estimating that item each
						// step.
						if (selectedIndex < firstVisibleIndex && scrollOffset < 0) {
							while (selectedIndex < firstVisibleIndex && scrollOffset < 0) {
								scrollOffset += ((height << 1) / 3);
								int itemCount = items.size();

								for (int i = 0; i < itemCount; ++i) {
									if (((UiItem) items.elementAt(i)).y + scrollOffset > originY) {
										firstVisibleIndex = i;
										break;
									}
								}
							}

							renderItems();
						}
					}
				}

				cursorY = -scrollOffset / pageStep * cursorHeight;
				cursorY += (topBarHeight);
				break;
			}
			break;

		case -3:
			pageUp();
			break;

		case -4:
			pageDown();
			break;

		case -5:
			AppConfig.mainCanvas.trigger();
			
			if (!popupVisible) {
				// 普通元素激活
				if (selectedIndex >= 0 && selectedIndex < items.size()) {
					// The item receives the -5 key code.
					itemAt(selectedIndex).activate(keyCode);
				}
				break;
			}
			
			// 弹出菜单确认
			popupVisible = false;
			popupAction = 0;
			
			if (popupSelection == 0) {
				// "安装"/"下载" 被选中了
				try {
					// 检查文件是否为APP
					if (pageUrl.toLowerCase().endsWith(".jar") || 
							pageUrl.toLowerCase().endsWith(".jad")) {
						// 使用平台请求安装
						try {
							KuGouPlayer.instance.platformRequest(pageUrl);
						} catch (Exception e) {
							// 安装取消或失败
						}
						break;
					}
					
					 // listenway=3 的歌曲链接
		            if (pageUrl.toLowerCase().indexOf("listenway=3") != -1) {
		                String songParam = pageUrl.substring(
		                    pageUrl.toLowerCase().indexOf("song=") + 5);
		                String formatParam = pageUrl.substring(
		                    pageUrl.toLowerCase().indexOf("songformat=") + 11);
		                
		                if (songParam.indexOf('&') != -1) {
		                    songParam = songParam.substring(0, songParam.indexOf('&'));
		                }
		                if (formatParam.indexOf('&') != -1) {
		                    formatParam = formatParam.substring(0, formatParam.indexOf('&'));
		                }
		                
		                // Slashes become underscores so the name stays a single path segment.
		                songParam = fileNamePart(UrlEncoder.decode(songParam));
		                formatParam = fileNamePart(formatParam);
		                
		                String savePath;
		                // mp3 and m4a go to the music folder, jar and jad go to the platform, and
		                // every other format goes to the download folder.
		                if (formatParam.toLowerCase().equals("mp3") || 
		                    formatParam.toLowerCase().equals("m4a")) {
		                    savePath = AppConfig.rootDir + AppConfig.musicDir + 
		                              songParam + "." + formatParam;
		                } else if (formatParam.toLowerCase().equals("jar") || 
		                          formatParam.toLowerCase().equals("jad")) {
		                    try {
		                        KuGouPlayer.instance.platformRequest(pageUrl);
		                    } catch (Exception e) {
		                        // 安装取消
		                    }
		                    break;
		                } else {
		                    savePath = AppConfig.rootDir + AppConfig.downloadDir + 
		                              songParam + "." + formatParam;
		                }
		                
		                // 创建下载任务
		                DownloadTask task = new DownloadTask(pageUrl, savePath, true);
		                
		                // 加入下载列表
		                SpriteDrawer.addTask(AppConfig.downloadScreen, task);
		                
		            } else {
		                // 普通下载
		                String fileName = AppConfig.rootDir + AppConfig.downloadDir + 
		                                pageUrl.substring(pageUrl.lastIndexOf('/') + 1);
		                
		                DownloadTask task = new DownloadTask(pageUrl, fileName, true);
		                SpriteDrawer.addTask(AppConfig.downloadScreen, task);
		            }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Each outcome reports to ServiceClient.sendButtonClick and then clears orderId and orderParam,
	 * so a later order does not reuse them. The first argument reports whether the user confirmed,
	 * and the last argument reports whether the charge succeeded.
	 */
	public final void handleOrderResult(boolean confirmed) {
		if (confirmed) {
			OrderRequest od = new OrderRequest();
			// The active download's port and directive drive the charge, and isSuccess decides
			// between the download and the failure popup.
			od.setParams(AppConfig.activeDownload.getPort(), AppConfig.activeDownload.getDirective());
			if (od.isSuccess()) {
	            try {
	                String songParam = pageUrl.substring(
	                    pageUrl.toLowerCase().indexOf("song=") + 5);
	                String formatParam = pageUrl.substring(
	                    pageUrl.toLowerCase().indexOf("songformat=") + 11);
	                
	                if (songParam.indexOf('&') != -1) {
	                    songParam = songParam.substring(0, songParam.indexOf('&'));
	                }
	                if (formatParam.indexOf('&') != -1) {
	                    formatParam = formatParam.substring(0, formatParam.indexOf('&'));
	                }
	                
	                songParam = fileNamePart(UrlEncoder.decode(songParam));
	                formatParam = fileNamePart(formatParam);
	                
	                // Unlike the fire key path, an ordered song is always saved in the music
	                // folder, whatever its format.
	                String savePath = AppConfig.rootDir + AppConfig.musicDir + 
	                                 songParam + "." + formatParam;
	                
	                // 创建开始下载任务
	                DownloadTask task = new DownloadTask(pageUrl, savePath, true);
	                
	                // 加入下载列表
	                SpriteDrawer.addTask(AppConfig.downloadScreen, task);
					// Reports success only after the task is queued.
					ServiceClient.sendButtonClick(1, orderId, orderParam,1);
					orderParam = "";
					orderId="";
					AppConfig.popups.push(new TextPopup("提示", "订购成功,正在下载!", "确定", null, 26));	
	            } catch (Exception e) {
	            }
			} else {
				ServiceClient.sendButtonClick(1, orderId, orderParam,0);
				orderParam = "";
				orderId="";
				AppConfig.popups.push(new TextPopup("提示", "扣费失败,请重试!", "确定", null, 26));
			}
		} else {
			ServiceClient.sendButtonClick(0, orderId, orderParam,0);
			orderParam = "";
			orderId="";
		}
	}
	
	/**
	 * Charges coins using the pending download's port. When there is no pending download or its
	 * port is blank, it reports failure at once. The request text is the directive, a space and
	 * the coin value; for example, directive D and coin 5 give "D 5".
	 */
	public static void orderCoin(String id,String coin){
		OrderRequest od = new OrderRequest();
		if (AppConfig.pendingDownload == null || AppConfig.pendingDownload.getPort() == null || 
				AppConfig.pendingDownload.getPort().trim().equals("")) {
			KuGouClient.startDaTask();
			ServiceClient.sendButtonClick(1, id, "20",0);
			AppConfig.popups.push(new TextPopup("提示", "扣费失败,请重试!", "确定", null, 26));
			return;
		}
		od.setParams(AppConfig.pendingDownload.getPort(), new StringBuffer(String.valueOf(AppConfig.pendingDownload.getDirective())).append(" ").append(coin).toString());
		if (od.isSuccess()) {
			try {
				ServiceClient.sendButtonClick(1, id, "20",1);
				AppConfig.popups.push(new TextPopup("提示", "彩铃订购成功!", "确定", null, 26));	
			} catch (Exception e) {
			}
		} else {
			ServiceClient.sendButtonClick(1, id, "20",0);
			AppConfig.popups.push(new TextPopup("提示", "扣费失败,请重试!", "确定", null, 26));
		}
	}
	
	/**
	 * For example, "a/b\c" becomes "a_b_c".
	 */
	private static String fileNamePart(String name) {
		return name.replace('/', '_').replace('\\', '_');
	}

	public final void addItem(UiItem item) {
		items.addElement(item);
	}

	public final void clearItems() {
		items.removeAllElements();
	}

	public final UiItem itemAt(int index) {
		// Indexes past the end return the last item, and negative ones are not clamped; on an
		// empty list min gives -1, and Vector.elementAt throws.
		int min = Math.min(index, items.size() - 1);
		return (UiItem) items.elementAt(min);
	}

	/**
	 * Focuses only the item at index; -1 or any index outside the list clears focus on every item.
	 */
	public final void selectItem(int index) {
		for (int i = 0; i < items.size(); ++i) {
			if (index == i) {
				((UiItem) items.elementAt(i)).focused = true;
			} else {
				((UiItem) items.elementAt(i)).focused = false;
			}
		}
	}

	public static int measureWidth(String text) {
		return font.stringWidth(text);
	}

	/**
	 * Returns to the top with nothing selected and the popup and cursor hidden; the items
	 * themselves stay.
	 */
	public final void reset() {
		scrollOffset = 0;
		selectedIndex = -1;
		cursorY = 0;
		popupVisible = false;
		popupAction = 0;
		cursorVisible = false;
	}

	/**
	 * Needs an entry after navIndex. navigating stops updateTitle from recording this load as a
	 * new step.
	 */
	public final void goForward() {
		if (navIndex >= 0 && navIndex <= this.navHistory.size() - 2) {
			navigating = true;
			String forward = ((HistoryEntry) this.navHistory.elementAt(this.navIndex + 1)).url;
			this.titleIndex = ((HistoryEntry) this.navHistory.elementAt(this.navIndex + 1)).titleIndex;
			++this.navIndex;
			this.startLoad(forward, null, "GET");
		}
	}

	/**
	 * Needs navIndex of at least 1 so that an earlier entry exists.
	 */
	public final void goBack() {
		if (this.navIndex > 0 && this.navIndex < this.navHistory.size()) {
			this.navigating = true;
			String back = ((HistoryEntry) this.navHistory.elementAt(this.navIndex - 1)).url;
			this.titleIndex = ((HistoryEntry) this.navHistory.elementAt(this.navIndex - 1)).titleIndex;
			--this.navIndex;
			this.startLoad(back, null, "GET");
		}
	}

	/**
	 * The cache is keyed by the URL with the added parameters, so the same form is used to delete
	 * the entry.
	 */
	public final void reloadPage() {
		BrowserCache.delete(appendParams(this.currentUrl));
		this.startLoad(this.currentUrl, null, "GET");
	}

	/**
	 * An existing record is removed and appended with count + 1, which keeps one record per URL
	 * and moves recent visits to the end; a new URL starts at 1.
	 */
	public final void recordVisit(String url) {
		int size = this.visitCounts.size();

		for (int i = 0; i < size; ++i) {
			VisitRecord visitRecord;
			if ((visitRecord = (VisitRecord) this.visitCounts.elementAt(i)).url.equals(url)) {
				int count = visitRecord.count;
				this.visitCounts.removeElementAt(i);
				this.visitCounts.addElement(new VisitRecord(url, count + 1));
				return;
			}
		}

		this.visitCounts.addElement(new VisitRecord(url, 1));
	}

	/**
	 * True from the second recorded visit on.
	 */
	public final boolean isFrequentVisit(String url) {
		int size = this.visitCounts.size();

		for (int i = 0; i < size; ++i) {
			VisitRecord visitRecord;
			if ((visitRecord = (VisitRecord) this.visitCounts.elementAt(i)).url.equals(url)) {
				if (visitRecord.count >= 2) {
					return true;
				}
			}
		}

		return false;
	}

	public final void load(String url) {
		this.startLoad(url, null, "GET");
	}

	/**
	 * Saves the URL into the current tab and then records it in navHistory, unless the load came
	 * from goBack or goForward.
	 */
	public final void updateTitle(String url) {
		if (this.titleIndex < this.titles.size()) {
			((NameValue) this.titles.elementAt(this.titleIndex)).value = url;
		}

		if (this.navigating) {
			this.navigating = false;
		} else {
			if (this.navHistory.isEmpty()) {
				// The first page starts the list at index 0.
				this.navHistory.addElement(new HistoryEntry(null, url, this.titleIndex));
				this.navIndex = 0;
			} else if (!appendParams(((HistoryEntry) this.navHistory.elementAt(this.navIndex)).url).equals(appendParams(url))) {
				// the page shown again (a refresh) adds no entry and keeps the forward ones
				int size = this.navHistory.size();

				// 丢弃当前位置之后的前进记录
				for (int i = this.navIndex; i < size - 1; ++i) {
					this.navHistory.removeElementAt(this.navHistory.size() - 1);
				}

				this.navHistory.addElement(new HistoryEntry(null, url, this.titleIndex));
				++this.navIndex;
			}

		}
	}

	/**
	 * Keeps at most 20 entries by dropping the oldest; the title comes from pageInfo, or is empty
	 * when none is set.
	 */
	public final void addHistoryEntry(String url) {
		if (history.size() >= 20) {
			history.removeElementAt(0);
		}

		String pageTitle = "";
		if (pageInfo != null) {
			pageTitle = pageInfo.title;
		}

		history.addElement(new HistoryEntry(pageTitle, url, titleIndex));
	}

	/**
	 * x is ignored and originX is always 0. Each call allocates a new buffer, so the earlier
	 * painted page is lost until renderItems runs again.
	 */
	public final void setBounds(int x, int y, int w, int h) {
		originX = 0;
		originY = y;
		width = w;
		height = h;
		buffer = Image.createImage(w, h);
		bufferGraphics = buffer.getGraphics();
		cursorX = width - 3;
		// Rows that fit between the bars below the list's top margin; paintHistory pages by this
		// count.
		visibleLines = (AppConfig.screenHeight - 2 * this.topBarHeight - listTop) / lineHeight;
	}

	/**
	 * Acts only while loading: flags the loader as cancelled, closes its request, zeroes progress
	 * and drops the loader.
	 */
	public final void stopLoading() {
		if (state == STATE_LOADING) {
			state = STATE_IDLE;
			if (loader != null) {
				loader.cancelled = true;
				
				if (loader.request != null) {
					loader.request.close();
				}
				
				progressPercent = 0;
				loader = null;
			}
		}
	}

	/**
	 * Refused while a load is requested or running. Otherwise it clears the page event and timer
	 * and starts a new PageLoader thread at maximum priority.
	 */
	public final void startLoad(String url, byte[] body, String method) {
		try {
			if (state != STATE_FINISHED && state != STATE_IDLE) {
				return;
			}

			state = STATE_REQUESTED;
			pageEvent = null;
			pageTimer = null;
			loader = null;
			loader = new PageLoader(this, url, body, method);
			
			loader.setPriority(Thread.MAX_PRIORITY);
			loader.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String appendParams(String url) {
		if (url.indexOf("selfbrowse=kugouse") == -1) {
			if (url.indexOf(63) > 0) {
				url = (new StringBuffer(String.valueOf(url))).append("&selfbrowse=kugouse").toString();
			} else {
				url = (new StringBuffer(String.valueOf(url))).append("?selfbrowse=kugouse").toString();
			}
		}

		if (url.indexOf("kg_uid=") == -1) {
			url = (new StringBuffer(String.valueOf(url))).append("&kg_uid=").append(AppConfig.imei).toString();
		}

		if (url.indexOf("os=") == -1) {
			url = (new StringBuffer(String.valueOf(url))).append("&os=").append(ServiceClient.osType).toString();
		}

		return url;
	}

	public final void addTitle(String titleName, String url) {
		// Each tab is stored twice, as separate NameValue objects in titles and in titleHistory.
		titles.addElement(new NameValue(titleName, url));
		titleHistory.addElement(new NameValue(titleName, url));
	}

	/**
	 * 频道标签来自 GetChannelLink.aspx 的 <item name url>；取不到时只有一个首页标签。
	 */
	public final void loadTitles() {
		HttpRequest http = new HttpRequest(null);
		int ret = http.request(ServiceClient.channelLinkUrl(), AppConfig.connectionMode, false, null);
		// Only return codes 0 and 9 lead to parsing; channels with an empty URL are skipped.
		if (ret == 0 || ret == 9) {
			ItemParser parser = new ItemParser();
			byte[] data = http.readBytes();
			if (data != null) {
				parser.parse(new java.io.ByteArrayInputStream(data));
			}
			Vector channels = parser.getItemList().items;
			for (int i = 0; i < channels.size(); i++) {
				PlaylistItem channel = (PlaylistItem) channels.elementAt(i);
				if (channel.getUrl().length() > 0) {
					addTitle(channel.getName(), channel.getUrl());
				}
			}
		}
		// The request is closed whether or not it succeeded.
		http.close();
		if (titles.isEmpty()) {
			addTitle("首页", "http://3g.player.example/");
		}
	}

	public final String firstTabUrl(int index) {
		// Reads tab 0's URL from titles.
		return ((NameValue) titles.elementAt(0)).value;
	}
	
	public final String tabUrlAt(int index) {
		return ((NameValue) titleHistory.elementAt(index)).value;
	}
	
	/**
	 * Package-level access to scrollLimit, which pageDown and the down key compare with
	 * scrollOffset.
	 */
	static void setScrollLimit(BrowserView view, int limit) {
		view.scrollLimit = limit;
	}

	static int getScrollLimit(BrowserView view) {
		return view.scrollLimit;
	}

	static int getPageStep(BrowserView view) {
		return view.pageStep;
	}
}
