// Stand-in for the ad SDK's ad base class (com.qq.e, not to be had here): a, the ad's delegate, never comes, since no ad ever loads.
package com.qq.e.ads;

public abstract class AbstractAD {
	protected Object a;

	protected abstract void a(Object delegate);
}
