/*
 * Holds one item id, which reads 0 until set.
 */
package cn.meltatra.qimxsrcf.domain;

public class OfflineOrder {

	private int itemId;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
}
