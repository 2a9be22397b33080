/*
 * Holds two kinds of record in one class: folder fields (folderId, folderName, noReadCount) and
 * item fields (id, modeId, modeName, typeId, title, date, left, right). Each field has a matching
 * getter and setter, which is what the Jackson bean mapping reads and writes by property name.
 */
package cn.meltatra.qimxsrcf.domain;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A favourite folder or a favourite item. The folder list is cached with Jackson and read back by
 * JsonUtil.parseCollectData2; null values are left out.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Collect {

	/**
	 * Int fields like this one can never be null, so NON_NULL never drops them. An unset folderId
	 * is written as 0.
	 */
	private int folderId;
	private String folderName;
	private int noReadCount;
	private int id;
	private int modeId;
	private String modeName;
	private int typeId;
	/**
	 * String fields like title stay null until set, and a null one is left out of the JSON instead
	 * of being written as null.
	 */
	private String title;
	private String date;
	private String left;
	private String right;

	public int getFolderId() {
		return folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getNoReadCount() {
		return noReadCount;
	}

	public void setNoReadCount(int noReadCount) {
		this.noReadCount = noReadCount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getModeId() {
		return modeId;
	}

	public void setModeId(int modeId) {
		this.modeId = modeId;
	}

	public String getModeName() {
		return modeName;
	}

	public void setModeName(String modeName) {
		this.modeName = modeName;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLeft() {
		return left;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}
}
