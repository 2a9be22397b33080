/*
 * Serves both for one stock (code, name, change amount, latest index, status) and for one block
 * (id, name, stock count, colour flag). StockMenuPopAdapter reads only the block fields.
 */
package cn.meltatra.qimxsrcf.domain;

public class Stock {

	private String stockCode;
	private String stockName;
	/**
	 * The change amount and latest index are kept as text, so they display as set, with no number
	 * formatting here.
	 */
	private String increaseAmount;
	private String lastestIndex;
	private int status;
	private int blockId;
	private String blockName;
	// number of stocks in the block
	private int nStockCode;
	// 0 = current mode, 1 = others
	private int itemcolor;

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getIncreaseAmount() {
		return increaseAmount;
	}

	public void setIncreaseAmount(String increaseAmount) {
		this.increaseAmount = increaseAmount;
	}

	public String getLastestIndex() {
		return lastestIndex;
	}

	public void setLastestIndex(String lastestIndex) {
		this.lastestIndex = lastestIndex;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getBlockId() {
		return blockId;
	}

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public String getBlockName() {
		return blockName;
	}

	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	/**
	 * The getter keeps the casing getnStockCode. StockMenuPopAdapter calls it by this exact name,
	 * so a rename must change that call too.
	 */
	public int getnStockCode() {
		return nStockCode;
	}

	public void setnStockCode(int nStockCode) {
		this.nStockCode = nStockCode;
	}

	/**
	 * StockMenuPopAdapter gives the itemmodecount colour to any value other than 0, not just 1.
	 * For example, 2 is also drawn as a non-current mode.
	 */
	public int getItemcolor() {
		return itemcolor;
	}

	public void setItemcolor(int itemcolor) {
		this.itemcolor = itemcolor;
	}
}
