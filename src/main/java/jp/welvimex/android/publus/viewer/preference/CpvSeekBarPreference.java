/*
 * A SeekBarPreference that shows a label, read from the first entry of ViewerAttrs.attrIdsAlt, in
 * place of the bound title. The shorter constructors chain to the four-argument one, which
 * defaults to seekBarPreferenceStyle and style resource 0.
 */
package jp.welvimex.android.publus.viewer.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SeekBarPreference;

import app.R;
import app.reader2.ViewerAttrs;

public class CpvSeekBarPreference extends SeekBarPreference {

	public final String label;

	public CpvSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		TypedArray a = context.obtainStyledAttributes(attrs, ViewerAttrs.attrIdsAlt, defStyleAttr, defStyleRes);
		// Null when the attribute is absent; setText then shows empty text.
		label = a.getString(0);
		a.recycle();
	}

	public CpvSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public CpvSeekBarPreference(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.seekBarPreferenceStyle);
	}

	public CpvSeekBarPreference(Context context) {
		this(context, null);
	}

	@Override
	public final void onBindViewHolder(PreferenceViewHolder holder) {
		// Super runs first so its title binding is overwritten by the label.
		super.onBindViewHolder(holder);
		// Custom layouts may lack a title view, hence the null check.
		TextView titleView = (TextView) holder.findViewById(android.R.id.title);
		if (null != titleView) {
			titleView.setText(label);
		}
	}
}
