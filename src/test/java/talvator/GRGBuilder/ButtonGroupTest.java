/*
 * Adding a field widget that is already a member does not add it again: Kids lists each member's
 * reference once, in the order first added.
 */
package talvator.GRGBuilder;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ButtonGroupTest {

    @Test
    public void kidsHoldEachMemberOnce() {
        ButtonGroup group = new ButtonGroup(new PdfWriter(new PdfDocument()));
        FieldWidget first = new FieldWidget(), second = new FieldWidget();
        group.addMember(first);
        group.addMember(second);
        group.addMember(first);
        assertEquals(Arrays.asList(first.getReference(), second.getReference()), group.get(PdfName.Kids));
    }
}
