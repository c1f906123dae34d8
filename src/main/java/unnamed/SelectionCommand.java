/*
 * Handles the content-stream operator named Tz. c rejects an empty operand list by throwing Y01,
 * ignores a first operand that isn't a gr, and otherwise passes its M0 value to a.l().o().m.
 */
package unnamed;

import java.util.List;

public class SelectionCommand extends l91
{
    @Override
    public String b()
    {
        return "Tz";
    }

    @Override
    public void c(a91 contentStream, List operands) throws Y01
    {
        if(operands.isEmpty())
        {
            throw new Y01(contentStream, operands);
        }

        Wq operand = (Wq) operands.get(0);
        if(!(operand instanceof gr))
        {
            return;
        }

        gr name = (gr) operand;
        a.l().o().m(name.M0());
    }
}
