// Stand-in for the exmobwin ad SDK's banner listener (com.tencent.exmobwin, not to be had here): no ad comes to tell of.
package com.tencent.exmobwin.banner;

public interface AdListener {
}
