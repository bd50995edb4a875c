/*
 * Ad banner view that gives itself a random UUID id and its own controller, registers and starts
 * that controller with the AdViewManager singleton during layout, copies window visibility into
 * the controller's visible flag, and removes the controller on detach. Once detached, the
 * controller field stays null, so the layout and visibility callbacks do nothing afterwards.
 */
package com.tencent.exmobwin.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.exmobwin.util.AdLog;

import java.util.UUID;

/**
 * @Description: This class display the redner content to the screen
 */
public final class TMiniAdView extends RelativeLayout
{
	private String adId;

	private AdListener adListener;

	private AdViewController controller;

	public TMiniAdView(Context context, AttributeSet attributeset)
	{
		super(context, attributeset);

		// The random id is the key the manager uses to add, start and later remove this view's
		// controller.
		this.adId = UUID.randomUUID().toString();

		// init ad controller
		controller = new AdViewController(context, this, 4);
	}

	@Override
	protected final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		if (controller != null) {
			AdViewManager.getInstance().removeController(adId);
			// Nulling the field means a reattached view never registers again.
			controller = null;
		}

		AdLog.info("TMiniAdView", "onDetachedFromWindow");
	}

	@Override
	protected final void onLayout(boolean flag, int i, int j, int k, int l)
	{
		try {
			// register and start the controller on the first layout pass
			if (controller != null && !controller.registered) {
				AdViewManager.getInstance().addController(adId, controller);
				AdViewManager.getInstance().startController(adId);
			}

			super.onLayout(flag, i, j, k, l);
		} catch (Exception e) {
			// Failures in registration or layout are printed, not rethrown.
			e.printStackTrace();
		}
	}

	@Override
	protected final void onWindowVisibilityChanged(int visibility)
	{
		AdLog.debug("TEST", "onWindowVisibilityChanged!!!!" + visibility);
		super.onWindowVisibilityChanged(visibility);
		// INVISIBLE leaves the controller's visible flag unchanged.
		if (controller != null && visibility == View.VISIBLE)
			controller.visible = true;
		else if (controller != null && visibility == View.GONE)
			controller.visible = false;
	}

	public final void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
		// The controller is used without a null check, so call this before the view is detached.
		controller.setAdListener(this.adListener);
	}
}
