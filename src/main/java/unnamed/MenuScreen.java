/*
 * Runs a five-state menu screen. State 1 is a list of four entries, and states 2 to 5 are pages
 * behind a row of four tabs; entry i opens state i + 2. open loads the shared images, enters state
 * 1 and measures the help text. pressKey and releaseKey record input, update turns it into state
 * changes and sets AppConfig.redrawPending, and paint redraws the content only while that flag is
 * set. Key -7 on the list calls close and shows the screen passed to open. On page 3 the select
 * key hands control to LCDUI forms whose listeners reach this object through the static getters at
 * the end.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import kg.KuGouPlayer;

public final class MenuScreen
{
	/**
	 * Screen id passed to KuGouPlayer.mainCanvas.showScreen when the list is left with -7.
	 */
	private int returnScreen;
	/**
	 * Holds one Vector of wrapped String lines per line of lang/help.txt, filled only on the first
	 * open.
	 */
	private Vector helpLines;
	/**
	 * Vertical shift of the help text, always zero or a negative multiple of 20: up adds 20 and
	 * down subtracts 20.
	 */
	private int scrollOffset;
	private int scrollBase;
	/**
	 * Written by paint on page 5. It starts at 50 and ends below the last help line measured,
	 * before scrollOffset is applied; the down-scroll test in update reads it.
	 */
	private int scrollAreaTop;
	private int scrollContentHeight;
	private int scrollTrackHeight;
	String titleText;
	String footerText;
	private Form contactForm;
	private TextField phoneField;
	private TextBox contentBox;
	private Alert alert;
	private Command okCommand;
	private Command nextCommand;
	private Command backCommand;
	private Command sendCommand;
	private Command exitCommand;
	private static Image[] icons;
	private static Sprite[] sprites;
	private static final String[] iconNames = { "helpTop_0", "helpTop_1", "helpTop_2", "helpTop_l",
			"helpTop_r", "helpTop_off", "helpTop_on", "help_0", "pushIcon", "updateIcon", "helpTop_3" };
	private static final String[] spriteNames = { "mainTitle_bg", "mainTitle_hp", "mainListBg_sc", "TopBg" };
	private PlaylistPlayer player;
	/**
	 * 1 for the list, 2 to 5 for the pages; it starts at 0 and changes only in setScreen.
	 */
	private int menuState;
	private static String[] menuItems = { "Клавиатура", "Buzz on Tune Box", "Обновление", "Помощь" };
	/**
	 * List entry selected when setScreen(1) runs. Leaving a page with -7 sets it to page minus
	 * two, so returning from page 4 highlights entry 2.
	 */
	private int defaultSelection;
	private Vector menuItemList;
	private int selectedIndex;
	private int firstVisibleIndex;
	/**
	 * keyCode is consumed once by update. pendingKey is a key still down before auto-repeat,
	 * heldKey repeats on each update once set, queuedKey marks a short tap, and repeatFrames
	 * counts updates since the press.
	 */
	private int pendingKey;
	private int keyCode;
	private int queuedKey;
	private int heldKey;
	private int releasedKey;
	private int repeatFrames;

	public MenuScreen(final PlaylistPlayer player) {
		this.helpLines = new Vector();
		this.scrollOffset = 0;
		this.menuItemList = new Vector();
		this.player = player;
	}

	public final void open(final int returnScreen) {
		this.returnScreen = returnScreen;
		PlaybackView.cachedTop = null;
		PlaybackView.cachedBottom = null;
		AppConfig.lyricsView.setVisible(false);
		final int iconCount = MenuScreen.iconNames.length;
		MenuScreen.icons = new Image[iconCount];
		int i = 0;
		while (i < iconCount) {
			MenuScreen.icons[i] = SpriteLoader.loadImage(AppConfig.sizeMode + "/" + MenuScreen.iconNames[i]);
			++i;
		}
		final int spriteCount = MenuScreen.spriteNames.length;
		MenuScreen.sprites = new Sprite[spriteCount];
		int k = 0;
		while (k < spriteCount) {
			MenuScreen.sprites[k] = SpriteLoader.loadSprite(AppConfig.sizeMode + "/" + MenuScreen.spriteNames[k]);
			++k;
		}
		// Skin 7 keeps the sprites as loaded. Any other skin rescales each sprite with row
		// skinIndex of SpriteLoader.scales, passed as column 0, column 2 divided by 3, then column
		// 1, keeping the sprite's frame width and height.
		if (AppConfig.skinIndex != 7) {
			final float firstScale = SpriteLoader.scales[AppConfig.skinIndex][0];
			final float thirdScale = SpriteLoader.scales[AppConfig.skinIndex][2] / 3.0f;
			final float secondScale = SpriteLoader.scales[AppConfig.skinIndex][1];
			for (int m = 0; m < MenuScreen.sprites.length; ++m) {
				MenuScreen.sprites[m].setImage(
						SpriteLoader.scaleImage(MenuScreen.sprites[m].getImage(), firstScale, thirdScale, secondScale),
						MenuScreen.sprites[m].getWidth(), MenuScreen.sprites[m].getHeight());
			}
		}
		AppConfig.hasCursor = true;
		// menuState survives close. On a later open it is already 1, so setScreen returns at once
		// and the previous list, selection and redraw flag stay as they were.
		this.setScreen(1);
		// Help text is read and wrapped only once per instance, 30 pixels narrower than the
		// screen.
		if (this.helpLines.isEmpty()) {
			final String[] lines = PlaybackView.loadLines("lang/help.txt", '\r');
			for (int j = 0; j < lines.length; ++j) {
				this.helpLines.addElement(wrapText(lines[j], PlaybackView.fonts[26],
						AppConfig.screenWidth - 30));
			}
		}
		if (!this.helpLines.isEmpty()) {
			// Recomputed on every open as wrapped line count times font height: paragraphs
			// wrapping to 2, 1 and 4 lines with a 16-pixel font give 112.
			this.scrollContentHeight = 0;
			for (int j = 0; j < this.helpLines.size(); ++j) {
				final Vector lines = (Vector) this.helpLines.elementAt(j);
				for (int l = 0; l < lines.size(); ++l) {
					this.scrollContentHeight += PlaybackView.fonts[26].getHeight();
				}
			}
		}
		// The scrollbar track runs from the bottom of the header sprite to the top of the footer.
		this.scrollTrackHeight = AppConfig.screenHeight - MenuScreen.sprites[3].getHeight()
				- PlaybackView.footerSprite.getHeight();
		this.resetInput();
	}

	/**
	 * Called only from the -7 handler on the list, just before showScreen(returnScreen).
	 */
	private void close() {
		this.resetInput();
		AppConfig.listView.setVisible(false);
		for (int length = MenuScreen.iconNames.length, i = 0; i < length; ++i) {
			MenuScreen.icons[i] = null;
		}
		MenuScreen.icons = null;
		// When pageSize is 0 the current song's lyrics are read again for the player page. Only a
		// redraw is asked for here, as update() does after close() in any case; the menu screen
		// never pauses playback.
		if (AppConfig.playerPage == 0) {
			AppConfig.lyricsView.setSong(this.player.getCurrentSong());
			if (!AppConfig.lyricsView.isLoaded()) {
				PlaybackView.update(false);
				return;
			}
		}
		else {
			PlaybackView.update(true);
		}
	}

	/**
	 * Clears the whole screen to white (0xFFFFFF) before a redraw.
	 */
	public static void drawBackground(final Graphics graphics) {
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
	}

	public final void paint(final Graphics g) {
		g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
		// Content is redrawn only when redrawPending is set, and drawing clears it. The corner
		// icon after the block is drawn every frame.
		if (AppConfig.redrawPending) {
			AppConfig.redrawPending = false;
			drawBackground(g);
			g.setFont(PlaybackView.fonts[26]);
			// The list uses sprites[0] as its header and every page uses sprites[3], whose height
			// also sets the top of the page-5 scrollbar track.
			if (this.menuState == 1) {
				SpriteDrawer.draw(MenuScreen.sprites[0], 0, 0, g);
			}
			else if (MenuScreen.sprites[3] != null) {
				SpriteDrawer.draw(MenuScreen.sprites[3], 0, 0, g);
			}
			// Titles are centred with anchor 17 (HCENTER | TOP). icons[3] and icons[4] are left
			// and right markers drawn with anchor 20 (LEFT | TOP). Page 2 omits the left marker
			// and page 5 the right one, since pages clamp at those ends.
			switch (this.menuState) {
			case 1: {
				if (MenuScreen.sprites[1] != null) {
					SpriteDrawer.draw(MenuScreen.sprites[1], (AppConfig.screenWidth - MenuScreen.sprites[1].getWidth()) / 2, 3, g);
					break;
				}
				break;
			}
			case 2: {
				if (MenuScreen.icons[0] != null) {
					g.drawImage(MenuScreen.icons[0], AppConfig.screenWidth >> 1, 3, 17);
				}
				if (MenuScreen.icons[4] != null) {
					g.drawImage(MenuScreen.icons[4], AppConfig.screenWidth - MenuScreen.icons[4].getWidth() - ((AppConfig.screenWidth < 200) ? 5 : 20), 10, 20);
					break;
				}
				break;
			}
			case 3: {
				if (MenuScreen.icons[1] != null) {
					g.drawImage(MenuScreen.icons[1], AppConfig.screenWidth >> 1, 3, 17);
				}
				if (MenuScreen.icons[3] != null) {
					g.drawImage(MenuScreen.icons[3], (AppConfig.screenWidth < 200) ? 5 : 20, 10, 20);
				}
				if (MenuScreen.icons[4] != null) {
					g.drawImage(MenuScreen.icons[4], AppConfig.screenWidth - MenuScreen.icons[4].getWidth() - ((AppConfig.screenWidth < 200) ? 5 : 20), 10, 20);
					break;
				}
				break;
			}
			case 4: {
				if (MenuScreen.icons[2] != null) {
					g.drawImage(MenuScreen.icons[2], AppConfig.screenWidth >> 1, 3, 17);
				}
				if (MenuScreen.icons[3] != null) {
					g.drawImage(MenuScreen.icons[3], (AppConfig.screenWidth < 200) ? 5 : 20, 10, 20);
				}
				if (MenuScreen.icons[4] != null) {
					g.drawImage(MenuScreen.icons[4], AppConfig.screenWidth - MenuScreen.icons[4].getWidth() - ((AppConfig.screenWidth < 200) ? 5 : 20), 10, 20);
					break;
				}
				break;
			}
			case 5: {
				if (MenuScreen.icons[10] != null) {
					g.drawImage(MenuScreen.icons[10], AppConfig.screenWidth >> 1, 3, 17);
				}
				if (MenuScreen.icons[3] != null) {
					g.drawImage(MenuScreen.icons[3], (AppConfig.screenWidth < 200) ? 5 : 20, 10, 20);
					break;
				}
				break;
			}
			default: {
				break;
			}
			}
			int left = 0;
			int contentY = 0;
			int tabY;
			int x;
			if (this.menuState == 1) {
				left = 0;
				contentY = 60;
			}
			else {
				left = 35;
				tabY = 35;
				if (AppConfig.screenWidth < 200) {
					left = 35;
					tabY = 25;
				}
				// The tab whose index equals menuState - 2 gets icons[6]. On page 4 this is the
				// third tab, at x 35 + 2 * 45 = 125, or 95 on screens narrower than 200 pixels.
				if (MenuScreen.icons[6] != null && MenuScreen.icons[5] != null) {
					for (int i = 0; i < 4; ++i) {
						if (i == this.menuState - 2) {
							g.drawImage(MenuScreen.icons[6], left, tabY, 20);
						}
						else {
							g.drawImage(MenuScreen.icons[5], left, tabY, 20);
						}
						if (AppConfig.screenWidth < 200) {
							left += 30;
						}
						else {
							left += 45;
						}
					}
				}
				contentY = 90;
				if (AppConfig.screenWidth < 200) {
					contentY = 40;
				}
			}
			g.setFont(PlaybackView.fonts[26]);
			switch (this.menuState) {
			case 1: {
				// Each entry is one sprites[2]-high row starting at y 60. The selected row gets
				// the sprites[2] bar and white text and the others black text, with the text
				// centred vertically in its row.
				for (int item = this.firstVisibleIndex; item < this.menuItemList.size(); ++item) {
					x = left + (AppConfig.screenWidth - MenuScreen.sprites[2].getWidth()) / 2;
					if (this.selectedIndex == item) {
						SpriteDrawer.draw(MenuScreen.sprites[2], x, contentY, g);
						g.setColor(16777215);
					}
					else {
						g.setColor(0);
					}
					g.drawString(MenuScreen.menuItems[item], left + (AppConfig.screenWidth - left) / 2, contentY + (MenuScreen.sprites[2].getHeight() - PlaybackView.fonts[26].getHeight()) / 2, 17);
					contentY += MenuScreen.sprites[2].getHeight();
				}
				break;
			}
			case 2: {
				if (MenuScreen.icons[7] != null) {
					g.drawImage(MenuScreen.icons[7], AppConfig.screenWidth >> 1, (AppConfig.screenWidth < 200) ? 50 : 60, 17);
					break;
				}
				break;
			}
			case 3: {
				x = 0;
				// Every line starts at one x that centres the widest line, since - binds tighter
				// than >>. A widest line of 120 on a 240-wide screen puts x at 60.
				for (int k = 0; k < AppConfig.aboutLines.length; ++k) {
					if (PlaybackView.fonts[26].stringWidth(AppConfig.aboutLines[k]) > x) {
						x = PlaybackView.fonts[26].stringWidth(AppConfig.aboutLines[k]);
					}
				}
				x = (AppConfig.screenWidth - x >> 1);
				for (int l = 0; l < AppConfig.aboutLines.length; ++l) {
					// 65306 is the full-width colon. Text up to and including it is black and the
					// rest is coloured. With no colon, colonIndex is -1 and the whole line takes the
					// second colour.
					final int colonIndex = AppConfig.aboutLines[l].indexOf(65306);
					final String label = AppConfig.aboutLines[l].substring(0, colonIndex + 1);
					g.setColor(0);
					g.drawString(label, x, contentY, 20);
					final String value = AppConfig.aboutLines[l].substring(colonIndex + 1);
					// Values are drawn in blue (0x0000FF), starting at the label's measured width.
					g.setColor(255);
					g.drawString(value, x + PlaybackView.fonts[26].stringWidth(label), contentY, 20);
					contentY += 20;
				}
				if (MenuScreen.icons[8] != null) {
					g.drawImage(MenuScreen.icons[8], AppConfig.screenWidth >> 1, AppConfig.screenHeight - AppConfig.screenHeight / 3, 17);
					break;
				}
				break;
			}
			case 4: {
				// Uses the same split as the about page, but the single line is centred on its own
				// width and its value is red (0xFF0000).
				final String versionText = "Текущая версия：2.96";
				x = (AppConfig.screenWidth - PlaybackView.fonts[26].stringWidth(versionText) >> 1);
				final int colonIndex = versionText.indexOf(65306);
				final String label = versionText.substring(0, colonIndex + 1);
				g.setColor(0);
				g.drawString(label, x, contentY, 20);
				final String value = versionText.substring(colonIndex + 1);
				g.setColor(16711680);
				g.drawString(value, x + PlaybackView.fonts[26].stringWidth(label), contentY, 20);
				if (MenuScreen.icons[9] != null) {
					g.drawImage(MenuScreen.icons[9], AppConfig.screenWidth >> 1, AppConfig.screenHeight - AppConfig.screenHeight / 3, 17);
					break;
				}
				break;
			}
			case 5: {
				if (this.helpLines != null) {
					g.setColor(0);
					this.scrollBase = 0;
					this.scrollAreaTop = 50;
					final int[] clip = { g.getClipX(), g.getClipY(), g.getClipWidth(),
							g.getClipHeight() };
					// Clips the text to the band from y 50 down to 30 pixels above the screen
					// bottom; the caller's clip is saved first and restored after.
					g.setClip(0, this.scrollAreaTop, AppConfig.screenWidth, AppConfig.screenHeight - 80);
					g.setFont(PlaybackView.fonts[26]);
					for (int lineGroup = 0; lineGroup < this.helpLines.size(); ++lineGroup) {
						final Vector lines = (Vector) this.helpLines.elementAt(lineGroup);
						for (int line = 0; line < lines.size(); ++line) {
							// Lines above the top are skipped but still counted. Once a line
							// starts below the screen, each group's loop breaks at its first line,
							// so scrollAreaTop stops growing.
							if (this.scrollAreaTop + this.scrollOffset >= 0) {
								g.drawString(lines.elementAt(line).toString(), 0, this.scrollAreaTop + this.scrollOffset, 20);
							}
							if (this.scrollAreaTop + this.scrollOffset > AppConfig.screenHeight) {
								break;
							}
							this.scrollAreaTop += g.getFont().getHeight();
						}
					}
					g.setFont(PlaybackView.fonts[26]);
					g.setClip(clip[0], clip[1], clip[2], clip[3]);
				}
				g.setColor(214, 214, 214);
				// The track is a 10-pixel grey strip at the right edge between header and footer,
				// outlined on both sides.
				g.fillRect(AppConfig.screenWidth - 10, MenuScreen.sprites[3].getHeight(), 10, AppConfig.screenHeight - MenuScreen.sprites[3].getHeight() - PlaybackView.footerSprite.getHeight());
				g.setColor(200, 200, 200);
				g.drawLine(AppConfig.screenWidth - 10, MenuScreen.sprites[3].getHeight(), AppConfig.screenWidth - 10, AppConfig.screenHeight - PlaybackView.footerSprite.getHeight());
				g.drawLine(AppConfig.screenWidth - 1, MenuScreen.sprites[3].getHeight(), AppConfig.screenWidth - 1, AppConfig.screenHeight - PlaybackView.footerSprite.getHeight());
				g.setColor(112, 119, 131);
				// Thumb size is track squared over content, so with track 200 and content 800 the
				// thumb is 50 pixels. Content no taller than the track (or no help text) has no thumb.
				if (this.scrollContentHeight <= this.scrollTrackHeight) { break; }
				final int thumbHeight = this.scrollTrackHeight * this.scrollTrackHeight / this.scrollContentHeight;
				// Scales the offset into the free track: with track 200, content 800 and
				// scrollOffset -300, thumbY is 300 * 150 / 600 = 75.
				final int thumbY = Math.abs(this.scrollOffset) * (this.scrollTrackHeight - thumbHeight) / (this.scrollContentHeight - this.scrollTrackHeight);
				g.fillRect(AppConfig.screenWidth - 8, thumbY + MenuScreen.sprites[3].getHeight(), 7, thumbHeight);
				break;
			}
			default: {
				break;
			}
			}
		}
		g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
		g.drawImage(PlaybackView.icons[3],
				AppConfig.screenWidth - PlaybackView.icons[3].getWidth() - PlaybackView.iconOffsets[0], PlaybackView.iconOffsets[1], 20);
	}

	public final void update() {
		if (this.releasedKey != 0) {
			this.releasedKey = 0;
		}
		// A press is acted on once, at the first update after pressKey, and keyCode is cleared
		// whichever branch ran.
		if (this.keyCode != 0) {
			final int keyCode = this.keyCode;
			handleKey: {
				if (this.menuState != 1) {
					// switching pages leaves the repaint request to setScreen
					if (keyCode == -3) {
						// Pages clamp rather than wrap: -3 on page 2 asks for page 2 again, which
						// setScreen ignores.
						this.setScreen(Math.max(2, this.menuState - 1));
						break handleKey;
					}
					if (keyCode == -4) {
						this.setScreen(Math.min(5, this.menuState + 1));
						break handleKey;
					}
					// On page 3 this builds fresh commands, an alert, a text box and a contact
					// form on each press, then shows the text box. On page 4 it starts an update
					// unless AppConfig.updateRunning is set.
					if (keyCode == -5) {
						switch (this.menuState) {
						case 3: {
							this.nextCommand = new Command("Далее", Command.SCREEN, 0);
							this.backCommand = new Command("Назад", Command.BACK, 0);
							this.sendCommand = new Command("Отпр", Command.OK, 0);
							this.exitCommand = new Command("Выход", Command.EXIT, 0);
							this.okCommand = new Command("Ок", Command.OK, 0);
							this.alert = new Alert(null);
							this.alert.addCommand(this.okCommand);
							this.alert.setCommandListener(new OkCommandListener(this));
							this.contentBox = new TextBox("Содержание:", "Версия 2.96 последняя,подробнее на http://3g.player.example/down", 100, TextField.ANY);
							this.contentBox.addCommand(this.nextCommand);
							this.contentBox.addCommand(this.exitCommand);
							this.contentBox.setCommandListener(new ContentListener(this));
							this.phoneField = new TextField("Номер тел:", null, 15, TextField.PHONENUMBER);
							this.contactForm = new Form("Получатель");
							this.contactForm.addCommand(this.sendCommand);
							this.contactForm.addCommand(this.backCommand);
							this.contactForm.setCommandListener(new ContactListener(this));
							this.contactForm.append(this.phoneField);
							KuGouPlayer.display.setCurrent(this.contentBox);
							break;
						}
						case 4: {
							if (!AppConfig.updateRunning) {
								ServiceClient.startUpdate(ServiceClient.CLIENTVER, true);
							}
							break;
						}
						default: {
							break;
						}
						}
					}
					else if (keyCode == -1) {
						if (this.menuState == 5 && this.scrollOffset < 0) {
							this.scrollOffset += 20;
						}
					}
					else if (keyCode == -2 && this.menuState == 5 && this.scrollOffset + this.scrollAreaTop > AppConfig.screenHeight - PlaybackView.footerSprite.getHeight()) {
						this.scrollOffset -= 20;
					}
				}
				else if (keyCode == -1) {
					--this.selectedIndex;
					if (this.selectedIndex < 0) {
						this.selectedIndex = this.menuItemList.size() - 1;
					}
					if (this.selectedIndex <= this.firstVisibleIndex) {
						this.firstVisibleIndex = Math.max(0, this.firstVisibleIndex - 1);
					}
				}
				else if (keyCode == -2) {
					++this.selectedIndex;
					if (this.selectedIndex >= this.menuItemList.size()) {
						this.selectedIndex = 0;
					}
				}
				else if (keyCode == -5) {
					switch (this.selectedIndex) {
					case 0: {
						this.setScreen(2);
						break;
					}
					case 1: {
						this.setScreen(3);
						break;
					}
					case 2: {
						this.setScreen(4);
						break;
					}
					case 3: {
						this.setScreen(5);
						break;
					}
					default: {
						break;
					}
					}
				}
				// Sits outside the chain above, so -7 acts in every state: the list closes the
				// screen, and a page returns to the list with its own entry selected.
				if (keyCode == -7) {
					if (this.menuState == 1) {
						this.close();
						KuGouPlayer.mainCanvas.showScreen(this.returnScreen);
					}
					else {
						this.defaultSelection = this.menuState - 2;
						this.setScreen(1);
					}
				}
				AppConfig.redrawPending = true;
			}
			this.keyCode = 0;
		}
		if (this.pendingKey != 0) {
			// After more than repeatDelay frames a held key turns into auto-repeat. A release before
			// that queues it as a single tap instead.
			if (this.repeatFrames++ > AppConfig.repeatDelay) {
				this.heldKey = this.pendingKey;
				this.pendingKey = 0;
				return;
			}
		}
		else {
			// A tap's key is cleared here on the first update after release.
			if (this.queuedKey != 0) {
				this.queuedKey = 0;
				return;
			}
			if (this.heldKey != 0) {
				final int heldKey = this.heldKey;
				// Held keys move the list selection or scroll page 5 by the same rules as a single
				// press; other pages ignore them.
				if (this.menuState == 1) {
					if (heldKey == -1) {
						--this.selectedIndex;
						if (this.selectedIndex < 0) {
							this.selectedIndex = this.menuItemList.size() - 1;
						}
						if (this.selectedIndex <= this.firstVisibleIndex) {
							this.firstVisibleIndex = Math.max(0, this.firstVisibleIndex - 1);
						}
					}
					else if (heldKey == -2) {
						++this.selectedIndex;
						if (this.selectedIndex >= this.menuItemList.size()) {
							this.selectedIndex = 0;
						}
					}
				}
				else if (this.menuState == 5) {
					if (heldKey == -1) {
						if (this.scrollOffset < 0) {
							this.scrollOffset += 20;
						}
					}
					else if (heldKey == -2 && this.scrollOffset + this.scrollAreaTop > AppConfig.screenHeight - PlaybackView.footerSprite.getHeight()) {
						this.scrollOffset -= 20;
					}
				}
				AppConfig.redrawPending = true;
			}
		}
	}

	protected final void pressKey(final int keyCode) {
		this.keyCode = keyCode;
		this.pendingKey = keyCode;
		this.repeatFrames = 0;
		this.heldKey = 0;
	}

	protected final void releaseKey() {
		// A release before repeatDelay updates counts as a tap; a release at exactly repeatDelay
		// records neither a tap nor a hold.
		if (this.repeatFrames < AppConfig.repeatDelay) {
			this.queuedKey = this.pendingKey;
		}
		this.releasedKey = this.heldKey;
		this.heldKey = 0;
		this.repeatFrames = 0;
		this.pendingKey = 0;
	}

	/**
	 * Does nothing when the state is unchanged. Otherwise it empties the list and refills it only
	 * for state 1, where the selection becomes defaultSelection; pages keep an empty list and
	 * selection 0.
	 */
	private void setScreen(final int menuState) {
		if (menuState != this.menuState) {
			this.menuItemList.removeAllElements();
			this.selectedIndex = 0;
			switch (menuState) {
			case 1: {
				for (int i = 0; i < MenuScreen.menuItems.length; ++i) {
					this.menuItemList.addElement(MenuScreen.menuItems[i]);
				}
				this.selectedIndex = this.defaultSelection;
				break;
			}
			default: {
				break;
			}
			}
			this.menuState = menuState;
			AppConfig.redrawPending = true;
		}
	}

	private void resetInput() {
		this.repeatFrames = 0;
		this.heldKey = 0;
		this.queuedKey = 0;
		this.keyCode = 0;
		this.pendingKey = 0;
	}

	/**
	 * Splits a string into lines by summing character widths. A line ends at the character that
	 * reaches maxWidth, at a '\r' (kept in the line) or at the last character, so 12-pixel
	 * characters with maxWidth 100 give 9 per line, 108 pixels. An empty string yields one empty
	 * line, so blank lines still take a row.
	 */
	private static Vector wrapText(final String str, final Font font, final int maxWidth) {
		final Vector lines = new Vector();
		int start = 0;
		int lineWidth = 0;
		if (str.length() != 0) {
			for (int i = 0; i < str.length(); ++i) {
				lineWidth += font.charWidth(str.charAt(i));
				if (lineWidth >= maxWidth || i == str.length() - 1 || str.charAt(i) == '\r') {
					lines.addElement(str.substring(start, i + 1));
					start = i + 1;
					lineWidth = 0;
				}
			}
		}
		else {
			lines.addElement("");
		}
		return lines;
	}

	/**
	 * Package-level getters let the command listeners reach the commands and LCDUI items built on
	 * page 3; OkCommandListener matches its command by identity.
	 */
	static Command getOkCommand(final MenuScreen menuScreen) {
		return menuScreen.okCommand;
	}

	static Command getNextCommand(final MenuScreen menuScreen) {
		return menuScreen.nextCommand;
	}

	static TextBox getContentBox(final MenuScreen menuScreen) {
		return menuScreen.contentBox;
	}

	static Form getContactForm(final MenuScreen menuScreen) {
		return menuScreen.contactForm;
	}

	static Command getExitCommand(final MenuScreen menuScreen) {
		return menuScreen.exitCommand;
	}

	static Command getSendCommand(final MenuScreen menuScreen) {
		return menuScreen.sendCommand;
	}

	static TextField getPhoneField(final MenuScreen menuScreen) {
		return menuScreen.phoneField;
	}

	static Alert getAlert(final MenuScreen menuScreen) {
		return menuScreen.alert;
	}

	static Command getBackCommand(final MenuScreen menuScreen) {
		return menuScreen.backCommand;
	}
}
