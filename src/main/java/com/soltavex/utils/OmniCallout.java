/*
 * Shows a popup dialog over the map for one overlay item, with its title and snippet, and sets
 * cfgMgr.isCallOut while it is built. Tapping the icon cancels the popup and opens an OmniMapMenu
 * for the same item and index.
 */
package com.soltavex.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltavex.android.R;
import com.soltavex.model.ConfigManager;

public class OmniCallout extends Dialog {
	OmniOverlayItem item;
	int index;
	ConfigManager cfgMgr;
	static final int LENGTH_PERMANENT=-1;

	public OmniCallout(ConfigManager cfgMgr, OmniOverlayItem item, int index) {
		super(cfgMgr.map);
		this.cfgMgr = cfgMgr;
		cfgMgr.isCallOut = true;
		
		this.item = item;
		this.index = index;

		setContentView(R.layout.callout);
		setTitle(item.getTitle());

		TextView myText = (TextView) findViewById(R.id.callout_text);
		myText.setText(item.getSnippet());

		ImageView image = (ImageView) findViewById(R.id.callout_icon);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The callout is cancelled before the menu's alert is shown, so the two dialogs
				// are not open together.
				OmniCallout.this.cancel();
				OmniMapMenu menu = new OmniMapMenu(OmniCallout.this.cfgMgr, OmniCallout.this.item, OmniCallout.this.index);
				menu.alert.show();
			}
		});
	}
}
