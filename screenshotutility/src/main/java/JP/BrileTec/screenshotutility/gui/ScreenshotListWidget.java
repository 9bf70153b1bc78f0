/*
 * Shows screenshots as a scrolling grid of cards. replaceData splits the flat list into rows of
 * columns() entries, and each row is one ScreenshotRowEntry of the selection list. A row paints
 * its cards and pads unused columns with faint placeholders. Each card has a thumbnail from the
 * shared ScreenshotTextureCache or "NO PREVIEW", a trimmed file name and a local timestamp. A left
 * click is resolved to a card by its x position and selects that entry. A second click on the same
 * entry within 250 ms asks for it to be opened. Row grouping is fixed when replaceData runs, while
 * card width and placeholders follow the current columns() every frame, so call replaceData after
 * setForceSingleColumn.
 */
package JP.BrileTec.screenshotutility.gui;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Screenshot grid list.
 */
public final class ScreenshotListWidget extends ObjectSelectionList<ScreenshotListWidget.ScreenshotRowEntry> {
    /**
     * The formatter carries the system zone, so the UTC modification time is shown in local time,
     * for example as 03/14 18:05.
     */
    private static final DateTimeFormatter LIST_TIME_FORMAT = DateTimeFormatter.ofPattern("MM/dd HH:mm").withZone(ZoneId.systemDefault());
    /**
     * The row height handed to the list is CARD_HEIGHT plus CARD_GAP, which leaves a gap under
     * each card.
     */
    private static final int CARD_HEIGHT = 138;
    private static final int CARD_GAP = 8;
    private static final int CARD_TEXT_PADDING = 6;
    /**
     * A second click on the same entry counts as a double click only when it is no more than this
     * many milliseconds after the first.
     */
    private static final long DOUBLE_CLICK_MILLIS = 250L;

    private final Consumer<ScreenshotEntryData> onSelectionChanged;
    private final Consumer<ScreenshotEntryData> onOpenRequested;
    private final ScreenshotTextureCache textureCache;
    private final List<ScreenshotEntryData> flatEntries = new ArrayList<>();

    /**
     * Tracked here rather than through the list's selection, because one row holds several
     * entries. It is null after an empty replaceData.
     */
    private ScreenshotEntryData selectedData;
    /**
     * Together with lastClickTimestamp, this pairs clicks for double-click detection.
     */
    private ScreenshotEntryData lastClickedData;
    private long lastClickTimestamp;
    private boolean forceSingleColumn;

    public ScreenshotListWidget(Minecraft client,
                                int width,
                                int height,
                                int top,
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
     * The double-click state is reset so a click before a reload cannot pair with one after it.
     * For example, 7 entries in 3 columns become rows of 3, 3 and 1. The first entry is then
     * selected and reported, without setting the list's selected row.
     */
    public void replaceData(List<ScreenshotEntryData> entries) {
        this.clearEntries();
        this.flatEntries.clear();
        this.flatEntries.addAll(entries);
        this.lastClickedData = null;
        this.lastClickTimestamp = 0L;

        int columns = this.columns();
        for (int i = 0; i < entries.size(); i += columns) {
            int endExclusive = Math.min(entries.size(), i + columns);
            this.addEntry(new ScreenshotRowEntry(entries.subList(i, endExclusive)));
        }

        // With no entries, listeners are told there is no selection by passing null.
        if (entries.isEmpty()) {
            this.selectedData = null;
            this.onSelectionChanged.accept(null);
            this.setSelected(null);
        } else {
            this.selectData(entries.getFirst(), null);
        }
    }

    public ScreenshotEntryData selectedData() {
        return selectedData;
    }

    /**
     * Two to four columns, roughly 300 pixels each. For example, width 914 gives 900/300 = 3;
     * width 500 gives 1, raised to 2; width 1300 gives 4. The 220 floor only keeps the result at 2
     * on very narrow lists.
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
     * Splits the width left after the 14-pixel margin and the gaps. For example, width 914 with 3
     * columns gives (900 - 16) / 3 = 294. It never goes below 120, even when the cards would then
     * overflow.
     */
    private int cardWidth() {
        int columns = this.columns();
        int available = Math.max(120, this.getWidth() - 14 - ((columns - 1) * CARD_GAP));
        return Math.max(120, available / columns);
    }

    @Override
    public int getRowWidth() {
        return this.getWidth() - 8;
    }

    @Override
    protected int scrollBarX() {
        return this.getX() + this.getWidth() - 5;
    }

    /**
     * Passing a null row updates the selection and listeners without changing the list's selected
     * row.
     */
    private void selectData(ScreenshotEntryData data, ScreenshotRowEntry row) {
        this.selectedData = data;
        this.onSelectionChanged.accept(data);
        if (row != null) {
            super.setSelected(row);
        }
    }

    /**
     * Selection happens first, so the first click of a double click already selects. For example,
     * clicks at 1000 ms and 1200 ms on the same entry are 200 apart, within 250, so it opens. The
     * timestamp is reset afterwards so a third quick click starts a new pair instead of opening
     * again.
     */
    private void handlePrimaryClick(ScreenshotEntryData data, ScreenshotRowEntry row) {
        this.selectData(data, row);

        long now = System.currentTimeMillis();
        boolean isDoubleClick = data.equals(this.lastClickedData) && (now - this.lastClickTimestamp) <= DOUBLE_CLICK_MILLIS;
        this.lastClickedData = data;
        this.lastClickTimestamp = now;

        if (isDoubleClick) {
            this.onOpenRequested.accept(data);
            this.lastClickTimestamp = 0L;
        }
    }

    public void setForceSingleColumn(boolean forceSingleColumn) {
        this.forceSingleColumn = forceSingleColumn;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean insideBounds) {
        // Only left clicks inside the list are routed to the cards
        if (!insideBounds || event.button() != 0) {
            return super.mouseClicked(event, insideBounds);
        }

        // Finds the row from the y position; handleCardClick then finds the card within it from x.
        ScreenshotRowEntry row = this.getEntryAtPosition(event.x(), event.y());
        if (row == null) {
            return super.mouseClicked(event, insideBounds);
        }

        // False means the click landed in a gap between or below cards, so the list's default
        // handling runs instead.
        if (row.handleCardClick((int) Math.floor(event.x()), (int) Math.floor(event.y()))) {
            return true;
        }

        return super.mouseClicked(event, insideBounds);
    }

    /**
     * One visual row of up to columns() entries, drawn as side-by-side cards.
     */
    public final class ScreenshotRowEntry extends ObjectSelectionList.Entry<ScreenshotRowEntry> {
        private final List<ScreenshotEntryData> rowData;

        private ScreenshotRowEntry(List<ScreenshotEntryData> rowData) {
            // The subList passed in is a view of the caller's list; copying detaches the row from
            // later changes to it.
            this.rowData = List.copyOf(rowData);
        }

        @Override
        public Component getNarration() {
            if (this.rowData.isEmpty()) {
                return Component.literal("Screenshot Row");
            }

            return Component.literal(this.rowData.getFirst().fileName());
        }

        @Override
        public void extractContent(GuiGraphicsExtractor context, int mouseX, int mouseY, boolean hovered, float delta) {
            // Both are recomputed every frame from the current width, so cards follow resizes
            // without rebuilding rows.
            int columns = ScreenshotListWidget.this.columns();
            int cardWidth = ScreenshotListWidget.this.cardWidth();

            for (int i = 0; i < this.rowData.size(); i++) {
                ScreenshotEntryData data = this.rowData.get(i);
                int cardX = this.getContentX() + (i * (cardWidth + CARD_GAP));
                int cardY = this.getContentY() + 2;

                // Bounds are inclusive on both ends, matching the hit test in handleCardClick.
                boolean cardHovered = mouseX >= cardX && mouseX <= (cardX + cardWidth) && mouseY >= cardY && mouseY <= (cardY + CARD_HEIGHT);
                boolean selected = data.equals(ScreenshotListWidget.this.selectedData);

                // Selection takes precedence over hover for both fill and border colours.
                int bgColor = selected ? 0xCC232C3A : (cardHovered ? 0xCC1D222C : 0xC8181B22);
                int borderColor = selected ? 0xFF3AA0FF : (cardHovered ? 0xFF5C6576 : 0xFF2A303A);

                context.fill(cardX, cardY, cardX + cardWidth, cardY + CARD_HEIGHT, bgColor);
                context.outline(cardX, cardY, cardWidth, CARD_HEIGHT, borderColor);

                int imageX = cardX + 4;
                int imageY = cardY + 4;
                // The image area is inset 4 pixels on every side of the card.
                int imageWidth = cardWidth - 8;
                // The bottom 34 pixels are kept for the title and timestamp lines, drawn at
                // CARD_HEIGHT - 24 and CARD_HEIGHT - 13.
                int imageHeight = CARD_HEIGHT - 34;
                // Dark backdrop that shows around a letterboxed thumbnail and behind the
                // placeholder text.
                context.fill(imageX, imageY, imageX + imageWidth, imageY + imageHeight, 0xFF101317);

                // On the first frame a card is visible, this reads and uploads the file
                // synchronously.
                boolean drawn = ScreenshotListWidget.this.textureCache.drawThumbnail(context, data.path(), imageX, imageY, imageWidth, imageHeight);

                if (!drawn) {
                    Font font = ScreenshotListWidget.this.minecraft.font;
                    context.centeredText(font, Component.literal("NO PREVIEW"), imageX + (imageWidth / 2), imageY + (imageHeight / 2) - (font.lineHeight / 2), 0xFF828B99);
                }

                String title = this.trimToWidth(data.fileName(), imageWidth);
                String subtitle = LIST_TIME_FORMAT.format(data.lastModifiedUtc());
                context.text(ScreenshotListWidget.this.minecraft.font, title, cardX + CARD_TEXT_PADDING, cardY + CARD_HEIGHT - 24, 0xFFEAEAF0, false);
                context.text(ScreenshotListWidget.this.minecraft.font, subtitle, cardX + CARD_TEXT_PADDING, cardY + CARD_HEIGHT - 13, 0xFF9DA7B8, false);
            }

            // Placeholder cards fill the unused columns of a short last row, so the grid keeps its
            // shape.
            for (int i = this.rowData.size(); i < columns; i++) {
                int cardX = this.getContentX() + (i * (cardWidth + CARD_GAP));
                int cardY = this.getContentY() + 2;
                context.fill(cardX, cardY, cardX + cardWidth, cardY + CARD_HEIGHT, 0x3813161C);
                context.outline(cardX, cardY, cardWidth, CARD_HEIGHT, 0x222A303A);
            }
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean insideBounds) {
            return this.handleCardClick((int) Math.floor(event.x()), (int) Math.floor(event.y()));
        }

        /**
         * Card hit-testing is done relative to the row's content origin. For example, with
         * cardWidth 294, card 0 spans x 0 to 294 and card 1 spans 302 to 596; x 298 falls in the
         * gap and returns false.
         */
        private boolean handleCardClick(int mouseX, int mouseY) {
            int cardWidth = ScreenshotListWidget.this.cardWidth();
            int relativeX = mouseX - this.getContentX();
            int relativeY = mouseY - (this.getContentY() + 2);

            if (relativeY < 0 || relativeY > CARD_HEIGHT) {
                return false;
            }

            for (int i = 0; i < this.rowData.size(); i++) {
                int left = i * (cardWidth + CARD_GAP);
                int right = left + cardWidth;
                if (relativeX >= left && relativeX <= right) {
                    ScreenshotListWidget.this.handlePrimaryClick(this.rowData.get(i), this);
                    return true;
                }
            }

            return false;
        }

        /**
         * Drops characters from the end until the prefix plus "..." fits. If not even one
         * character fits, only "..." is returned.
         */
        private String trimToWidth(String text, int maxWidth) {
            if (ScreenshotListWidget.this.minecraft.font.width(text) <= maxWidth) {
                return text;
            }

            String ellipsis = "...";
            int ellipsisWidth = ScreenshotListWidget.this.minecraft.font.width(ellipsis);
            int end = text.length();
            while (end > 0 && ScreenshotListWidget.this.minecraft.font.width(text.substring(0, end)) + ellipsisWidth > maxWidth) {
                end--;
            }
            return text.substring(0, Math.max(0, end)) + ellipsis;
        }
    }
}
