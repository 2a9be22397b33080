package cn.meltatra.qimxsrcf.domain;

import java.util.Map;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A list row: subscription item, article, or favourite folder. Written with Jackson into the
 * cache files read back by JsonUtil.parseOrderData2/parseOrdersData2; null values are left out so
 * they do not come back as "null".
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Order {

	// server "ID"; passed on as the String extra "ID"
	private String id;
	private String authorID;
	private String instituteID;
	/**
	 * The int and boolean fields are always written to the cache, 0 and false included. Only null
	 * Strings, arrays and the map are left out.
	 */
	private int typeId;
	private int modeId;
	private int itemId;
	private String itemName;
	// a number as text (Integer.parseInt in HomePageAdapter); never null
	private String noReadNum = "0";
	// TimeUtil.StockTime() form "yyyy-MM-dd  HH:mm:ss"
	private String date;
	private String title;
	private String abstracTxt;
	// never null: the adapters read getPropert().length
	private String[] propert = new String[0];
	// 1 = read
	private int readflag;
	private int alert;
	private int deleteBtn;
	private int swipeBtn;
	private int acount_read;
	private boolean markCheck;
	private int onOff;
	// 0 shows the status text, 1 hides it
	private int over;
	// 1 shows the row spinner
	private int progress;
	private String finishitem;
	// position -> itemId of a waiting offline download
	private Map<Integer, Integer> map;
	// favourite folder id
	private int idd;
	// favourite folder name
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAuthorID() {
		return authorID;
	}

	public void setAuthorID(String authorID) {
		this.authorID = authorID;
	}

	public String getInstituteID() {
		return instituteID;
	}

	public void setInstituteID(String instituteID) {
		this.instituteID = instituteID;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getModeId() {
		return modeId;
	}

	public void setModeId(int modeId) {
		this.modeId = modeId;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getNoReadNum() {
		return noReadNum;
	}

	/**
	 * Pass a number as text, such as "3". A null or "" here makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void setNoReadNum(String noReadNum) {
		this.noReadNum = noReadNum;
	}

	public String getDate() {
		return date;
	}

	/**
	 * The format has two spaces between date and time. A pattern with one space will not parse it.
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAbstracTxt() {
		return abstracTxt;
	}

	public void setAbstracTxt(String abstracTxt) {
		this.abstracTxt = abstracTxt;
	}

	public String[] getPropert() {
		return propert;
	}

	/**
	 * Pass new String[0] rather than null, because readers take getPropert().length without a
	 * check.
	 */
	public void setPropert(String[] propert) {
		this.propert = propert;
	}

	public int getReadflag() {
		return readflag;
	}

	public void setReadflag(int readflag) {
		this.readflag = readflag;
	}

	public int getAlert() {
		return alert;
	}

	public void setAlert(int alert) {
		this.alert = alert;
	}

	public int getDeleteBtn() {
		return deleteBtn;
	}

	public void setDeleteBtn(int deleteBtn) {
		this.deleteBtn = deleteBtn;
	}

	public int getSwipeBtn() {
		return swipeBtn;
	}

	public void setSwipeBtn(int swipeBtn) {
		this.swipeBtn = swipeBtn;
	}

	public int getAcount_read() {
		return acount_read;
	}

	public void setAcount_read(int acount_read) {
		this.acount_read = acount_read;
	}

	public boolean isMarkCheck() {
		return markCheck;
	}

	public void setMarkCheck(boolean markCheck) {
		this.markCheck = markCheck;
	}

	public int getOnOff() {
		return onOff;
	}

	public void setOnOff(int onOff) {
		this.onOff = onOff;
	}

	public int getOver() {
		return over;
	}

	public void setOver(int over) {
		this.over = over;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getFinishitem() {
		return finishitem;
	}

	public void setFinishitem(String finishitem) {
		this.finishitem = finishitem;
	}

	public Map<Integer, Integer> getMap() {
		return map;
	}

	public void setMap(Map<Integer, Integer> map) {
		this.map = map;
	}

	public int getIdd() {
		return idd;
	}

	public void setIdd(int idd) {
		this.idd = idd;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
