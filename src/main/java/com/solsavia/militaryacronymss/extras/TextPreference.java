package com.solsavia.militaryacronymss.extras;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.solsavia.militaryacronymss.R;

/**
 * A Preference that shows its stored string value beside its title, or its XML default while
 * nothing is stored. setTextValue stores a new value and shows it.
 */
public class TextPreference extends Preference {

    public static final String TAG = "TextPreference";
    // Set by onGetDefaultValue while the super constructor runs, so it has no initializer here.
    private String defaultText;

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.settings_text_preference_widget);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        defaultText = a.getString(index);
        return defaultText;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((TextView) view.findViewById(R.id.settings_text_preference_value)).setText(getPersistedString(defaultText));
    }

    public void setTextValue(String text) {
        persistString(text);
        notifyChanged();
    }
}
