package com.solsavia.militaryacronymss.extras;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Dialog showing a web page in a WebView. When the page fails to load, the parent fragment is
 * told through WebDialogListener (if it implements it) and the dialog closes.
 */
public class WebDialog extends DialogFragment {
    public static final String TAG = "WebDialog";
    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";
    private static final String ARG_TAG = "tag";

    public interface WebDialogListener {
        void onFailToLoadWebDialog(String tag);
    }

    public static WebDialog newInstance(String url, String title, String tag) {
        WebDialog dialog = new WebDialog();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TAG, tag);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            // Called for main page errors on every API level.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (getParentFragment() instanceof WebDialogListener) {
                    ((WebDialogListener) getParentFragment()).onFailToLoadWebDialog(getArguments().getString(ARG_TAG));
                }
                dismiss();
            }
        });
        webView.loadUrl(getArguments().getString(ARG_URL));

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setView(webView)
                .create();
    }
}
