/*
 * Shows screenshots as a scrolling grid of cards, packing the flat list into rows so that each
 * list entry draws one to four cards side by side. replaceData rebuilds the rows and selects the
 * first screenshot. A left click is mapped from the mouse position to a card in its row, which
 * updates the selection and calls the selection callback. A second click on the same card within
 * 250 ms calls the open callback. Column count follows the widget width unless single-column mode
 * is forced.
 */
package JP.BrileTec.screenshotutility.gui;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.network.chat.Component;

public final class ScreenshotListWidget extends ObjectSelectionList<ScreenshotListWidget.ScreenshotRowEntry> {
    private static final DateTimeFormatter LIST_TIME_FORMAT = DateTimeFormatter.ofPattern("MM/dd HH:mm")
            .withZone(ZoneId.systemDefault());
    /**
     * The base list receives CARD_HEIGHT + CARD_GAP (146) as its row height, so each card is drawn
     * 2 px below its row top and leaves a gap underneath.
     */
    private static final int CARD_HEIGHT = 138;
    private static final int CARD_GAP = 8;
    private static final int CARD_TEXT_PADDING = 6;
    private static final long DOUBLE_CLICK_MILLIS = 250L;

    private final Consumer<ScreenshotEntryData> onSelectionChanged;
    private final Consumer<ScreenshotEntryData> onOpenRequested;
    private final ScreenshotTextureCache textureCache;
    private final List<ScreenshotEntryData> flatEntries = new ArrayList<>();

    /**
     * Tracks the selected screenshot apart from the base-class selected row, because one row holds
     * several cards; render compares each card against it to highlight.
     */
    private ScreenshotEntryData selectedData;
    /**
     * Together with lastClickTimestamp, holds the previous click so the next one can be judged a
     * double click.
     */
    private ScreenshotEntryData lastClickedData;
    private long lastClickTimestamp;
    private boolean forceSingleColumn;

    public ScreenshotListWidget(Minecraft client, int width, int height, int top,
                                Consumer<ScreenshotEntryData> onSelectionChanged,
                                Consumer<ScreenshotEntryData> onOpenRequested,
                                ScreenshotTextureCache textureCache,
                                boolean forceSingleColumn) {
        super(client, width, height, top, CARD_HEIGHT + CARD_GAP);
        this.onSelectionChanged = onSelectionChanged;
        this.onOpenRequested = onOpenRequested;
        this.textureCache = textureCache;
        this.forceSingleColumn = forceSingleColumn;
    }

    /**
     * Rows are made by slicing the list in column-sized steps; for example, 7 entries with 3
     * columns give rows of 3, 3 and 1. The double-click state is reset so a click from before the
     * rebuild cannot pair with one after it.
     */
    public void replaceData(List<ScreenshotEntryData> entries) {
        this.clearEntries();
        this.flatEntries.clear();
        this.flatEntries.addAll(entries);
        this.lastClickedData = null;
        this.lastClickTimestamp = 0L;

        // The grouping is fixed here, so a later setForceSingleColumn only regroups rows on the
        // next replaceData call.
        int columns = this.columns();
        for (int i = 0; i < entries.size(); i += columns) {
            int endExclusive = Math.min(entries.size(), i + columns);
            this.addEntry(new ScreenshotRowEntry(entries.subList(i, endExclusive)));
        }

        // An empty list sends null to the selection callback. Otherwise the first entry is
        // selected with a null row, which leaves the base-class row selection as it is.
        if (entries.isEmpty()) {
            this.selectedData = null;
            this.onSelectionChanged.accept(null);
            this.setSelected(null);
        } else {
            this.selectData(entries.getFirst(), null);
        }
    }

    public ScreenshotEntryData selectedData() {
        return this.selectedData;
    }

    /**
     * Without forcing, the result is clamped to 2 to 4. At width 700: 686 / 300 = 2. At width
     * 1300: 1286 / 300 = 4. At width 100, available is raised to 220 and 220 / 300 = 0, which
     * clamps up to 2.
     */
    private int columns() {
        if (this.forceSingleColumn) {
            return 1;
        }

        int available = Math.max(220, this.getWidth() - 14);
        int idealCardWidth = 300;
        int count = Math.max(2, available / idealCardWidth);
        return Math.min(4, count);
    }

    /**
     * Splits the width left after the gaps between columns; at width 700 with 2 columns, 700 - 14
     * - 8 = 678 gives cards 339 px wide, never under 120.
     */
    private int cardWidth() {
        int columns = this.columns();
        int available = Math.max(120, this.getWidth() - 14 - (columns - 1) * CARD_GAP);
        return Math.max(120, available / columns);
    }

    @Override
    public int getRowWidth() {
        return this.getWidth() - 8;
    }

    @Override
    protected int getScrollbarPosition() {
        return this.getX() + this.getWidth() - 5;
    }

    private void selectData(ScreenshotEntryData data, ScreenshotRowEntry row) {
        this.selectedData = data;
        this.onSelectionChanged.accept(data);
        if (row != null) {
            super.setSelected(row);
        }
    }

    /**
     * Selection happens before the double-click test, so the first click of a pair also selects.
     * Resetting the timestamp after an open makes a quick third click start a new pair instead of
     * opening again.
     */
    private void handlePrimaryClick(ScreenshotEntryData data, ScreenshotRowEntry row) {
        this.selectData(data, row);
        long now = System.currentTimeMillis();
        boolean isDoubleClick = data.equals(this.lastClickedData) && now - this.lastClickTimestamp <= DOUBLE_CLICK_MILLIS;
        this.lastClickedData = data;
        this.lastClickTimestamp = now;

        if (isDoubleClick) {
            this.onOpenRequested.accept(data);
            this.lastClickTimestamp = 0L;
        }
    }

    /**
     * render and the click test call columns() each time, so they use the new setting at once,
     * while the row grouping keeps the old one until replaceData runs again.
     */
    public void setForceSingleColumn(boolean forceSingleColumn) {
        this.forceSingleColumn = forceSingleColumn;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks inside the widget try the card hit test; clicks on gaps, other buttons
        // and outside clicks fall through to the base handling.
        if (this.isMouseOver(mouseX, mouseY) && button == 0) {
            ScreenshotRowEntry row = this.getEntryAtPosition(mouseX, mouseY);
            if (row == null) {
                return super.mouseClicked(mouseX, mouseY, button);
            }
            if (row.handleCardClick((int) Math.floor(mouseX), (int) Math.floor(mouseY))) {
                return true;
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    public final class ScreenshotRowEntry extends ObjectSelectionList.Entry<ScreenshotRowEntry> {
        private final List<ScreenshotEntryData> rowData;

        private ScreenshotRowEntry(List<ScreenshotEntryData> rowData) {
            // Copies the slice, so later changes to the caller's list do not reach this row.
            this.rowData = List.copyOf(rowData);
        }

        @Override
        public Component getNarration() {
            // Rows built by replaceData always hold at least one entry, so this fallback does not
            // apply to them; otherwise narration uses the first card's file name.
            if (this.rowData.isEmpty()) {
                return Component.literal("Screenshot Row");
            }
            return Component.literal(this.rowData.getFirst().fileName());
        }

        @Override
        public void render(GuiGraphics context, int index, int rowTop, int rowLeft, int rowWidth, int rowHeight,
                           int mouseX, int mouseY, boolean hovered, float delta) {
            int columns = ScreenshotListWidget.this.columns();
            int cardWidth = ScreenshotListWidget.this.cardWidth();

            for (int i = 0; i < this.rowData.size(); i++) {
                ScreenshotEntryData data = this.rowData.get(i);
                int cardX = rowLeft + i * (cardWidth + CARD_GAP);
                int cardY = rowTop + 2;
                // Bounds are inclusive on both edges, the same as the click test in
                // handleCardClick.
                boolean cardHovered = mouseX >= cardX && mouseX <= cardX + cardWidth
                        && mouseY >= cardY && mouseY <= cardY + CARD_HEIGHT;
                boolean selected = data.equals(ScreenshotListWidget.this.selectedData);

                // Selected styling wins over hover styling.
                int bgColor = selected ? 0xCC232C3A : (cardHovered ? 0xCC1D222C : 0xC8181B22);
                int borderColor = selected ? 0xFF3AA0FF : (cardHovered ? 0xFF5C6576 : 0xFF2A303A);

                context.fill(cardX, cardY, cardX + cardWidth, cardY + CARD_HEIGHT, bgColor);
                ScreenshotGuiCompat.renderOutline(context, cardX, cardY, cardWidth, CARD_HEIGHT, borderColor);

                int imageX = cardX + 4;
                int imageY = cardY + 4;
                int imageWidth = cardWidth - 8;
                // The image area leaves 34 px below it for the two text lines at 24 and 13 px
                // above the card bottom.
                int imageHeight = CARD_HEIGHT - 34;

                context.fill(imageX, imageY, imageX + imageWidth, imageY + imageHeight, 0xFF101317);
                boolean drawn = ScreenshotListWidget.this.textureCache.drawThumbnail(context, data.path(),
                        imageX, imageY, imageWidth, imageHeight);
                // When the cache reports no thumbnail, the dark image area stays filled and a
                // vertically centred label is drawn.
                if (!drawn) {
                    context.drawCenteredString(ScreenshotListWidget.this.minecraft.font, Component.literal("NO PREVIEW"),
                            imageX + imageWidth / 2, imageY + imageHeight / 2 - ScreenshotListWidget.this.minecraft.font.lineHeight / 2,
                            0xFF828B99);
                }

                String title = trimToWidth(data.fileName(), imageWidth);
                // The timestamp is shown in the system default time zone, set on the formatter.
                String subtitle = LIST_TIME_FORMAT.format(data.lastModifiedUtc());
                context.drawString(ScreenshotListWidget.this.minecraft.font, title,
                        cardX + CARD_TEXT_PADDING, cardY + CARD_HEIGHT - 24, 0xFFEAEAF0, false);
                context.drawString(ScreenshotListWidget.this.minecraft.font, subtitle,
                        cardX + CARD_TEXT_PADDING, cardY + CARD_HEIGHT - 13, 0xFF9DA7B8, false);
            }

            // Pads a short last row with faint empty cards so the grid stays aligned.
            for (int i = this.rowData.size(); i < columns; i++) {
                int cardX = rowLeft + i * (cardWidth + CARD_GAP);
                int cardY = rowTop + 2;
                context.fill(cardX, cardY, cardX + cardWidth, cardY + CARD_HEIGHT, 0x3813161C);
                ScreenshotGuiCompat.renderOutline(context, cardX, cardY, cardWidth, CARD_HEIGHT, 0x222A303A);
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (button != 0) {
                return false;
            }

            return this.handleCardClick((int) Math.floor(mouseX), (int) Math.floor(mouseY));
        }

        private boolean handleCardClick(int mouseX, int mouseY) {
            int cardWidth = ScreenshotListWidget.this.cardWidth();
            // Finds this row's index in the list to get its current on-screen top, which moves
            // with scrolling.
            int rowIndex = ScreenshotListWidget.this.children().indexOf(this);
            int rowLeft = ScreenshotListWidget.this.getRowLeft();
            int rowTop = ScreenshotListWidget.this.getRowTop(rowIndex);
            int relativeX = mouseX - rowLeft;
            int relativeY = mouseY - (rowTop + 2);

            // Clicks above the card band or in the gap below it are not card clicks.
            if (relativeY < 0 || relativeY > CARD_HEIGHT) {
                return false;
            }

            for (int i = 0; i < this.rowData.size(); i++) {
                int left = i * (cardWidth + CARD_GAP);
                int right = left + cardWidth;
                // A click landing in the gap between two cards matches none of them and returns
                // false.
                if (relativeX >= left && relativeX <= right) {
                    ScreenshotListWidget.this.handlePrimaryClick(this.rowData.get(i), this);
                    return true;
                }
            }

            return false;
        }

        /**
         * Drops characters from the end until the remaining text plus "..." fits. If even "..."
         * alone is too wide, end reaches 0 and only "..." is returned.
         */
        private String trimToWidth(String value, int maxWidth) {
            if (ScreenshotListWidget.this.minecraft.font.width(value) <= maxWidth) {
                return value;
            }

            String ellipsis = "...";
            int ellipsisWidth = ScreenshotListWidget.this.minecraft.font.width(ellipsis);
            int end = value.length();
            while (end > 0 && ScreenshotListWidget.this.minecraft.font.width(value.substring(0, end)) + ellipsisWidth > maxWidth) {
                end--;
            }
            return value.substring(0, Math.max(0, end)) + ellipsis;
        }
    }
}
