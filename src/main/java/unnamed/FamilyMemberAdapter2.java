package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.Model_MediaItem;

import java.util.ArrayList;

/**
 * Family members for the member spinner of the ABHA link screen: each row shows the member's name
 * (Model_MediaItem title); the first entry is the "Select Member" placeholder.
 */
public class FamilyMemberAdapter2 extends ArrayAdapter {

    public FamilyMemberAdapter2(Context context, ArrayList members) {
        super(context, android.R.layout.simple_spinner_item, members);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindTitle(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindTitle(super.getDropDownView(position, convertView, parent), position);
    }

    private View bindTitle(View view, int position) {
        TextView textView = (TextView) view;
        textView.setText(((Model_MediaItem) getItem(position)).getTitle());
        textView.setTypeface(DriefCaseApplication.getRegularTypeface());
        return view;
    }
}
