/*
 * Implements the PDF content-stream operator j, which sets the current graphics state's line join
 * from its first numeric operand.
 */
package unnamed;

import android.graphics.Paint;

import java.util.List;

public class StrokeJoinFunction extends OperatorBase
{
    @Override
    public String getName()
    {
        return "j";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evaluate(final ContentStream contentStream, final List operands)
            throws PdfOperatorException
    {
        // Without an operand there is nothing to read, so the operator fails with the stream and
        // operands.
        if (operands.isEmpty()) {
            throw new PdfOperatorException(contentStream, operands);
        }
        int style = ((PdfNumber)operands.get(0)).intValue();
        
        final Paint.Join join;
        // PDF join codes are 0 for miter, 1 for round and 2 for bevel. Any other code sets the
        // join to null.
        switch (style) {
            case 0:
                join = Paint.Join.MITER;
                break;
            case 1:
                join = Paint.Join.ROUND;
                break;
            case 2:
                join = Paint.Join.BEVEL;
                break;
            default:
                join = null;
        }
        
        this.engine.getGraphicsState().setLineJoin(join);
    }
}
