package talvator.GRGBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ButtonGroupTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void kidsHoldEachMemberOnce() {
        PdfDocument document = new PdfDocument();
        ButtonGroup group = new ButtonGroup(new PdfWriter(document));
        FieldWidget first = new FieldWidget(), second = new FieldWidget();
        group.addMember(first);
        group.addMember(second);
        group.addMember(first);
        assertEquals(Arrays.asList(first.getReference(), second.getReference()), group.get(PdfName.Kids));
        assertEquals(2, group.getMembers().size());
        assertEquals(PdfName.GroupType, group.get(PdfName.Type));
        assertSame(document, group.getOwner());
        assertSame(group, group.toPdfObject());
        group.setDefaultValue(PdfBoolean.TRUE);
        assertEquals(PdfBoolean.TRUE, group.get(PdfName.DefaultValue));
    }

    @Test
    public void openedDocumentGivesItsInfo() throws Exception {
        File file = folder.newFile("grg.pdf");
        Document pdf = new Document();
        com.lowagie.text.pdf.PdfWriter.getInstance(pdf, new FileOutputStream(file));
        pdf.addKeywords("Letter 8.5x11");
        pdf.open();
        pdf.add(new Paragraph("grid"));
        pdf.close();
        PdfDocument document = new PdfDocument(file.getPath());
        assertEquals("Letter 8.5x11", document.getMetadata().get("Keywords"));
        document.close();
    }

    @Test(expected = IOException.class)
    public void openingAMissingFileThrows() throws IOException {
        new PdfDocument(new File(folder.getRoot(), "none.pdf").getPath());
    }
}
