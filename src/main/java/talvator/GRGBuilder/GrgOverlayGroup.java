/*
 * Numbered list group whose labels use the Symbol font. Every constructor applies that font to the
 * label template. add builds each entry's label from the prefix, a number taken from the running
 * position and the suffix, while a nested list is indented further and does not use up a number.
 */
package talvator.GRGBuilder;

public class GrgOverlayGroup extends ItemList {
    public GrgOverlayGroup() {
        super(true);
        applySymbolStyle();
    }

    // Switches the label font to "Symbol", keeping the current size.
    protected void applySymbolStyle() {
        float fontSize = labelTemplate.getFont().getSize();
        labelTemplate.setFont(FontProvider.getFont("Symbol", fontSize, 0));
    }

    @Override
    public boolean add(ListElement child) {
        if (child instanceof ListEntry) {
            ListEntry entry = (ListEntry) child;
            TextChunk labelMarker = new TextChunk(this.labelPrefix, labelTemplate.getFont());
            labelMarker.setAttributes(labelTemplate.getAttributes());
            // The number is firstIndex plus the items already held: with firstIndex 1, adding an
            // entry and then a nested list drops firstIndex to 0, so the next entry gets 0 + 2 =
            // 2.
            labelMarker.append(LabelFormatter.format(this.firstIndex + this.items.size(), this.lowercase));
            labelMarker.append(this.labelSuffix);
            entry.setLabel(labelMarker);
            entry.setLeftIndent(this.indent, this.autoIndent);
            entry.setRightIndent(0.0F);
            return this.items.add(entry);
        } else if (child instanceof ItemList) {
            ItemList grp = (ItemList) child;
            grp.setIndent(grp.getIndent() + this.indent);
            this.firstIndex--;
            return this.items.add(grp);
        }
        // Children of any other type are rejected and are not added.
        return false;
    }

    @Override
    public ItemList copy() {
        GrgOverlayGroup grp = new GrgOverlayGroup();
        copyInto(grp);
        return grp;
    }

    public GrgOverlayGroup(int indent) {
        super(true, indent);
        applySymbolStyle();
    }

    public GrgOverlayGroup(boolean lowercase, int indent) {
        super(true, indent);
        this.lowercase = lowercase;
        applySymbolStyle();
    }
}
