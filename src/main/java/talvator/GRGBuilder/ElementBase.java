/*
 * Base dictionary that stores the subclass's getStyleType under Subtype when constructed.
 */
package talvator.GRGBuilder;

public abstract class ElementBase extends PdfDictionary{
    
    public ElementBase(){
        super(PdfName.Type);
        super.put(PdfName.Subtype, getStyleType());
    }
    
    abstract PdfName getStyleType();
    
}
