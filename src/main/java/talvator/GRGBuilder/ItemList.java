/*
 * Holds the elements of a list along with its label settings and indent. copy makes a new list
 * with the same numbered flag and then fills it through copyInto, which overwrites every setting
 * of the target and gives it a fresh item list.
 */
package talvator.GRGBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of entries and nested lists, labelled from firstIndex on: label is labelPrefix, the
 * number, then labelSuffix.
 */
public class ItemList implements ListElement {
    /**
     * By default labels use Helvetica at size 12 with style 0.
     */
    protected TextChunk labelTemplate = new TextChunk("", FontProvider.getFont("Helvetica", 12, 0));
    protected String labelPrefix = "";
    protected String labelSuffix = ". ";
    protected int firstIndex = 1;
    // Labels in lower case
    protected boolean lowercase;
    private boolean numbered;
    protected float indent;
    protected boolean autoIndent;
    protected List<ListElement> items = new ArrayList<>();

    public ItemList(boolean numbered) {
        this.numbered = numbered;
    }

    public ItemList(boolean numbered, float indent) {
        this(numbered);
        this.indent = indent;
    }

    public boolean add(ListElement element) {
        // ArrayList.add always returns true, so this does too.
        return items.add(element);
    }

    public ItemList copy() {
        ItemList list = new ItemList(numbered);
        copyInto(list);
        return list;
    }

    // Copies the settings and the items held into list.
    public void copyInto(ItemList list) {
        list.labelTemplate = labelTemplate;
        list.labelPrefix = labelPrefix;
        list.labelSuffix = labelSuffix;
        list.firstIndex = firstIndex;
        list.lowercase = lowercase;
        list.numbered = numbered;
        list.indent = indent;
        list.autoIndent = autoIndent;
        // A new ArrayList, so adding to the copy leaves this list's items alone. The elements
        // themselves and labelTemplate are shared, not copied.
        list.items = new ArrayList<>(items);
    }

    public List<ListElement> getItems() {
        // This is the live list, so changes made through it change this ItemList.
        return items;
    }

    public float getIndent() {
        return indent;
    }

    public void setIndent(float indent) {
        this.indent = indent;
    }
}
