// Stand-in for the points SDK's listener (cn.waps, not to be had here).
package cn.waps;

public interface UpdatePointsListener {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
