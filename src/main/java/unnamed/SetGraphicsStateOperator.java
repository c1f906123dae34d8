/*
 * Handles the "gs" operator by looking up the named resource in the current resources and applying
 * it to the graphics state.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.util.List;

public class SetGraphicsStateOperator extends OperatorBase {
    @Override
    public String getName() {
        return "gs";
    }

    @Override
    public void process(ContentStream contentStream, List list) throws IOException {
        // An empty operand list throws PdfOperatorException; a first operand that is not a name,
        // or a name absent from resources, is skipped, the latter with a logged error.
        if (list.isEmpty()) {
            throw new PdfOperatorException(contentStream, list);
        }
        PdfObject pdfObject = (PdfObject) list.get(0);
        if (!(pdfObject instanceof PdfName)) {
            return;
        }
        PdfName pdfName = (PdfName) pdfObject;
        PdfResource resource = this.context.getResources().findResource(pdfName);
        if (resource == null) {
            Log.e("PdfBox-Android", "name for 'gs' operator not found in resources: /" + pdfName.getName());
            return;
        }
        resource.applyTo(this.context.getGraphicsState());
    }
}
