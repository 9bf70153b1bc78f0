/*
 * Shows a browsable gallery of the PNG files in the client's screenshots folder, with a searchable
 * list on the left and a detail panel with action buttons on the right. The layout pass
 * (method_25426) computes panel rectangles and stores them in fields that the drawing, scroll and
 * hit-test code read later. It then calls reloadEntries, which scans the folder newest first,
 * reads each file's embedded capture metadata, and pushes a filtered copy into the list widget.
 * Selections come back through onSelectionChanged, which updates `selected` and enables or
 * disables the per-file buttons. Every action reports its outcome through statusMessage and
 * statusColor, which are drawn at the foot of the right panel.
 */
package JP.BrileTec.screenshotutility.gui;

import JP.BrileTec.screenshotutility.ScreenshotUtilityClient;
import JP.BrileTec.screenshotutility.metadata.ScreenshotCaptureMetadata;
import JP.BrileTec.screenshotutility.metadata.ScreenshotMetadataPngChunkIO;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7919;

@Environment(EnvType.CLIENT)
public final class ScreenshotGalleryScreen extends class_437 {
	/**
	 * Renders the UTC-based lastModified instant in the machine's default zone, so the "saved at"
	 * line shows local wall-clock time.
	 */
	private static final DateTimeFormatter DETAIL_TIME_FORMAT =
			DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

	private static final int DETAIL_LINE_GAP = 2;
	private static final int HEADER_HEIGHT = 24;
	private static final int SEARCH_BAR_Y = 14;
	private static final int RIGHT_PANEL_INNER_PADDING = 8;
	private static final int SETTINGS_BUTTON_SIZE = 24;
	private static final int SETTINGS_BUTTON_MARGIN = 12;

	private final class_437 parent;

	private ScreenshotListWidget listWidget;
	private ScreenshotTextureCache textureCache;
	/**
	 * Entry whose details are drawn and which the per-file buttons act on; null means no
	 * selection, and updateActionButtons then disables those buttons.
	 */
	private ScreenshotEntryData selected;
	/**
	 * Unfiltered result of the last folder scan. The list widget only ever receives filtered
	 * copies, so clearing the search restores every entry without rescanning.
	 */
	private final List<ScreenshotEntryData> allEntries = new ArrayList<>();

	private class_342 searchBox;
	/**
	 * Kept across layout passes so the rebuilt search box is refilled with the same text.
	 */
	private String searchQuery = "";

	private ModernActionButton openFileButton;
	private ModernActionButton copyPathButton;
	private ModernActionButton copyTpButton;
	private ModernActionButton deleteButton;

	private ModernActionButton settingsIconButton;

	private int panelLeft;
	private int panelTop;
	private int panelRight;
	private int panelBottom;

	private int detailLeft;
	private int detailTop;
	private int detailRight;
	private int detailBottom;
	/**
	 * Detail scroll offset in pixels, kept within 0..detailMaxScroll; detailMaxScroll is
	 * recomputed on every draw from the current detail lines.
	 */
	private int detailScroll;
	private int detailMaxScroll;
	private boolean compactLayout;

	private int statusLeft;
	private int statusTop;
	private int statusRight;
	private int statusBottom;

	/**
	 * Starts empty and grey; action methods replace both the message and its color.
	 */
	private class_2561 statusMessage = class_2561.method_43473();
	private int statusColor = 0xFF9CA7B8;

	public ScreenshotGalleryScreen(class_437 parent) {
		super(ScreenshotUtilityTranslations.tr("screen.screenshotutility.title"));
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		super.method_25426();
		this.method_37067();

		if (this.textureCache == null) {
			this.textureCache = new ScreenshotTextureCache(this.field_22787);
		}

		// Layout constants in pixels; listTop leaves room for the header strip and the tab label
		// drawn at y=40.
		int padding = 12;
		int listTop = 58;
		// Example: a 1000x800 screen is compact (width below 1120) and also gets the single-column
		// list (width at most 900).
		this.compactLayout = this.field_22789 < 1120 || this.field_22790 < 700;
		boolean singleColumnList = this.field_22789 <= 900;

		// Trace for width 1000, compact: max(220, 250)=250; the cap on the next line is max(180,
		// 1000-36-220)=744, so 250 stays; listWidth becomes 1000-250-36=714, panelLeft 24+714=738
		// and panelRight 988.
		int rightPanelWidth = this.compactLayout ? Math.max(220, this.field_22789 / 4) : Math.max(280, this.field_22789 / 3);
		// Reserves 220 px plus three paddings for the list, but never lets the right panel drop
		// below 180 px.
		int maxAllowedRight = Math.max(180, this.field_22789 - (padding * 3) - 220);
		rightPanelWidth = Math.min(rightPanelWidth, maxAllowedRight);
		int listWidth = this.field_22789 - rightPanelWidth - (padding * 3);
		int listHeight = Math.max(120, this.field_22790 - listTop - 40);

		this.panelLeft = padding * 2 + listWidth;
		this.panelTop = listTop;
		this.panelRight = this.field_22789 - padding;
		this.panelBottom = this.field_22790 - 40;

		// Two button rows stack upward from the panel's inner bottom edge. With a height of 800,
		// panelBottom is 760, actionBottom 752, the first row starts at 708 and the second at 732,
		// so the second row's 20 px buttons end exactly at 752.
		int actionBottom = this.panelBottom - RIGHT_PANEL_INNER_PADDING;
		int firstRowY = actionBottom - 44;
		int secondRowY = firstRowY + 24;

		int searchX = this.panelLeft + RIGHT_PANEL_INNER_PADDING;
		// The search box lines up with the right panel's inner edge and runs to 12 px from the
		// screen's right side, with a width of at least 120.
		int searchWidth = Math.max(120, this.field_22789 - 12 - searchX);
		this.searchBox = this.method_37063(new class_342(this.field_22793, searchX, SEARCH_BAR_Y, searchWidth, 20, ScreenshotUtilityTranslations.tr("screen.screenshotutility.search.placeholder")));
		this.searchBox.method_1880(120);
		this.searchBox.method_47404(ScreenshotUtilityTranslations.tr("screen.screenshotutility.search.placeholder"));
		// The text is restored before the change listener is attached on the next line. Otherwise,
		// on the first layout pass, restoring it could reach applySearchFilter while listWidget is
		// still unbuilt.
		this.searchBox.method_1852(this.searchQuery);
		this.searchBox.method_1863(this::onSearchChanged);
		this.searchBox.method_47400(class_7919.method_47407(ScreenshotUtilityTranslations.tr("screen.screenshotutility.search.tooltip")));

		int buttonAreaWidth = this.panelRight - this.panelLeft;
		this.detailLeft = this.panelLeft + RIGHT_PANEL_INNER_PADDING;
		this.detailTop = this.panelTop + HEADER_HEIGHT + 4;
		this.detailRight = this.panelRight - RIGHT_PANEL_INNER_PADDING;
		// The detail box ends 12 px above the first button row. On short screens it is forced to
		// be at least 12 px tall, so its rectangle never inverts.
		this.detailBottom = firstRowY - 12;
		if (this.detailBottom <= this.detailTop + 12) {
			this.detailBottom = this.detailTop + 12;
		}
		// New geometry invalidates the old offset; drawDetailsScrollable recomputes the maximum on
		// the next frame.
		this.detailScroll = 0;
		this.detailMaxScroll = 0;

		// Because firstRowY equals panelBottom minus 52, this start equals panelBottom and is
		// above statusBottom, so the clamp below pulls it to panelBottom minus 8.
		int statusTop = firstRowY + 52;
		int statusLeft = this.panelLeft + RIGHT_PANEL_INNER_PADDING;
		int statusRight = this.panelRight - RIGHT_PANEL_INNER_PADDING;
		int statusBottom = this.panelBottom - RIGHT_PANEL_INNER_PADDING;
		if (statusTop > statusBottom) {
			statusTop = statusBottom;
		}

		this.statusLeft = statusLeft;
		this.statusTop = statusTop;
		this.statusRight = statusRight;
		this.statusBottom = statusBottom;

		// The widget reports selections to onSelectionChanged and open requests to openViewer. It
		// shares this screen's texture cache, so the viewer and the list reuse the same loaded
		// images.
		this.listWidget = new ScreenshotListWidget(
				this.field_22787,
				listWidth,
				listHeight,
				listTop,
				this::onSelectionChanged,
				this::openViewer,
				this.textureCache,
				singleColumnList
		);
		this.listWidget.method_46421(padding);
		this.method_37063(this.listWidget);

		// Pins the gear button to the bottom-right corner, 12 px from both edges.
		int settingsIconX = this.field_22789 - SETTINGS_BUTTON_MARGIN - SETTINGS_BUTTON_SIZE;
		int settingsIconY = this.field_22790 - SETTINGS_BUTTON_MARGIN - SETTINGS_BUTTON_SIZE;
		this.settingsIconButton = this.method_37063(ModernActionButton.iconButton(
				settingsIconX,
				settingsIconY,
				SETTINGS_BUTTON_SIZE,
				ScreenshotUtilityTranslations.tr("screen.screenshotutility.open_settings"),
				button -> ScreenshotUtilityClient.openSettings(this),
				ModernActionButton.IconType.GEAR
		));
		this.settingsIconButton.method_47400(class_7919.method_47407(ScreenshotUtilityTranslations.tr("screen.screenshotutility.open_settings")));

		int bottomY = this.field_22790 - 28;
		// The three bottom buttons split the list width with 4 px gaps. For a listWidth of 714,
		// each is (714-8)/3=235 px wide, but never narrower than 80.
		int buttonWidth = Math.max(80, (listWidth - 8) / 3);
		this.method_37063(new ModernActionButton(padding, bottomY, buttonWidth, 20, ScreenshotUtilityTranslations.tr("screen.screenshotutility.action.refresh"), button -> this.reloadEntries()));
		this.method_37063(new ModernActionButton(padding + (buttonWidth + 4), bottomY, buttonWidth, 20, ScreenshotUtilityTranslations.tr("screen.screenshotutility.action.open_folder"), button -> this.openScreenshotFolder()));
		// Done goes through method_25419, which switches back to the parent screen.
		this.method_37063(new ModernActionButton(padding + (buttonWidth + 4) * 2, bottomY, buttonWidth, 20, class_2561.method_43471("gui.done"), button -> this.method_25419()));

		// Two columns inside the right panel. For a 250 px panel, each is (250-26)/2=112 px; the
		// second column starts at panelLeft+16+112, leaving an 8 px gap between the columns.
		int secondColumnWidth = Math.max(72, (buttonAreaWidth - 26) / 2);

		this.openFileButton = this.method_37063(new ModernActionButton(this.panelLeft + 8, firstRowY, secondColumnWidth, 20, ScreenshotUtilityTranslations.tr("screen.screenshotutility.action.open_file"), button -> this.openSelectedFile()));
		this.copyPathButton = this.method_37063(new ModernActionButton(this.panelLeft + 16 + secondColumnWidth, firstRowY, secondColumnWidth, 20, ScreenshotUtilityTranslations.tr("screen.screenshotutility.action.copy_path"), button -> this.copySelectedPath()));
		this.copyTpButton = this.method_37063(new ModernActionButton(this.panelLeft + 8, secondRowY, secondColumnWidth, 20, ScreenshotUtilityTranslations.tr("screen.screenshotutility.action.copy_tp"), button -> this.copyTpCommand()));
		this.deleteButton = this.method_37063(ModernActionButton.dangerButton(this.panelLeft + 16 + secondColumnWidth, secondRowY, secondColumnWidth, 20, ScreenshotUtilityTranslations.tr("screen.screenshotutility.action.delete"), button -> this.deleteSelectedFile()));

		// Runs last because applySearchFilter needs listWidget, and updateActionButtons needs the
		// four button fields built above.
		this.reloadEntries();
		this.updateActionButtons();
	}

	@Override
	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25420(context, mouseX, mouseY, delta);

		// Draws from back to front: the outer shell, the header strip and labels, the list
		// backdrop, then the right panel with its details and status.
		int shellLeft = 8;
		int shellTop = 8;
		int shellRight = this.field_22789 - 8;
		int shellBottom = this.field_22790 - 8;
		context.method_25294(shellLeft, shellTop, shellRight, shellBottom, 0xE60D1016);
		ScreenshotGuiCompat.renderOutline(context, shellLeft, shellTop, shellRight - shellLeft, shellBottom - shellTop, 0x66323A49);

		int headerLeft = 10;
		int headerTop = 10;
		int headerRight = this.field_22789 - 10;
		// The header strip runs from y=10 to HEADER_HEIGHT+10, which is 34.
		int headerBottom = HEADER_HEIGHT + 10;
		context.method_25294(headerLeft, headerTop, headerRight, headerBottom, 0xD4171B23);
		context.method_51439(this.field_22793, ScreenshotUtilityTranslations.tr("screen.screenshotutility.header"), 18, 18, 0xFFE8EDF8, false);
		context.method_51439(this.field_22793, ScreenshotUtilityTranslations.tr("screen.screenshotutility.tabs"), 18, 40, 0xFF5BA7FF, false);

		this.drawListBackground(context);
		this.drawRightPanel(context);
	}

	private void drawListBackground(class_332 context) {
		int left = 12;
		int top = this.panelTop;
		// Since panelLeft is 24+listWidth, this spans x=12 to 12+listWidth, matching the list
		// widget's horizontal extent.
		int right = this.panelLeft - 12;
		int bottom = this.panelBottom;
		// Skips drawing when a tiny window leaves no positive-size rectangle.
		if (right <= left || bottom <= top) {
			return;
		}

		context.method_25294(left, top, right, bottom, 0xE8101319);
		ScreenshotGuiCompat.renderOutline(context, left, top, right - left, bottom - top, 0x553E495A);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
		// The wheel is consumed only over the detail box and only when its content overflows;
		// every other scroll goes to the superclass and so to the list.
		if (this.isInDetailArea(mouseX, mouseY) && this.detailMaxScroll > 0) {
			// 20 px per wheel step, negated so scrolling up shrinks the offset: scrollY=1 gives
			// delta -20.
			int delta = (int) Math.round(-scrollY * 20.0);
			this.detailScroll = clamp(this.detailScroll + delta, 0, this.detailMaxScroll);
			return true;
		}
		return super.method_25401(mouseX, mouseY, scrollX, scrollY);
	}

	private void drawRightPanel(class_332 context) {
		context.method_25294(this.panelLeft, this.panelTop, this.panelRight, this.panelBottom, 0xDE1A1F28);
		ScreenshotGuiCompat.renderOutline(context, this.panelLeft, this.panelTop, this.panelRight - this.panelLeft, this.panelBottom - this.panelTop, 0x66465063);

		context.method_51439(this.field_22793, ScreenshotUtilityTranslations.tr("screen.screenshotutility.detail.section"), this.panelLeft + 8, this.panelTop + 10, 0xFFE8EDF8, false);
		context.method_25294(this.detailLeft, this.detailTop, this.detailRight, this.detailBottom, 0xAA10141A);
		ScreenshotGuiCompat.renderOutline(context, this.detailLeft, this.detailTop, this.detailRight - this.detailLeft, this.detailBottom - this.detailTop, 0x553E495A);
		this.drawDetailsScrollable(context);
		this.drawDetailScrollbar(context);

		// A blank status draws nothing, so an empty message hides the status line.
		if (this.statusMessage != null && !this.statusMessage.getString().isBlank()) {
			// Places the text one line above the panel's inner bottom edge, but never above
			// statusTop. With a font height (field_2000) of 9 and panelBottom 760, the formula
			// gives 747, and the statusTop of 752 wins.
			int statusTextY = Math.max(this.statusTop, this.panelBottom - 8 - this.field_22793.field_2000 + 4);
			context.method_51439(this.field_22793, class_2561.method_43470(this.trimToWidth(this.statusMessage.getString(), this.statusRight - this.statusLeft - 10)), this.statusLeft + 5, statusTextY, this.statusColor, false);
		}
	}

	private void drawDetailsScrollable(class_332 context) {
		// The lines are rebuilt every frame, so the scroll range always follows the current
		// selection and its metadata.
		List<String> lines = this.buildDetailLines();
		int lineHeight = this.field_22793.field_2000 + DETAIL_LINE_GAP;
		// Example: 15 lines at lineHeight 11 (font 9 plus a gap of 2) give 165 px of content. A
		// 100 px viewport then allows a maximum scroll of 65.
		int viewportHeight = Math.max(0, this.detailBottom - this.detailTop - 8);
		int contentHeight = lines.size() * lineHeight;
		this.detailMaxScroll = Math.max(0, contentHeight - viewportHeight);
		// Re-clamps in case a new selection or a resize shrank the content below the stored
		// offset.
		this.detailScroll = clamp(this.detailScroll, 0, this.detailMaxScroll);

		int left = this.detailLeft + 6;
		int y = this.detailTop + 4 - this.detailScroll;
		// Leaves 18 px for the side padding and the scrollbar track, but keeps at least 40 px for
		// the text.
		int width = Math.max(40, this.detailRight - this.detailLeft - 18);

		// Clip the lines to the inside of the detail box.
		context.method_44379(this.detailLeft + 1, this.detailTop + 1, this.detailRight - 1, this.detailBottom - 1);
		for (String line : lines) {
			// Skips lines entirely outside the box; lines that are partly visible are drawn and
			// cut off by the clip region.
			if (y + lineHeight >= this.detailTop + 2 && y <= this.detailBottom - 2) {
				context.method_51439(this.field_22793, class_2561.method_43470(this.trimToWidth(line, width)), left, y, 0xFFE4EAF8, false);
			}
			y += lineHeight;
		}
		// Pops the clip region pushed above; every push needs this matching pop, or later drawing
		// stays clipped.
		context.method_44380();
	}

	private void drawDetailScrollbar(class_332 context) {
		// With no overflow there is no scrollbar, which also keeps the division by detailMaxScroll
		// below from seeing zero.
		if (this.detailMaxScroll <= 0) {
			return;
		}

		// The thumb is sized by the fraction of content that is visible. With a 100 px viewport
		// and a maximum scroll of 65, the content is 165 and the track is 102, so the thumb is
		// round(100/165*102)=62; the offset range is 40, and a full scroll of 65 maps to an offset
		// of 40.
		int viewportHeight = Math.max(1, this.detailBottom - this.detailTop - 8);
		int contentHeight = viewportHeight + this.detailMaxScroll;
		int trackLeft = this.detailRight - 7;
		int trackTop = this.detailTop + 3;
		int trackBottom = this.detailBottom - 3;
		int trackHeight = Math.max(1, trackBottom - trackTop);
		int thumbHeight = Math.max(18, Math.round((float) viewportHeight / contentHeight * trackHeight));
		int maxThumbOffset = Math.max(1, trackHeight - thumbHeight);
		int thumbOffset = Math.round((float) this.detailScroll / this.detailMaxScroll * maxThumbOffset);
		int thumbTop = trackTop + thumbOffset;
		context.method_25294(trackLeft, trackTop, trackLeft + 3, trackBottom, 0x55303947);
		context.method_25294(trackLeft, thumbTop, trackLeft + 3, thumbTop + thumbHeight, 0xFF6C9ED8);
	}

	/**
	 * Returns a single line when nothing is selected, three file lines plus a notice when there is
	 * no metadata, and otherwise adds the twelve metadata lines in a fixed order.
	 */
	private List<String> buildDetailLines() {
		List<String> lines = new ArrayList<>();
		if (this.selected == null) {
			lines.add(ScreenshotUtilityTranslations.text("screen.screenshotutility.detail.no_selection"));
			return lines;
		}

		lines.add(this.formatDetail("screen.screenshotutility.detail.file", this.selected.fileName()));
		lines.add(this.formatDetail("screen.screenshotutility.detail.saved_at", DETAIL_TIME_FORMAT.format(this.selected.lastModifiedUtc())));
		lines.add(this.formatDetail("screen.screenshotutility.detail.size", formatFileSize(this.selected.fileSizeBytes())));

		ScreenshotCaptureMetadata metadata = this.selected.metadata();
		if (metadata == null) {
			lines.add(ScreenshotUtilityTranslations.text("screen.screenshotutility.detail.no_metadata"));
			return lines;
		}

		lines.add(this.formatDetail("screen.screenshotutility.detail.dimension", metadata.dimension()));
		lines.add(this.formatDetail("screen.screenshotutility.detail.position", formatPosition(metadata)));
		lines.add(this.formatDetail("screen.screenshotutility.detail.rotation", formatRotation(metadata)));
		lines.add(this.formatDetail("screen.screenshotutility.detail.session", metadata.session()));
		lines.add(this.formatDetail("screen.screenshotutility.detail.graphics", metadata.graphicsPreset()));
		lines.add(this.formatDetail("screen.screenshotutility.detail.render_distance", Integer.toString(metadata.renderDistance())));
		lines.add(this.formatDetail("screen.screenshotutility.detail.sim_distance", Integer.toString(metadata.simulationDistance())));
		lines.add(this.formatDetail("screen.screenshotutility.detail.fov", Integer.toString(metadata.fov())));
		lines.add(this.formatDetail("screen.screenshotutility.detail.gui_scale", Integer.toString(metadata.guiScale())));
		lines.add(this.formatDetail("screen.screenshotutility.detail.vsync", metadata.vsync() ? "ON" : "OFF"));
		lines.add(this.formatDetail("screen.screenshotutility.detail.fullscreen", metadata.fullscreen() ? "ON" : "OFF"));
		lines.add(this.formatDetail("screen.screenshotutility.detail.framerate", Integer.toString(metadata.framerateLimit())));

		return lines;
	}

	/**
	 * A null or blank value prints as "label: -", so missing metadata fields still take one line.
	 */
	private String formatDetail(String translationKey, String value) {
		String label = ScreenshotUtilityTranslations.text(translationKey);
		if (value == null || value.isBlank()) {
			return label + ": -";
		}

		return label + ": " + value;
	}

	/**
	 * Each new selection starts its details at the top.
	 */
	private void onSelectionChanged(ScreenshotEntryData selectedEntry) {
		this.selected = selectedEntry;
		this.detailScroll = 0;
		this.updateActionButtons();
	}

	private void onSearchChanged(String value) {
		this.searchQuery = value == null ? "" : value;
		this.applySearchFilter();
	}

	private void applySearchFilter() {
		// The status tells an empty folder (grey) apart from a search with no matches (orange).
		List<ScreenshotEntryData> filtered = filterEntries(this.allEntries, this.searchQuery);
		this.listWidget.replaceData(filtered);
		if (filtered.isEmpty()) {
			this.selected = null;
			if (this.allEntries.isEmpty()) {
				this.statusMessage = ScreenshotUtilityTranslations.tr("screen.screenshotutility.empty");
				this.statusColor = 0xFF9CA7B8;
			} else {
				this.statusMessage = ScreenshotUtilityTranslations.tr("screen.screenshotutility.search.no_results");
				this.statusColor = 0xFFE8B27A;
			}
		} else {
			// Selection is read back from the widget after its data is replaced, so the details
			// always match what the list shows.
			this.selected = this.listWidget.selectedData();
			// Only a blank query clears the status. A non-blank query with results keeps whatever
			// message was last set.
			if (this.searchQuery.isBlank()) {
				this.statusMessage = class_2561.method_43473();
			}
		}
		this.detailScroll = 0;
		this.updateActionButtons();
	}

	/**
	 * Matching is a case-insensitive substring test on the file name or the metadata dimension.
	 * Only the query is trimmed: " SHOT " becomes "shot" and matches "screenshot.png". A blank
	 * query returns a copy of every entry.
	 */
	private List<ScreenshotEntryData> filterEntries(List<ScreenshotEntryData> source, String query) {
		if (query == null || query.isBlank()) {
			return List.copyOf(source);
		}

		String normalized = query.toLowerCase(Locale.ROOT).trim();
		List<ScreenshotEntryData> filtered = new ArrayList<>();
		for (ScreenshotEntryData entry : source) {
			String name = entry.fileName() == null ? "" : entry.fileName().toLowerCase(Locale.ROOT);
			String dimension = entry.metadata() == null ? "" : safe(entry.metadata().dimension()).toLowerCase(Locale.ROOT);
			if (name.contains(normalized) || dimension.contains(normalized)) {
				filtered.add(entry);
			}
		}
		return filtered;
	}

	/**
	 * The viewer gets this screen as its parent and the shared texture cache.
	 */
	private void openViewer(ScreenshotEntryData entry) {
		if (entry == null || this.field_22787 == null) {
			return;
		}
		this.field_22787.method_1507(new ScreenshotViewerScreen(this, entry, this.textureCache));
	}

	/**
	 * Each button is null-checked because this can run before method_25426 has created the
	 * buttons. The teleport button also needs metadata with coordinates, and the && order keeps
	 * `selected` from being dereferenced when it is null.
	 */
	private void updateActionButtons() {
		boolean hasSelection = this.selected != null;
		if (this.openFileButton != null) {
			this.openFileButton.field_22763 = hasSelection;
		}
		if (this.copyPathButton != null) {
			this.copyPathButton.field_22763 = hasSelection;
		}
		if (this.copyTpButton != null) {
			this.copyTpButton.field_22763 = hasSelection && this.selected.hasMetadata() && this.selected.metadata().hasCoordinates();
		}
		if (this.deleteButton != null) {
			this.deleteButton.field_22763 = hasSelection;
		}
	}

	/**
	 * The list object is cleared and refilled in place rather than replaced, then refiltered with
	 * the current query.
	 */
	private void reloadEntries() {
		List<ScreenshotEntryData> entries = this.loadScreenshotEntries();
		this.allEntries.clear();
		this.allEntries.addAll(entries);
		this.applySearchFilter();
	}

	/**
	 * A missing folder or a failed listing gives an empty list. Only regular files ending in .png
	 * (in any case) are kept, sorted newest first. A file whose time cannot be read sorts as the
	 * epoch, so it lands last, and a file that throws while being read is left out.
	 */
	private List<ScreenshotEntryData> loadScreenshotEntries() {
		List<ScreenshotEntryData> entries = new ArrayList<>();
		Path screenshotDirectory = this.getScreenshotDirectory();
		if (!Files.exists(screenshotDirectory)) {
			return entries;
		}

		try (Stream<Path> stream = Files.list(screenshotDirectory)) {
			stream
					.filter(path -> Files.isRegularFile(path) && path.getFileName() != null)
					.filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
					.sorted(Comparator.comparing(this::lastModifiedSafe).reversed())
					.forEach(path -> {
						try {
							long size = Files.size(path);
							Instant lastModifiedUtc = this.lastModifiedSafe(path).toInstant();
							// Files without readable capture metadata get null here, which
							// buildDetailLines shows as its no-metadata line.
							ScreenshotCaptureMetadata metadata = ScreenshotMetadataPngChunkIO.readMetadata(path).orElse(null);
							entries.add(new ScreenshotEntryData(path, path.getFileName().toString(), size, lastModifiedUtc, metadata));
						} catch (Exception ignored) {
							// Skip corrupted entries and continue loading.
						}
					});
		} catch (IOException ignored) {
			return entries;
		}

		return entries;
	}

	/**
	 * Falls back to the epoch instead of throwing, so one unreadable file cannot break the sort
	 * comparator.
	 */
	private FileTime lastModifiedSafe(Path path) {
		try {
			return Files.getLastModifiedTime(path);
		} catch (IOException ignored) {
			return FileTime.from(Instant.EPOCH);
		}
	}

	private Path getScreenshotDirectory() {
		// The screenshots subfolder of the directory held in field_1697.
		return this.field_22787.field_1697.toPath().resolve("screenshots");
	}

	private void openScreenshotFolder() {
		Path folder = this.getScreenshotDirectory();
		try {
			// The folder is created first, so the button still opens something before any
			// screenshot exists.
			Files.createDirectories(folder);
			if (!openSystemPath(folder)) {
				this.fail(new IOException("Unable to open folder"));
			}
		} catch (Exception exception) {
			this.fail(exception);
		}
	}

	private void openSelectedFile() {
		if (this.selected == null) {
			return;
		}

		try {
			if (!openSystemPath(this.selected.path())) {
				this.fail(new IOException("Unable to open file"));
			}
		} catch (Exception exception) {
			this.fail(exception);
		}
	}

	/**
	 * Tries the game's opener on the file URI first; if it throws, it falls back to AWT Desktop.
	 * Returns false only for a null path or when both attempts fail or Desktop is unsupported.
	 */
	private boolean openSystemPath(Path path) {
		if (path == null) {
			return false;
		}

		try {
			class_156.method_668().method_673(path.toUri());
			return true;
		} catch (Exception ignored) {
			// fallback below
		}

		try {
			if (!Desktop.isDesktopSupported()) {
				return false;
			}

			Desktop.getDesktop().open(path.toFile());
			return true;
		} catch (Exception ignored) {
			return false;
		}
	}

	private void copySelectedPath() {
		if (this.selected == null) {
			return;
		}

		// The absolute path text is handed to field_1774.method_1455, and the status then reports
		// it as copied in green.
		this.field_22787.field_1774.method_1455(this.selected.path().toAbsolutePath().toString());
		this.statusMessage = ScreenshotUtilityTranslations.tr("screen.screenshotutility.clipboard.copied_path");
		this.statusColor = 0xFF86E19A;
	}

	/**
	 * There are two separate reasons for no command: no metadata at all, or metadata whose
	 * toTpCommand returns a blank string. Both show the same orange message.
	 */
	private void copyTpCommand() {
		if (this.selected == null || !this.selected.hasMetadata()) {
			this.statusMessage = ScreenshotUtilityTranslations.tr("screen.screenshotutility.copy_tp_unavailable");
			this.statusColor = 0xFFE8B27A;
			return;
		}

		String command = this.selected.metadata().toTpCommand();
		if (command.isBlank()) {
			this.statusMessage = ScreenshotUtilityTranslations.tr("screen.screenshotutility.copy_tp_unavailable");
			this.statusColor = 0xFFE8B27A;
			return;
		}

		this.field_22787.field_1774.method_1455(command);
		this.statusMessage = ScreenshotUtilityTranslations.tr("screen.screenshotutility.clipboard.copied_tp");
		this.statusColor = 0xFF86E19A;
	}

	private void deleteSelectedFile() {
		if (this.selected == null) {
			return;
		}

		String fileName = this.selected.fileName();
		try {
			// deleteIfExists treats an already-missing file as success. The status is set after
			// reloadEntries because its applySearchFilter clears the status when the query is
			// blank.
			Files.deleteIfExists(this.selected.path());
			this.reloadEntries();
			this.statusMessage = ScreenshotUtilityTranslations.tr("screen.screenshotutility.deleted", fileName);
			this.statusColor = 0xFF86E19A;
		} catch (Exception exception) {
			this.fail(exception);
		}
	}

	/**
	 * Uses the exception's message, or its simple class name when the message is null or blank,
	 * for example "NullPointerException", and shows it in red.
	 */
	private void fail(Exception exception) {
		String message = exception.getMessage();
		if (message == null || message.isBlank()) {
			message = exception.getClass().getSimpleName();
		}
		this.statusMessage = ScreenshotUtilityTranslations.tr("screen.screenshotutility.operation_failed", message);
		this.statusColor = 0xFFFF8A8A;
	}

	/**
	 * Uses binary units: 512 gives "512 B", 1536 gives "1.5 KB" and 3145728 gives "3.00 MB";
	 * Locale.ROOT keeps the decimal point a dot.
	 */
	private static String formatFileSize(long bytes) {
		if (bytes < 1024L) {
			return bytes + " B";
		}
		if (bytes < 1024L * 1024L) {
			return String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0);
		}
		return String.format(Locale.ROOT, "%.2f MB", bytes / (1024.0 * 1024.0));
	}

	/**
	 * Metadata without coordinates shows "-" for both position and rotation.
	 */
	private static String formatPosition(ScreenshotCaptureMetadata metadata) {
		if (!metadata.hasCoordinates()) {
			return "-";
		}
		return String.format(Locale.ROOT, "%.3f, %.3f, %.3f", metadata.x(), metadata.y(), metadata.z());
	}

	private static String formatRotation(ScreenshotCaptureMetadata metadata) {
		if (!metadata.hasCoordinates()) {
			return "-";
		}
		return String.format(Locale.ROOT, "yaw %.2f / pitch %.2f", metadata.yaw(), metadata.pitch());
	}

	private static String safe(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Edges are inclusive, matching the rectangle drawn by drawRightPanel.
	 */
	private boolean isInDetailArea(double mouseX, double mouseY) {
		return mouseX >= this.detailLeft && mouseX <= this.detailRight && mouseY >= this.detailTop && mouseY <= this.detailBottom;
	}

	private static int clamp(int value, int min, int max) {
		if (value < min) {
			return min;
		}
		return Math.min(value, max);
	}

	/**
	 * Drops one char at a time from the end until the prefix plus "..." fits. If even "..." alone
	 * is too wide, `end` reaches 0 and only "..." is returned.
	 */
	private String trimToWidth(String input, int maxWidth) {
		if (this.field_22793.method_1727(input) <= maxWidth) {
			return input;
		}

		String ellipsis = "...";
		int ellipsisWidth = this.field_22793.method_1727(ellipsis);
		int end = input.length();
		while (end > 0 && this.field_22793.method_1727(input.substring(0, end)) + ellipsisWidth > maxWidth) {
			end--;
		}
		return input.substring(0, Math.max(0, end)) + ellipsis;
	}

	@Override
	public void method_25419() {
		// Returns to the screen that opened the gallery.
		if (this.field_22787 != null) {
			this.field_22787.method_1507(this.parent);
		}
	}

	@Override
	public void method_25432() {
		super.method_25432();
		// Empties the shared cache when this screen is removed; the field keeps the same cache
		// object, so a later layout pass reuses it rather than creating a new one.
		if (this.textureCache != null) {
			this.textureCache.clear();
		}
	}
}
