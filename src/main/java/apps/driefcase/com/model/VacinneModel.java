/*
 * Groups an age label, a due date and a raw list with UI state: a TextView reference and a flag
 * recording whether that view has been loaded. The constructor fills the three data fields; the
 * view and flag are set later through their setters.
 */
package apps.driefcase.com.model;

import android.widget.TextView;

import java.util.ArrayList;

public class VacinneModel {
    String sAge = "";
    String sDueDate = "";
    /**
     * The constructor replaces this empty list with the one passed in, so passing null leaves the
     * field null.
     */
    ArrayList list = new ArrayList();
    TextView vaccinrCountTxt;
    /**
     * Starts false and changes only through setLoaded.
     */
    boolean isViewLoaded = false;

    public VacinneModel(String age, String dueDate, ArrayList arrayList) {
        this.sAge = age;
        sDueDate = dueDate;
        list = arrayList;
    }

    public String getAge() {
        return this.sAge;
    }

    public String getDueDate() {
        return this.sDueDate;
    }

    public ArrayList getList() {
        return this.list;
    }

    public TextView getVaccinrCountTxtTd() {
        return this.vaccinrCountTxt;
    }

    public boolean isLoaded() {
        return this.isViewLoaded;
    }

    public void setLoaded(boolean loaded) {
        this.isViewLoaded = loaded;
    }

    public void setVaccinrCountTxtTd(TextView textView) {
        this.vaccinrCountTxt = textView;
    }
}
