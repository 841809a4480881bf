/*
 * Keeps an ordered, growable array of list items for one group and tracks which of them are
 * selected, with a style number given at construction deciding font, colors, frame and fill flags,
 * icon sprite and whether selection is single, multiple or a plain toggle. insertItem and
 * removeItem shift the array, rewrite the moved items' index and their back-reference to the
 * group, then call updateSelection so the remembered selection and the count stay consistent.
 * toggleItem applies a user pick under the group's mode, and the getters scan the flags the items
 * carry.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import com.zalvedex.client.Client;
import com.zalvedex.client.ImageCache;

/**
 * An indexed group of {@link ListItem}s with single- or multi-selection, whose fonts, colors and
 * icons are chosen by a style number.
 */
public final class ItemGroup {
    /**
     * Items occupy slots 0 to itemCount-1, each with an index field equal to its slot; later slots
     * are null.
     */
    protected int itemCount = 0;
    private ListItem[] items;

    protected int gap;
    public Font font;
    public int textColor;
    public int focusTextColor;
    public int inactiveTextColor;
    public int inactiveFocusTextColor;
    public boolean framed = false;
    public int frameColor;
    public boolean outlined = false;
    public int outlineColor;
    public boolean filled = false;
    public int fillColor;
    public boolean focusFilled = false;
    public int focusColor;
    public int focusEndColor;
    public boolean rounded = false;
    public int cornerRadius;
    private boolean multiSelect = false;
    private boolean singleSelect = false;
    /**
     * Last item chosen through toggleItem or updateSelection; in multi-select groups toggleItem
     * returns before setting it, so it stays null there and lookups scan the items instead.
     */
    private ListItem selected = null;
    /**
     * Number of items whose selected flag the group has counted; adjusted by hand at every change,
     * not recomputed.
     */
    private int selectedCount = 0;
    protected Sprite icon = null;

    public ItemGroup(int style, int gap) {
        Client game = Client.getInstance();
        this.gap = gap;
        items = new ListItem[10];
        // Style 1 keeps exactly one item selected, style 2 allows many, and styles 3 to 5 set
        // neither flag, so clicking the current item again flips it; any other number leaves the
        // font null and every color zero.
        switch (style) {
            case 1: {
                font = game.getNormalFont();
                textColor = Widget.ITEM_TEXT_COLOR;
                focusTextColor = Widget.SHADOW;
                singleSelect = true;
                framed = true;
                frameColor = Widget.ITEM_FRAME_COLOR;
                filled = true;
                fillColor = Widget.ITEM_FILL_COLOR;
                focusFilled = true;
                focusColor = Widget.ITEM_FOCUS_COLOR;
                focusEndColor = Widget.ITEM_FOCUS_COLOR;
                Image sprite = ImageCache.load("gui_check_icons");
                // Each frame is half the image in each direction, so the icon sheet holds a 2 by 2
                // grid of four frames.
                icon = new Sprite(sprite, sprite.getWidth() / 2, sprite.getHeight() / 2);
                // Inactive text colors are the normal text colors mixed at 0.5 with the fill they
                // are drawn on.
                inactiveTextColor = InputCanvas.blendColors(textColor, fillColor, 0.5f);
                inactiveFocusTextColor = InputCanvas.blendColors(focusTextColor, focusColor, 0.5f);
                break;
            }
            case 2: {
                font = game.getNormalFont();
                textColor = Widget.ITEM_TEXT_COLOR;
                focusTextColor = Widget.SHADOW;
                multiSelect = true;
                framed = true;
                frameColor = Widget.ITEM_FRAME_COLOR;
                filled = true;
                fillColor = Widget.ITEM_FILL_COLOR;
                focusFilled = true;
                focusColor = Widget.ITEM_FOCUS_COLOR;
                focusEndColor = Widget.ITEM_FOCUS_COLOR;
                Image sprite = ImageCache.load("gui_check_icons");
                icon = new Sprite(sprite, sprite.getWidth() / 2, sprite.getHeight() / 2);
                inactiveTextColor = InputCanvas.blendColors(textColor, fillColor, 0.5f);
                inactiveFocusTextColor = InputCanvas.blendColors(focusTextColor, focusColor, 0.5f);
                break;
            }
            case 3: {
                font = game.getLargeFont();
                textColor = Widget.ITEM_TEXT_COLOR;
                focusTextColor = Widget.ACCENT;
                focusFilled = true;
                focusColor = Widget.ITEM_FOCUS_COLOR;
                focusEndColor = Widget.ITEM_FOCUS_COLOR;
                filled = true;
                fillColor = Widget.ITEM_FILL_COLOR;
                outlined = true;
                outlineColor = Widget.EDGE_COLOR;
                rounded = true;
                cornerRadius = Widget.CORNER_RADIUS;
                Image sprite = ImageCache.load("gui_select_icons");
                icon = new Sprite(sprite, sprite.getWidth() / 2, sprite.getHeight() / 2);
                // No blending here, so inactive items in style 3 use the same text colors as
                // active ones.
                inactiveTextColor = textColor;
                inactiveFocusTextColor = focusTextColor;
                break;
            }
            case 4: {
                font = game.getLargeFont();
                textColor = Widget.HIGHLIGHT;
                focusTextColor = Widget.SHADOW;
                focusColor = Widget.TEXT_COLOR;
                focusEndColor = Widget.DISABLED_COLOR;
                focusFilled = true;
                inactiveTextColor = textColor;
                inactiveFocusTextColor = focusTextColor;
                break;
            }
            case 5: {
                font = game.getNormalFont();
                textColor = Widget.ITEM_TEXT_COLOR;
                focusTextColor = Widget.SHADOW;
                framed = true;
                frameColor = Widget.ITEM_FRAME_COLOR;
                filled = true;
                fillColor = Widget.ITEM_FILL_COLOR;
                focusFilled = true;
                focusColor = Widget.ITEM_FOCUS_COLOR;
                focusEndColor = Widget.ITEM_FOCUS_COLOR;
                inactiveTextColor = InputCanvas.blendColors(textColor, fillColor, 0.5f);
                inactiveFocusTextColor = InputCanvas.blendColors(focusTextColor, focusColor, 0.5f);
            }
        }
    }

    private void updateSelection() {
        if (itemCount == 0) {
            selected = null;
            selectedCount = 0;
            return;
        }
        int idx = 0;
        // A null style means removeItem detached the remembered item; its old index is kept so the
        // selection can land on the item that moved into that slot, and the count drops if it was
        // still selected.
        if (selected != null && selected.style == null) {
            idx = selected.index;
            if (selected.selected) {
                --selectedCount;
            }
            selected = null;
        }
        // Single-select groups always hold a selection while they have items: the first insertion
        // selects item 0, and removing the selected last item of four gives idx 3, which clamps to
        // 2.
        if (singleSelect && selected == null) {
            if (idx >= itemCount) {
                idx = itemCount - 1;
            }
            selected = items[idx];
            selected.selected = true;
            selectedCount = 1;
        }
    }

    /**
     * Goes through the same rules as toggleItem, including refusing to select an inactive item.
     */
    protected final void selectItem(ListItem item) {
        toggleItem(item);
    }

    public final void insertItem(int index, ListItem item) {
        // Any index below zero or past the end appends the item.
        if (index < 0) {
            index = itemCount;
        } else if (index > itemCount) {
            index = itemCount;
        }
        ++itemCount;
        // Grows by one slot once the incremented count reaches the length, so the shift below
        // always has room for slot itemCount-1; each insert past capacity copies the whole array
        // again.
        if (itemCount >= items.length) {
            ItemGroup listRef = this;
            ListItem[] oldList = this.items;
            listRef.items = new ListItem[listRef.items.length + 1];
            for (int i = 0; i < oldList.length; ++i) {
                listRef.items[i] = oldList[i];
            }
        }
        for (int i = itemCount - 1; i > index; --i) {
            items[i] = items[i - 1];
        }
        // The back-reference marks membership; removeItem clears it and updateSelection tests it.
        item.style = this;
        items[index] = item;
        // Only slots from the insertion point on have moved, so only they are renumbered.
        for (int i = index; i < itemCount; ++i) {
            items[i].index = i;
        }
        updateSelection();
    }

    public final void removeItem(int index) {
        if (itemCount == 0) return;
        // An out-of-range index removes the first or last item instead of failing; an empty group
        // returns above.
        if (index < 0) {
            index = 0;
        } else if (index >= itemCount) {
            index = itemCount - 1;
        }
        --itemCount;
        // In multi-select groups selected is never set, so a removed selected item is counted off
        // here.
        if (multiSelect && items[index].selected) {
            --selectedCount;
        }
        // Clearing the back-reference before updateSelection lets it recognize that the remembered
        // selection was removed.
        items[index].style = null;
        items[index] = null;
        for (int i = index; i < itemCount; ++i) {
            items[i] = items[i + 1];
        }
        for (int i = index; i < itemCount; ++i) {
            items[i].index = i;
        }
        // After the shift the old last slot still holds a duplicate of the last item, so it is
        // emptied.
        items[itemCount] = null;
        updateSelection();
    }

    public final ListItem getItem(int index) {
        return items[index];
    }

    /**
     * Drops all items with a fresh ten-slot array; the old items keep their own index, style and
     * selected fields.
     */
    public final void clear() {
        itemCount = 0;
        items = null;
        items = new ListItem[10];
        selected = null;
        selectedCount = 0;
    }

    public final int getSize() {
        return itemCount;
    }

    /**
     * Matches the items' anchor field rather than their position, returning -1 when no item has
     * it.
     */
    public final int indexOfId(int id) {
        for (int i = 0; i < itemCount; ++i) {
            if (items[i].anchor != id) continue;
            return i;
        }
        return -1;
    }

    /**
     * An inactive item can be deselected but never selected.
     */
    protected final void toggleItem(ListItem item) {
        if (!item.active && !item.selected) {
            return;
        }
        if (multiSelect) {
            if (!item.selected) {
                item.selected = true;
                ++selectedCount;
                return;
            }
            // When both mode flags are set, the last selected item cannot be deselected, keeping
            // the count at least one.
            if (singleSelect && selectedCount == 1) {
                return;
            }
            item.selected = false;
            --selectedCount;
            return;
        }
        // In single-select, or when another item is picked, the previous item is cleared and the
        // new one set, so clicking the selected item again keeps it (count goes 1 to 0 to 1);
        // otherwise a repeat click on the current item flips it.
        if (singleSelect || item != selected) {
            // A selection already toggled off is no longer counted.
            if (selected != null && selected.selected) {
                selected.selected = false;
                --selectedCount;
            }
            item.selected = true;
            ++selectedCount;
        } else {
            item.selected = !item.selected;
            selectedCount += item.selected ? 1 : -1;
        }
        selected = item;
    }

    /**
     * Returns -1 when nothing is selected.
     */
    public final int getSelectedIndex() {
        ListItem item = getSelectedItem();
        if (item != null) {
            return item.index;
        }
        return -1;
    }

    /**
     * With a positive count the remembered item is returned directly; otherwise, as in
     * multi-select, the first flagged item in order is returned.
     */
    public final ListItem getSelectedItem() {
        if (selectedCount > 0) {
            if (selected != null) {
                return selected;
            }
            for (int i = 0; i < itemCount; ++i) {
                if (!items[i].selected) continue;
                return items[i];
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the first item carrying the focused flag; the group does not itself keep that flag
     * to one item.
     */
    public final ListItem getFocusedItem() {
        for (int i = 0; i < itemCount; ++i) {
            if (!items[i].focused) continue;
            return items[i];
        }
        return null;
    }

    public final int getFocusedIndex() {
        for (int i = 0; i < itemCount; ++i) {
            if (!items[i].focused) continue;
            return i;
        }
        return -1;
    }

    public final int getSelectionCount() {
        return selectedCount;
    }

    public final void setGap(int gap) {
        this.gap = gap;
    }
}
