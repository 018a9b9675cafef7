/*
 * Wraps ListPreference so that on releases before KitKat a changed value also calls
 * notifyChanged(), letting the preference's shown state refresh; on KitKat and later it only
 * delegates to the platform setValue.
 */
package com.valvavo.flextutor.chatUtility.view;

import android.content.Context;
import android.os.Build;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ListPreferenceCompat extends ListPreference {

	public ListPreferenceCompat(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ListPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ListPreferenceCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListPreferenceCompat(Context context) {
		super(context);
	}

	@Override
	public void setValue(String value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			super.setValue(value);
		} else {
			// The old value must be read before super.setValue, which replaces what getValue
			// returns.
			String oldValue = getValue();
			super.setValue(value);

			// TextUtils.equals treats two nulls as equal, so null to null sends no notification.
			if (!TextUtils.equals(value, oldValue))
				notifyChanged();
		}
	}
}
