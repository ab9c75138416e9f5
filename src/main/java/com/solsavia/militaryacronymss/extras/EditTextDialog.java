package com.solsavia.militaryacronymss.extras;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.solsavia.militaryacronymss.R;

/**
 * Asks for one line of text in an alert dialog. It is shown on a child fragment manager, and its
 * parent fragment, which must implement EditTextDialogListener, receives the answer with the
 * dialog's tag.
 */
public class EditTextDialog extends DialogFragment {

    public static final String TAG = "EditTextDialog";
    private static final String titleKey = "title";
    private static final String messageKey = "message";
    private static final String textKey = "text";
    private static final String tagKey = "tag";
    private static final String hintKey = "hint";
    private static final String numericKey = "numeric";

    public interface EditTextDialogListener {
        void onEditTextDialogPositiveClick(String tag, String text);

        void onEditTextDialogNegativeClick(String tag);

        void onEditTextDialogCancel(String tag);
    }

    public static EditTextDialog newInstance(String title, String message, String text, String tag, String hint, boolean numeric) {
        EditTextDialog dialog = new EditTextDialog();
        Bundle args = new Bundle();
        args.putString(titleKey, title);
        args.putString(messageKey, message);
        args.putString(textKey, text);
        args.putString(tagKey, tag);
        args.putString(hintKey, hint);
        args.putBoolean(numericKey, numeric);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final String tag = args.getString(tagKey);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.settings_edit_text_dialog, null);
        final EditText editText = (EditText) view.findViewById(R.id.settings_edit_text_dialog_text);
        if (args.getBoolean(numericKey)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        editText.setHint(args.getString(hintKey));
        editText.setText(args.getString(textKey));
        editText.setSelection(editText.getText().length());

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(titleKey))
                .setMessage(args.getString(messageKey))
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((EditTextDialogListener) getParentFragment()).onEditTextDialogPositiveClick(tag, editText.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((EditTextDialogListener) getParentFragment()).onEditTextDialogNegativeClick(tag);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ((EditTextDialogListener) getParentFragment()).onEditTextDialogCancel(getArguments().getString(tagKey));
    }
}
