// Stand-in for the offer wall's web view (cn.waps SDK, not to be had here): it shows no offers.
package cn.waps;

public class OffersWebView {
}
