/*
 * Builds a PDF dictionary for a group of field widgets. The constructor places an empty Kids array
 * in it and records the writer's document as owner. addMember appends each new widget's reference
 * to that array and uses a set to recall which widgets are already in.
 */
package talvator.GRGBuilder;

import java.util.Collection;
import java.util.HashSet;

//keeps each member widget's reference only once in the kids array

public class ButtonGroup extends PdfDictionary implements FormField{

    PdfArray children;
    HashSet<FieldWidget> members;
    PdfDocument owner;
    public static final PdfName ALL_ON = new PdfName("AllOn"), ANY_ON = new PdfName("AnyOn"),
        ANY_OFF = new PdfName("AnyOff"), ALL_OFF = new PdfName("AllOff");

    public ButtonGroup(PdfWriter writer){
        super(PdfName.GroupType);
        this.children = new PdfArray();
        this.members = new HashSet<>();
        put(PdfName.Kids, children);
        owner = writer.getPdfDocument();
    }

    @Override
    public PdfObject toPdfObject(){
        return this;
    }

    @Override
    public PdfDocument getOwner(){
        return owner;
    }
    
    /**
     * A widget already in the set is skipped, so adding it twice leaves one reference in Kids; the
     * check relies on FieldWidget's equals and hashCode.
     */
    public void addMember(FieldWidget widget){
        if (!members.contains(widget)){
            children.add(widget.getReference());
            members.add(widget);
        }
    }
    
    public Collection<FieldWidget> getMembers(){
        return members;
    }	
    
    public void setDefaultValue(PdfValue value){
        put(PdfName.DefaultValue, value);
    }
    
    public void setSubtype(PdfName subtype){
        put(PdfName.GroupSubtype, subtype);
    }
    
}
