/*
 * Represents a form field that can hold child fields, building those children on demand from the
 * field's KIDS array. Each entry is turned into a field through PdfField.createField, with this
 * field as parent.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PdfChildField extends PdfField
{
    PdfChildField(PdfContext acroForm, InputStreamHolder field,
                  PdfChildField parent)
    {
        super(acroForm, field, parent);
    }

    public List<PdfField> getKids()
    {
        List<PdfField> children = new ArrayList<>();
        PdfArray kidsArray = getCosObject().getCosArray(PdfName.KIDS);
        // With no KIDS array the result is an empty list; entries that are not an
        // InputStreamHolder are skipped without a warning.
        if (kidsArray != null)
        {
            for (int i = 0; i < kidsArray.size(); i++)
            {
                PdfObjectBase kidObj = kidsArray.getObject(i);
                if (kidObj instanceof InputStreamHolder)
                {
                    if (kidObj.getCosObject() == this.getCosObject())
                    {
                        // a field listing itself as its own kid is skipped
                        Log.w("PdfBox-Android", "Child field is same object as parent");
                    }
                    else
                    {
                        PdfField field = PdfField.createField(getAcroForm(), (InputStreamHolder) kidObj, this);
                        // Kids that createField cannot turn into a field come back null and are
                        // left out.
                        if (field != null)
                        {
                            children.add(field);
                        }
                    }
                }
            }
        }
        return children;
    }
}
