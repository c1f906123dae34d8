/*
 * Maps layout resource ids to generated data-binding classes. A static table turns each layout id
 * into a small internal number, and getDataBinder switches on that number to build the binding for
 * a view. collectDependencies also gives the binding framework the library's base-adapter mapper.
 */
package apps.driefcase.com;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import bindings.ConfirmBookAppointmentBinding;
import bindings.ActivityBookAppointmentBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

    // Layouts of this module that have generated bindings
    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_book_appoinment, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_confirm_book_appointment, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pdf_view, 3);
    }

    @Override
    public ViewDataBinding getDataBinder(View view, int layoutId) {
        // SparseIntArray.get returns 0 for an id that is not in the table, so unknown layouts fall
        // through to null, as does any mapped number without a case.
        switch (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId)) {
            case 1:
                return new ActivityBookAppointmentBinding(view);
            case 2:
                return new ConfirmBookAppointmentBinding(view);
        }
        return null;
    }

    @Override
    public List collectDependencies() {
        ArrayList dependencies = new ArrayList(1);
        dependencies.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return dependencies;
    }
}
