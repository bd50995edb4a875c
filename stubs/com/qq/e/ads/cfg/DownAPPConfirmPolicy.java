// Stand-in for the ad SDK's confirm-before-download policy (com.qq.e, not to be had here).
package com.qq.e.ads.cfg;

public class DownAPPConfirmPolicy {
}
