/*
 * Builds a screenshot browser that lists the PNG files in the game directory's "screenshots"
 * folder, newest first, in a list widget on the left, and shows the selected file's details and
 * capture metadata in a scrollable panel on the right. init computes every layout rectangle and
 * creates the widgets, then reloadEntries reads the disk into allEntries. applySearchFilter then
 * narrows that list by the search query, hands it to the list widget and syncs the selection and
 * the action buttons. The action handlers report their outcome through statusMessage and
 * statusColor, which the background pass draws at the bottom of the right panel on each frame. One
 * texture cache is kept across re-inits, passed to the list widget and the viewer screen, and
 * cleared when this screen is removed.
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
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * The layout fields are recomputed on every init call, so a resize rebuilds all bounds and
 * widgets, while searchQuery and textureCache are kept across re-inits.
 */
public final class ScreenshotGalleryScreen extends Screen {
    /**
     * The zone is required because a pattern with year and hour fields cannot format a bare
     * Instant, and formatting would throw without it; times are shown in the machine's local zone.
     */
    private static final DateTimeFormatter DETAIL_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());
    /**
     * This gap is added to the font's line height both when drawing detail rows and when computing
     * the scroll extent, so the two stay consistent.
     */
    private static final int DETAIL_LINE_GAP = 2;
    private static final int HEADER_HEIGHT = 24;

    private final Screen parent;
    /**
     * Holds the unfiltered entries loaded from disk; reloadEntries clears and refills this list in
     * place, and the list widget only ever receives filtered copies.
     */
    private final List<ScreenshotEntryData> allEntries = new ArrayList<>();

    private ScreenshotListWidget listWidget;
    private ScreenshotTextureCache textureCache;
    /**
     * Mirrors the list widget's selection; a null value disables the file actions and makes the
     * detail panel show the no_selection line.
     */
    private ScreenshotEntryData selected;

    private EditBox searchBox;
    /**
     * Kept across init calls so that a rebuilt search box can be given back its previous text.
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
     * This is a pixel offset into the detail content, and it stays within 0..detailMaxScroll.
     */
    private int detailScroll;
    /**
     * This is recomputed on every frame by drawDetailsScrollable, so mouseScrolled clamps against
     * the value from the last drawn frame.
     */
    private int detailMaxScroll;

    private boolean compactLayout;

    private int statusLeft;
    private int statusTop;
    private int statusRight;
    private int statusBottom;

    private Component statusMessage = Component.empty();
    /**
     * The color is an opaque ARGB value; the handlers switch it between grey (neutral), amber
     * (unavailable or no results), green (success) and red (failure).
     */
    private int statusColor = 0xFF9CA7B8;

    /**
     * The parent is the screen that onClose returns to.
     */
    public ScreenshotGalleryScreen(Screen parent) {
        super(Component.translatable("screen.screenshotutility.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // init can run more than once, for example on resize, so the old widgets are dropped
        // before the new ones are added.
        clearWidgets();

        // The cache is created only on the first init, so textures loaded before a resize are
        // reused.
        if (this.textureCache == null) {
            this.textureCache = new ScreenshotTextureCache(this.minecraft);
        }

        int outerPadding = 12;
        int topOffset = 58;
        int bottomArea = 40;

        // Compact mode only changes the right panel's preferred width, while a width of 900 or
        // less asks the list widget for a single column.
        this.compactLayout = this.width < 1120 || this.height < 700;
        boolean forceSingleColumn = this.width <= 900;

        // For a 1280x720 screen the layout is not compact, so rightPanelWidth = max(280, 426) =
        // 426, the cap is max(180, 1280-36-220) = 1024, and listWidth becomes 1280-426-36 = 818.
        int rightPanelWidth = this.compactLayout ? Math.max(220, this.width / 4) : Math.max(280, this.width / 3);
        // The cap keeps at least 220 px for the list and the three paddings. At width 600 the
        // screen is compact, giving max(220, 150) = 220 under a cap of 344, so the list gets 344
        // px.
        int maxRightWidth = Math.max(180, this.width - outerPadding * 3 - 220);
        rightPanelWidth = Math.min(rightPanelWidth, maxRightWidth);

        int listWidth = this.width - rightPanelWidth - outerPadding * 3;
        // The list is never shorter than 120 px, even on screens too small to fit it.
        int listHeight = Math.max(120, this.height - topOffset - bottomArea);

        // With the 1280 example, the list spans x 12..830, the panel spans 842..1268 and 12 px
        // remain at the right edge.
        this.panelLeft = outerPadding * 2 + listWidth;
        this.panelTop = topOffset;
        this.panelRight = this.width - outerPadding;
        this.panelBottom = this.height - bottomArea;

        int panelBottomActions = this.panelBottom - 8;
        // Space is reserved for two 20 px rows of action buttons with a 4 px gap. When panelBottom
        // is 680, the rows sit at 628..648 and 652..672.
        int actionStartY = panelBottomActions - (20 * 2 + 4);

        int searchBoxY = 14; // Fixed at the top next to the title
        int searchBoxX = this.panelLeft + 8;
        // The box runs from the panel's inner edge to 12 px from the screen's right edge, and is
        // never narrower than 120 px.
        int searchBoxWidth = Math.max(120, this.width - 12 - searchBoxX);

        this.searchBox = this.addRenderableWidget(new EditBox(this.font, searchBoxX, searchBoxY, searchBoxWidth, 20,
                Component.translatable("screen.screenshotutility.search.placeholder")));
        this.searchBox.setMaxLength(120);
        this.searchBox.setHint(Component.translatable("screen.screenshotutility.search.placeholder"));
        // The value is restored before the responder is attached, so restoring it does not call
        // applySearchFilter while listWidget is still null or still the widget from the previous
        // init.
        this.searchBox.setValue(this.searchQuery);
        this.searchBox.setResponder(this::onSearchChanged);
        this.searchBox.setTooltip(Tooltip.create(Component.translatable("screen.screenshotutility.search.tooltip")));

        this.detailLeft = this.panelLeft + 8;
        // With panelTop 58 this places the box top at 86.
        this.detailTop = this.panelTop + HEADER_HEIGHT + 4; // Added margin below header
        this.detailRight = this.panelRight - 8;
        this.detailBottom = actionStartY - 12;
        // The detail box always keeps a height of at least 12 px, even when the action rows push
        // its bottom upward.
        if (this.detailBottom <= this.detailTop + 12) {
            this.detailBottom = this.detailTop + 12;
        }
        this.detailScroll = 0;
        this.detailMaxScroll = 0;

        this.statusLeft = this.panelLeft + 8;
        this.statusTop = actionStartY + (20 * 2) + 12;
        this.statusRight = this.panelRight - 8;
        this.statusBottom = this.panelBottom - 8;
        // This clamp keeps the status area's top at or above its bottom.
        if (this.statusTop > this.statusBottom) {
            this.statusTop = this.statusBottom;
        }

        // Selection changes flow back through onSelectionChanged, the second callback opens the
        // viewer for an entry, and the shared texture cache is reused by both screens.
        this.listWidget = new ScreenshotListWidget(
                this.minecraft,
                listWidth,
                listHeight,
                topOffset,
                this::onSelectionChanged,
                this::openViewer,
                this.textureCache,
                forceSingleColumn);
        // The constructor receives the top offset but no x position, so the list is placed at the
        // left padding afterwards.
        this.listWidget.setX(outerPadding);
        this.addRenderableWidget(this.listWidget);

        int settingsIconSize = 24;
        // The gear button sits in the bottom-right corner with a 12 px margin from both edges.
        int settingsIconX = this.width - 12 - settingsIconSize;
        int settingsIconY = this.height - 12 - settingsIconSize;
        this.settingsIconButton = this.addRenderableWidget(ModernActionButton.iconButton(
            settingsIconX,
            settingsIconY,
            settingsIconSize,
            Component.translatable("screen.screenshotutility.open_settings"),
            button -> ScreenshotUtilityClient.openSettings(this),
            ModernActionButton.IconType.GEAR));
        this.settingsIconButton.setTooltip(Tooltip.create(Component.translatable("screen.screenshotutility.open_settings")));

        int bottomButtonY = this.height - 28;
        // The three bottom buttons share the list width. With listWidth 818 each one is (818-8)/3
        // = 270 px wide, and the minimum is 80 px.
        int bottomButtonWidth = Math.max(80, (listWidth - 8) / 3);

        this.addRenderableWidget(new ModernActionButton(
                outerPadding,
                bottomButtonY,
                bottomButtonWidth,
                20,
                Component.translatable("screen.screenshotutility.action.refresh"),
                button -> this.reloadEntries()));

        this.addRenderableWidget(new ModernActionButton(
                outerPadding + bottomButtonWidth + 4,
                bottomButtonY,
                bottomButtonWidth,
                20,
                Component.translatable("screen.screenshotutility.action.open_folder"),
                button -> this.openScreenshotFolder()));

        // The third button's x is offset by two button widths plus two 4 px gaps.
        this.addRenderableWidget(new ModernActionButton(
            outerPadding + (bottomButtonWidth + 4) * 2,
            bottomButtonY,
            bottomButtonWidth,
            20,
            Component.translatable("gui.done"),
            button -> this.onClose()));

        int panelWidth = this.panelRight - this.panelLeft;
        // The panel is split into two columns, at panelLeft+8 and panelLeft+16+actionWidth. With a
        // 426 px panel, actionWidth is 200, so the columns span 850..1050 and 1058..1258.
        int actionWidth = Math.max(72, (panelWidth - 26) / 2);

        this.openFileButton = this.addRenderableWidget(new ModernActionButton(
                this.panelLeft + 8,
                actionStartY,
                actionWidth,
                20,
                Component.translatable("screen.screenshotutility.action.open_file"),
                button -> this.openSelectedFile()));

        this.copyPathButton = this.addRenderableWidget(new ModernActionButton(
                this.panelLeft + 16 + actionWidth,
                actionStartY,
                actionWidth,
                20,
                Component.translatable("screen.screenshotutility.action.copy_path"),
                button -> this.copySelectedPath()));

        this.copyTpButton = this.addRenderableWidget(new ModernActionButton(
                this.panelLeft + 8,
                actionStartY + 24,
                actionWidth,
                20,
                Component.translatable("screen.screenshotutility.action.copy_tp"),
                button -> this.copyTpCommand()));

        // Delete uses the danger variant of the button factory, unlike the other actions.
        this.deleteButton = this.addRenderableWidget(ModernActionButton.dangerButton(
                this.panelLeft + 16 + actionWidth,
                actionStartY + 24,
                actionWidth,
                20,
                Component.translatable("screen.screenshotutility.action.delete"),
                button -> this.deleteSelectedFile()));

        // Entries are loaded only after every action button field has been assigned, so
        // applySearchFilter can set their active state; the disk is re-read on every init,
        // including resizes.
        this.reloadEntries();
        this.updateActionButtons();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // The frames, the list backing and the whole right panel are drawn in the background pass,
        // so the widgets added in init are rendered on top of them.
        super.extractBackground(context, mouseX, mouseY, delta);

        int panelMargin = 8;
        int outerLeft = panelMargin;
        int outerTop = panelMargin;
        int outerRight = this.width - panelMargin;
        int outerBottom = this.height - panelMargin;

        context.fill(outerLeft, outerTop, outerRight, outerBottom, 0xE60D1016);
        // The colors are ARGB, so the leading byte sets each fill's translucency.
        context.outline(outerLeft, outerTop, outerRight - outerLeft, outerBottom - outerTop, 0x66323A49);

        int headerTop = 10;
        int headerBottom = 34;
        context.fill(10, headerTop, this.width - 10, headerBottom, 0xD4171B23);
        context.text(this.font, Component.translatable("screen.screenshotutility.header"), 18, 18, 0xFFE8EDF8, false);
        int tabY = 40;
        context.text(this.font, Component.translatable("screen.screenshotutility.tabs"), 18, tabY, 0xFF5BA7FF, false);

        this.drawListBackground(context);
        this.drawRightPanel(context);
    }

    /**
     * The backing spans from the left padding to 12 px before the panel, and nothing is drawn if
     * that rectangle has collapsed.
     */
    private void drawListBackground(GuiGraphicsExtractor context) {
        int left = 12;
        int top = this.panelTop;
        int right = this.panelLeft - 12;
        int bottom = this.panelBottom;
        if (right <= left || bottom <= top) {
            return;
        }

        context.fill(left, top, right, bottom, 0xE8101319);
        context.outline(left, top, right - left, bottom - top, 0x553E495A);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is only taken over when the cursor is over the detail box and its content
        // overflows. One wheel notch up (scrollY 1) gives a step of -20, which moves toward the
        // top, and returning true stops the event from reaching the other widgets.
        if (this.isInDetailArea(mouseX, mouseY) && this.detailMaxScroll > 0) {
            int step = (int) Math.round(-scrollY * 20.0);
            this.detailScroll = clamp(this.detailScroll + step, 0, this.detailMaxScroll);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void drawRightPanel(GuiGraphicsExtractor context) {
        context.fill(this.panelLeft, this.panelTop, this.panelRight, this.panelBottom, 0xDE1A1F28);
        context.outline(this.panelLeft, this.panelTop, this.panelRight - this.panelLeft, this.panelBottom - this.panelTop,
                0x66465063);

        context.text(this.font, Component.translatable("screen.screenshotutility.detail.section"), this.panelLeft + 8,
                this.panelTop + 10, 0xFFE8EDF8, false);

        context.fill(this.detailLeft, this.detailTop, this.detailRight, this.detailBottom, 0xAA10141A);
        context.outline(this.detailLeft, this.detailTop, this.detailRight - this.detailLeft,
                this.detailBottom - this.detailTop, 0x553E495A);

        this.drawDetailsScrollable(context);
        this.drawDetailScrollbar(context);

        if (this.statusMessage != null && !this.statusMessage.getString().isBlank()) {
            // The status line is bottom-aligned but never starts above statusTop. With panelBottom
            // 680 and a line height of 9, it is drawn at y 667.
            int statusTextY = Math.max(this.statusTop, this.panelBottom - 8 - this.font.lineHeight + 4);
            context.text(this.font,
                    Component.literal(this.trimToWidth(this.statusMessage.getString(), this.statusRight - this.statusLeft - 10)),
                    this.statusLeft + 5,
                    statusTextY,
                    this.statusColor,
                    false);
        }
    }

    /**
     * The lines are rebuilt on every frame, and detailMaxScroll is recomputed from them. Fifteen
     * 11 px lines give 165 px of content, so a 100 px viewport yields a maximum scroll of 65.
     */
    private void drawDetailsScrollable(GuiGraphicsExtractor context) {
        List<String> lines = this.buildDetailLines();
        int lineHeight = this.font.lineHeight + DETAIL_LINE_GAP;
        int viewport = Math.max(0, this.detailBottom - this.detailTop - 8);
        int contentHeight = lines.size() * lineHeight;
        this.detailMaxScroll = Math.max(0, contentHeight - viewport);
        // Re-clamping here stops a stale offset from pointing past the end after the content
        // shrinks, for example after a selection change or a resize.
        this.detailScroll = clamp(this.detailScroll, 0, this.detailMaxScroll);

        int x = this.detailLeft + 6;
        int y = this.detailTop + 4 - this.detailScroll;
        // The 18 px deduction leaves room for the scrollbar track, which sits 7 px inside the
        // right edge.
        int maxWidth = Math.max(40, this.detailRight - this.detailLeft - 18);

        // The scissor is inset by 1 px so the box outline is not overdrawn, and it clips lines
        // that are only partly visible.
        context.enableScissor(this.detailLeft + 1, this.detailTop + 1, this.detailRight - 1, this.detailBottom - 1);
        for (String line : lines) {
            // Lines lying wholly outside the box are skipped, but y still advances for them so the
            // rows below keep their positions.
            if (y + lineHeight >= this.detailTop + 2 && y <= this.detailBottom - 2) {
                context.text(this.font, Component.literal(trimToWidth(line, maxWidth)), x, y, 0xFFE4EAF8, false);
            }
            y += lineHeight;
        }
        context.disableScissor();
    }

    private void drawDetailScrollbar(GuiGraphicsExtractor context) {
        // The early return also guarantees that detailMaxScroll is positive in the division
        // further down.
        if (this.detailMaxScroll <= 0) {
            return;
        }

        int viewportHeight = Math.max(1, this.detailBottom - this.detailTop - 8);
        // The content height is rebuilt as viewport plus maximum scroll. With a viewport of 100
        // and a maximum scroll of 65, content is 165 and the track is 102 px, so the thumb is
        // round(100/165*102) = 62 px tall.
        int contentHeight = viewportHeight + this.detailMaxScroll;

        int trackX = this.detailRight - 7;
        int trackTop = this.detailTop + 3;
        int trackBottom = this.detailBottom - 3;
        int trackHeight = Math.max(1, trackBottom - trackTop);

        // The thumb never gets shorter than 18 px, so it stays grabbable and visible.
        int thumbHeight = Math.max(18, Math.round((float) viewportHeight / contentHeight * trackHeight));
        int maxThumbOffset = Math.max(1, trackHeight - thumbHeight);
        // Continuing that example, maxThumbOffset is 40, so a scroll of 65 moves the thumb down by
        // 40 px to the bottom of the track.
        int thumbOffset = Math.round((float) this.detailScroll / this.detailMaxScroll * maxThumbOffset);
        int thumbTop = trackTop + thumbOffset;

        context.fill(trackX, trackTop, trackX + 3, trackBottom, 0x55303947);
        context.fill(trackX, thumbTop, trackX + 3, thumbTop + thumbHeight, 0xFF6C9ED8);
    }

    private List<String> buildDetailLines() {
        List<String> lines = new ArrayList<>();

        // With no selection the panel shows a single line, and without metadata it shows only the
        // three file lines and a no_metadata note.
        if (this.selected == null) {
            lines.add(Component.translatable("screen.screenshotutility.detail.no_selection").getString());
            return lines;
        }

        lines.add(formatDetail("screen.screenshotutility.detail.file", this.selected.fileName()));
        lines.add(formatDetail("screen.screenshotutility.detail.saved_at",
            DETAIL_TIME_FORMAT.format(this.selected.lastModifiedUtc())));
        lines.add(formatDetail("screen.screenshotutility.detail.size",
            formatFileSize(this.selected.fileSizeBytes())));

        ScreenshotCaptureMetadata metadata = this.selected.metadata();
        if (metadata == null) {
            lines.add(Component.translatable("screen.screenshotutility.detail.no_metadata").getString());
            return lines;
        }

        lines.add(formatDetail("screen.screenshotutility.detail.dimension", metadata.dimension()));
        lines.add(formatDetail("screen.screenshotutility.detail.position", formatPosition(metadata)));
        lines.add(formatDetail("screen.screenshotutility.detail.rotation", formatRotation(metadata)));
        lines.add(formatDetail("screen.screenshotutility.detail.session", metadata.session()));
        lines.add(formatDetail("screen.screenshotutility.detail.graphics", metadata.graphicsPreset()));
        lines.add(formatDetail("screen.screenshotutility.detail.render_distance", Integer.toString(metadata.renderDistance())));
        lines.add(formatDetail("screen.screenshotutility.detail.sim_distance", Integer.toString(metadata.simulationDistance())));
        lines.add(formatDetail("screen.screenshotutility.detail.fov", Integer.toString(metadata.fov())));
        lines.add(formatDetail("screen.screenshotutility.detail.gui_scale", Integer.toString(metadata.guiScale())));
        // The boolean flags are shown as literal ON/OFF text and are not translated.
        lines.add(formatDetail("screen.screenshotutility.detail.vsync", metadata.vsync() ? "ON" : "OFF"));
        lines.add(formatDetail("screen.screenshotutility.detail.fullscreen", metadata.fullscreen() ? "ON" : "OFF"));
        lines.add(formatDetail("screen.screenshotutility.detail.framerate", Integer.toString(metadata.framerateLimit())));
        return lines;
    }

    /**
     * A null or blank value is shown as "-" after the translated label.
     */
    private String formatDetail(String translationKey, String value) {
        String label = Component.translatable(translationKey).getString();
        if (value == null || value.isBlank()) {
            return label + ": -";
        }
        return label + ": " + value;
    }

    private void onSelectionChanged(ScreenshotEntryData selection) {
        this.selected = selection;
        // Each new selection starts its details at the top.
        this.detailScroll = 0;
        this.updateActionButtons();
    }

    private void onSearchChanged(String value) {
        // A null value is normalised to an empty string, so applySearchFilter can call isBlank on
        // the query without a check.
        this.searchQuery = value == null ? "" : value;
        this.applySearchFilter();
    }

    /**
     * When nothing matches, the status distinguishes an empty folder (grey) from a search with no
     * results (amber). Otherwise the selection is read back from the list widget after replaceData
     * and is not kept from before. The status is cleared only when the query is blank.
     */
    private void applySearchFilter() {
        List<ScreenshotEntryData> filtered = filterEntries(this.allEntries, this.searchQuery);
        this.listWidget.replaceData(filtered);

        if (filtered.isEmpty()) {
            this.selected = null;
            if (this.allEntries.isEmpty()) {
                this.statusMessage = Component.translatable("screen.screenshotutility.empty");
                this.statusColor = 0xFF9CA7B8;
            } else {
                this.statusMessage = Component.translatable("screen.screenshotutility.search.no_results");
                this.statusColor = 0xFFE8B27A;
            }
        } else {
            this.selected = this.listWidget.selectedData();
            if (this.searchQuery.isBlank()) {
                this.statusMessage = Component.empty();
            }
        }

        this.detailScroll = 0;
        this.updateActionButtons();
    }

    /**
     * A blank query returns an immutable copy of every entry. Otherwise a case-insensitive
     * substring match is done on the file name or on the metadata dimension, so "abc" matches
     * "My_ABC_shot.png". Only the query is trimmed, and it is trimmed after the blank check.
     */
    private List<ScreenshotEntryData> filterEntries(List<ScreenshotEntryData> source, String query) {
        if (query == null || query.isBlank()) {
            return List.copyOf(source);
        }

        String normalizedQuery = query.toLowerCase(Locale.ROOT).trim();
        List<ScreenshotEntryData> filtered = new ArrayList<>();
        for (ScreenshotEntryData entry : source) {
            String fileName = entry.fileName() == null ? "" : entry.fileName().toLowerCase(Locale.ROOT);
            String dimension = entry.metadata() == null ? "" : safe(entry.metadata().dimension()).toLowerCase(Locale.ROOT);

            if (fileName.contains(normalizedQuery) || dimension.contains(normalizedQuery)) {
                filtered.add(entry);
            }
        }

        return filtered;
    }

    /**
     * The viewer receives this screen as its parent, along with the shared texture cache.
     */
    private void openViewer(ScreenshotEntryData entry) {
        if (entry == null || this.minecraft == null) {
            return;
        }
        this.minecraft.setScreen(new ScreenshotViewerScreen(this, entry, this.textureCache));
    }

    /**
     * The null checks let this run before the buttons exist. The teleport copy additionally needs
     * metadata with coordinates, and && stops the chain before selected is dereferenced when it is
     * null.
     */
    private void updateActionButtons() {
        boolean hasSelected = this.selected != null;
        if (this.openFileButton != null) {
            this.openFileButton.active = hasSelected;
        }
        if (this.copyPathButton != null) {
            this.copyPathButton.active = hasSelected;
        }
        if (this.copyTpButton != null) {
            this.copyTpButton.active = hasSelected && this.selected.hasMetadata() && this.selected.metadata().hasCoordinates();
        }
        if (this.deleteButton != null) {
            this.deleteButton.active = hasSelected;
        }
    }

    private void reloadEntries() {
        List<ScreenshotEntryData> loaded = this.loadScreenshotEntries();
        this.allEntries.clear();
        this.allEntries.addAll(loaded);
        this.applySearchFilter();
    }

    /**
     * A missing folder yields an empty list. Only regular files ending in ".png" in any letter
     * case are kept, and they are sorted newest first by modification time. A file whose time
     * cannot be read sorts as the epoch, so it comes last.
     */
    private List<ScreenshotEntryData> loadScreenshotEntries() {
        List<ScreenshotEntryData> loaded = new ArrayList<>();
        Path dir = this.getScreenshotDirectory();
        if (!Files.exists(dir)) {
            return loaded;
        }

        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName() != null)
                    .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                    .sorted(Comparator.comparing(this::lastModifiedSafe).reversed())
                    .forEach(path -> {
                        // Any failure while reading one file, including reading its metadata,
                        // skips only that file.
                        try {
                            long size = Files.size(path);
                            Instant lastModified = this.lastModifiedSafe(path).toInstant();
                            // When the PNG has no metadata chunk the entry is still listed, with
                            // null metadata.
                            ScreenshotCaptureMetadata metadata = ScreenshotMetadataPngChunkIO.readMetadata(path).orElse(null);
                            loaded.add(new ScreenshotEntryData(path, path.getFileName().toString(), size, lastModified, metadata));
                        } catch (Exception ignored) {
                        }
                    });
        } catch (IOException ignored) {
        }

        return loaded;
    }

    /**
     * Falling back to the epoch keeps the sort comparator from failing on a file whose time cannot
     * be read.
     */
    private FileTime lastModifiedSafe(Path path) {
        try {
            return Files.getLastModifiedTime(path);
        } catch (IOException ignored) {
            return FileTime.from(Instant.EPOCH);
        }
    }

    private Path getScreenshotDirectory() {
        return this.minecraft.gameDirectory.toPath().resolve("screenshots");
    }

    private void openScreenshotFolder() {
        Path dir = this.getScreenshotDirectory();
        try {
            // The folder is created first, so opening still works before any screenshot has been
            // taken.
            Files.createDirectories(dir);
            if (!this.openSystemPath(dir)) {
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
            if (!this.openSystemPath(this.selected.path())) {
                this.fail(new IOException("Unable to open file"));
            }
        } catch (Exception exception) {
            this.fail(exception);
        }
    }

    /**
     * The game's platform opener is tried first, and the desktop API is used only if that call
     * throws. A result of true means a call returned without throwing, not that a window appeared.
     */
    private boolean openSystemPath(Path path) {
        if (path == null) {
            return false;
        }

        try {
            Util.getPlatform().openUri(path.toUri());
            return true;
        } catch (Exception ignored) {
            try {
                if (!Desktop.isDesktopSupported()) {
                    return false;
                }
                Desktop.getDesktop().open(path.toFile());
                return true;
            } catch (Exception ignoredDesktop) {
                return false;
            }
        }
    }

    private void copySelectedPath() {
        if (this.selected == null) {
            return;
        }

        // The absolute path is copied, so the text stays usable outside the game's working
        // directory.
        this.minecraft.keyboardHandler.setClipboard(this.selected.path().toAbsolutePath().toString());
        this.statusMessage = Component.translatable("screen.screenshotutility.clipboard.copied_path");
        this.statusColor = 0xFF86E19A;
    }

    /**
     * This re-checks the conditions even though the button is disabled without coordinates, and it
     * reports an unavailable command in amber when there is no metadata or the generated command
     * is blank.
     */
    private void copyTpCommand() {
        if (this.selected == null || !this.selected.hasMetadata()) {
            this.statusMessage = Component.translatable("screen.screenshotutility.copy_tp_unavailable");
            this.statusColor = 0xFFE8B27A;
            return;
        }

        String command = this.selected.metadata().toTpCommand();
        if (command.isBlank()) {
            this.statusMessage = Component.translatable("screen.screenshotutility.copy_tp_unavailable");
            this.statusColor = 0xFFE8B27A;
            return;
        }

        this.minecraft.keyboardHandler.setClipboard(command);
        this.statusMessage = Component.translatable("screen.screenshotutility.clipboard.copied_tp");
        this.statusColor = 0xFF86E19A;
    }

    private void deleteSelectedFile() {
        if (this.selected == null) {
            return;
        }

        // The name is captured before reloading, because reloadEntries replaces the selection.
        String fileName = this.selected.fileName();
        try {
            Files.deleteIfExists(this.selected.path());
            this.reloadEntries();
            // The message is set after the reload, because applySearchFilter may set its own
            // status, for example "empty" after the last file is deleted, and that would otherwise
            // replace this one.
            this.statusMessage = Component.translatable("screen.screenshotutility.deleted", fileName);
            this.statusColor = 0xFF86E19A;
        } catch (Exception exception) {
            this.fail(exception);
        }
    }

    /**
     * An exception with no message is reported by its simple class name, so the failure text never
     * has an empty detail.
     */
    private void fail(Exception exception) {
        String detail = exception.getMessage();
        if (detail == null || detail.isBlank()) {
            detail = exception.getClass().getSimpleName();
        }

        this.statusMessage = Component.translatable("screen.screenshotutility.operation_failed", detail);
        this.statusColor = 0xFFFF8A8A;
    }

    /**
     * Characters are dropped from the end until the prefix plus "..." fits. If nothing fits, only
     * "..." is returned, so the result can still be wider than maxWidth when that is smaller than
     * the ellipsis.
     */
    private String trimToWidth(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = this.font.width(ellipsis);
        int size = text.length();
        while (size > 0 && this.font.width(text.substring(0, size)) + ellipsisWidth > maxWidth) {
            size--;
        }

        return text.substring(0, Math.max(0, size)) + ellipsis;
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * The bounds are inclusive on all four edges, matching the detail box rectangle.
     */
    private boolean isInDetailArea(double mouseX, double mouseY) {
        return mouseX >= this.detailLeft && mouseX <= this.detailRight && mouseY >= this.detailTop
                && mouseY <= this.detailBottom;
    }

    /**
     * The minimum is checked first, so a max below min returns min for low values and max
     * otherwise.
     */
    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }

    /**
     * Binary units are used: 1023 gives "1023 B", 1536 gives "1.5 KB" and 3145728 gives "3.00 MB".
     * Locale.ROOT keeps the dot as the decimal separator.
     */
    private static String formatFileSize(long sizeBytes) {
        if (sizeBytes < 1024L) {
            return sizeBytes + " B";
        }
        if (sizeBytes < 1024L * 1024L) {
            return String.format(Locale.ROOT, "%.1f KB", sizeBytes / 1024.0);
        }
        return String.format(Locale.ROOT, "%.2f MB", sizeBytes / (1024.0 * 1024.0));
    }

    /**
     * Both position and rotation depend on hasCoordinates, so either both show "-" or both show
     * numbers.
     */
    private static String formatPosition(ScreenshotCaptureMetadata metadata) {
        if (!metadata.hasCoordinates()) {
            return "-";
        }

        return String.format(Locale.ROOT, "%.3f, %.3f, %.3f",
            metadata.x(), metadata.y(), metadata.z());
    }

    private static String formatRotation(ScreenshotCaptureMetadata metadata) {
        if (!metadata.hasCoordinates()) {
            return "-";
        }

        return String.format(Locale.ROOT, "yaw %.2f / pitch %.2f",
            metadata.yaw(), metadata.pitch());
    }

    @Override
    public void removed() {
        super.removed();
        // The texture cache is emptied whenever this screen is removed.
        if (this.textureCache != null) {
            this.textureCache.clear();
        }
    }

    @Override
    public void onClose() {
        // Without a client there is nothing to switch, so closing does nothing; otherwise the
        // parent screen is shown again.
        if (this.minecraft == null) {
            return;
        }
        this.minecraft.setScreen(this.parent);
    }
}
