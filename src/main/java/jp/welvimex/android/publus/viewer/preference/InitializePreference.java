/*
 * A DialogPreference that resolves the string-array resource named by the first
 * ViewerAttrs.attrIds attribute into entries when it is built.
 */
package jp.welvimex.android.publus.viewer.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import app.R;
import app.reader2.ViewerAttrs;

public class InitializePreference extends DialogPreference {
	public final String[] entries;

	public InitializePreference(Context context) {
		this(context, null);
	}

	public InitializePreference(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.dialogPreferenceStyle);
	}

	public InitializePreference(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public InitializePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		// defStyleAttr and defStyleRes are not passed here, so default styles cannot supply the
		// entries attribute.
		TypedArray a = context.obtainStyledAttributes(attrs, ViewerAttrs.attrIds);
		int entriesResId = a.getResourceId(0, 0);
		// Resource id 0 means the attribute is unset, so entries becomes an empty array instead of
		// null.
		entries = (0 != entriesResId) ? context.getResources().getStringArray(entriesResId) : new String[0];
		a.recycle();
	}
}
