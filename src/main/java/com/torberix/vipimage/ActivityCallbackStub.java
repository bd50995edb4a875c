/*
 * Holds a reference to the owning activity for the Callback interface and adds no methods of its
 * own.
 */
package com.torberix.vipimage;

 class ActivityCallbackStub implements Callback
 {
	 final VipImageActivity activity;

	 ActivityCallbackStub(VipImageActivity activity)
	 {
		 this.activity = activity;
	 }
}
