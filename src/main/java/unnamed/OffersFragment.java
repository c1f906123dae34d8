/*
 * Inflates the shared web-page layout, sets its title to offers with a working back button, and
 * loads the URL from DriefCaseApplication.getOffersUrl into a WebView with JavaScript and DOM
 * storage turned on.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

/**
 * Shows the offers page (menu 'offers') in a web view; the page needs JavaScript.
 */
public class OffersFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_page, container, false);
        AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));
        ((TextView) view.findViewById(R.id.tvPageTitle)).setText(R.string.offers);
        // Back is delegated to the hosting activity's back handling.
        view.findViewById(R.id.back).setOnClickListener(v -> getActivity().onBackPressed());
        WebView webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage is enabled next to JavaScript for pages that keep data in local storage.
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(DriefCaseApplication.getOffersUrl());
        return view;
    }
}
