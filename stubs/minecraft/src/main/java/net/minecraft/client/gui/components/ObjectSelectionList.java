// Stand-in of the game's ObjectSelectionList: a scrolling column of rows, one of which is selected.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Unlike the game's list, this one has no arrow-key selection and no scroll-bar dragging, and it
 * draws no highlight around the selected row.
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    private static final int PADDING = 4;

    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;
    private double scrollAmount;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public final List<E> children() {
        return children;
    }

    protected void clearEntries() {
        children.clear();
        selected = null;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    public E getSelected() {
        return selected;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2;
    }

    protected int scrollBarX() {
        return getRowLeft() + getRowWidth() + 6;
    }

    private int maxScroll() {
        return Math.max(0, children.size() * itemHeight + PADDING * 2 - height);
    }

    /** Places every row at the list's current position and scroll. */
    private void layout() {
        scrollAmount = Math.max(0, Math.min(maxScroll(), scrollAmount));
        for (int i = 0; i < children.size(); i++) {
            Entry<E> entry = children.get(i);
            entry.x = getRowLeft();
            entry.y = getY() + PADDING - (int) scrollAmount + i * itemHeight;
        }
    }

    protected final E getEntryAtPosition(double mouseX, double mouseY) {
        layout();
        int relative = (int) Math.floor(mouseY - getY() - PADDING + scrollAmount);
        boolean inside = mouseX >= getRowLeft() && mouseX <= getRowLeft() + getRowWidth() && mouseY >= getY() && mouseY < getY() + height;
        return inside && relative >= 0 && relative / itemHeight < children.size() ? children.get(relative / itemHeight) : null;
    }

    /** The rows within the list's bounds, then a scroll bar when they do not all fit. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        E hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        layout();
        graphics.enableScissor(getX(), getY(), getX() + width, getY() + height);
        for (int i = 0; i < children.size(); i++) {
            int top = getY() + PADDING - (int) scrollAmount + i * itemHeight;
            if (top + itemHeight >= getY() && top <= getY() + height) {
                children.get(i).extractContent(graphics, mouseX, mouseY, children.get(i) == hovered, partialTick);
            }
        }
        graphics.disableScissor();
        int maxScroll = maxScroll();
        if (maxScroll > 0) {
            int thumbHeight = Math.max(32, height * height / (height + maxScroll));
            int thumbY = getY() + (int) (scrollAmount * (height - thumbHeight) / maxScroll);
            graphics.fill(scrollBarX(), getY(), scrollBarX() + 6, getY() + height, 0xFF000000);
            graphics.fill(scrollBarX(), thumbY, scrollBarX() + 6, thumbY + thumbHeight, 0xFF808080);
        }
    }

    /** A left click on a row that takes it selects that row. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0 || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        E entry = getEntryAtPosition(event.x(), event.y());
        if (entry == null || !entry.mouseClicked(event, doubleClick)) {
            return false;
        }
        setSelected(entry);
        return true;
    }

    /** Half a row per notch of the wheel. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isMouseOver(mouseX, mouseY)) {
            return false;
        }
        scrollAmount -= scrollY * itemHeight / 2.0;
        layout();
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        if (selected != null) {
            output.add(NarratedElementType.TITLE, selected.getNarration());
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        private int x;
        private int y;

        /** Left of the row's content, 2 pixels inside the row. */
        public int getContentX() {
            return x + 2;
        }

        public int getContentY() {
            return y + 2;
        }

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract Component getNarration();

        /** A row takes a click on it by default. */
        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            return true;
        }
    }
}
