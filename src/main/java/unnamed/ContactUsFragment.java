/*
 * Builds the contact screen from its layout, applies the app font to every view under the parent,
 * sends the back arrow to the activity's back handling, and turns a tap on the email text into a
 * mail to that address.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.R;

/**
 * Contact us (menu 'contactus'): the support address; a tap opens a mail to it.
 */
public class ContactUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));
        view.findViewById(R.id.back).setOnClickListener(v -> getActivity().onBackPressed());
        TextView emailText = view.findViewById(R.id.tvContactEmail);
        emailText.setOnClickListener(v -> {
            // The address is read from the text view at tap time, so the mail goes to whatever
            // text the view holds; ACTION_SENDTO with a mailto URI is answered only by apps that
            // handle mail.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailText.getText()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AppUtils.logMessage("ContactUsFragment", "No mail app: " + e.getMessage());
            }
        });
        return view;
    }
}
