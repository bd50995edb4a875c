// Stand-in for the exmobwin ad SDK's banner controller (com.tencent.exmobwin, not to be had here): it never fetches an ad.
package com.tencent.exmobwin.banner;

import android.content.Context;
import android.view.View;

public class AdViewController {
	public boolean registered;
	public boolean visible;

	public AdViewController(Context context, View view, int type) {
	}

	public void setAdListener(AdListener listener) {
	}
}
