/*
 * Holds one article's detail page. It has identity (id, modeId, modeName), the title and abstract,
 * and author and institute as id-and-name pairs. It also has an attached file described by size,
 * URL, docType and urlType, plus property rows, counters and per-action enable flags. Nothing here
 * derives one field from another: each value is exactly what its setter last stored.
 */
package cn.meltatra.qimxsrcf.domain;

public class Detail {

	private int id;
	private int modeId;
	private String modeName;
	private String title;
	private String abstractTxt;
	/**
	 * Author and institute ids are Strings, unlike the int id and modeId. A missing one therefore
	 * stays null instead of reading as 0.
	 */
	private String authorID;
	private String authorName;
	private String instituteID;
	private String instituteName;
	/**
	 * fileSize is text, so it keeps whatever form it was set in. Nothing here turns it into a byte
	 * count.
	 */
	private String fileSize;
	private String fileUrl;
	/**
	 * docType and urlType have no named constants here. An unset one reads as 0, so a caller
	 * cannot tell "unset" from a real type 0.
	 */
	private int docType;
	private int urlType;
	// one joined text per property row
	private String[] propertyRows;
	/**
	 * The counters start at 0 and change only through their setters. Nothing here increments them,
	 * so a new count needs a fresh set call.
	 */
	private int attention;
	private int colletion;
	private int commentCount;
	private int readCount;
	private int support;
	private int transmit;
	/**
	 * Every Enable flag reads false until its setter is called.
	 */
	private boolean attentionEnable;
	private boolean colletionEnable;
	private boolean commentEnable;
	/**
	 * commentExist and commentCount are set independently, and this class does not keep them
	 * consistent with each other.
	 */
	private boolean commentExist;
	private boolean supportEnable;
	private boolean transmitEnable;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAbstractTxt() {
		return abstractTxt;
	}

	public void setAbstractTxt(String abstractTxt) {
		this.abstractTxt = abstractTxt;
	}

	public String getAuthorID() {
		return authorID;
	}

	public void setAuthorID(String authorID) {
		this.authorID = authorID;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getInstituteID() {
		return instituteID;
	}

	public void setInstituteID(String instituteID) {
		this.instituteID = instituteID;
	}

	public String getInstituteName() {
		return instituteName;
	}

	public void setInstituteName(String instituteName) {
		this.instituteName = instituteName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getDocType() {
		return docType;
	}

	public void setDocType(int docType) {
		this.docType = docType;
	}

	public int getUrlType() {
		return urlType;
	}

	public void setUrlType(int urlType) {
		this.urlType = urlType;
	}

	/**
	 * Returns the stored array itself, so a caller changing its elements changes this Detail too.
	 * The array is null until set, unlike Order's propert, which starts empty.
	 */
	public String[] getPropertyRows() {
		return propertyRows;
	}

	public void setPropertyRows(String[] propertyRows) {
		this.propertyRows = propertyRows;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}

	public void setColletion(int colletion) {
		this.colletion = colletion;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getSupport() {
		return support;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public void setTransmit(int transmit) {
		this.transmit = transmit;
	}

	public boolean isAttentionEnable() {
		return attentionEnable;
	}

	public void setAttentionEnable(boolean attentionEnable) {
		this.attentionEnable = attentionEnable;
	}

	public boolean isColletionEnable() {
		return colletionEnable;
	}

	public void setColletionEnable(boolean colletionEnable) {
		this.colletionEnable = colletionEnable;
	}

	public boolean isCommentEnable() {
		return commentEnable;
	}

	public void setCommentEnable(boolean commentEnable) {
		this.commentEnable = commentEnable;
	}

	public boolean isCommentExist() {
		return commentExist;
	}

	public void setCommentExist(boolean commentExist) {
		this.commentExist = commentExist;
	}

	public boolean isSupportEnable() {
		return supportEnable;
	}

	public void setSupportEnable(boolean supportEnable) {
		this.supportEnable = supportEnable;
	}

	public boolean isTransmitEnable() {
		return transmitEnable;
	}

	public void setTransmitEnable(boolean transmitEnable) {
		this.transmitEnable = transmitEnable;
	}
}
