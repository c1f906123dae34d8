/*
 * Applies the PDF "Ts" operator: when the first operand is a PdfNumber, its value becomes the text
 * rise in the current graphics state; an empty list or any other operand type changes nothing.
 */
package unnamed;

import java.util.List;

public class TsCommandHandler extends OperatorBase {
    @Override
    public String getName() {
        return "Ts";
    }

    @Override
    public void process(ContentStream stream, List list) {
        if (!list.isEmpty()) {
            PdfObjectBase pdfObj = (PdfObjectBase) list.get(0);
            if (pdfObj instanceof PdfNumber) {
                this.context.getGraphicsState().getTextState().setRise(((PdfNumber) pdfObj).getValue());
            }
        }
    }
}
