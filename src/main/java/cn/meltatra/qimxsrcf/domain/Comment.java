/*
 * Holds one comment as set field by field: its id, the poster's nickname, the realName marker, a
 * longComment value, the date-time text and the comment text.
 */
package cn.meltatra.qimxsrcf.domain;

public class Comment {

	private int commentId;
	private String nickName;
	// 1 = real-name user
	private int realName;
	private int longComment;
	/**
	 * The date-time is stored exactly as given; nothing here parses or formats it.
	 */
	private String commentDatetime;
	private String commentContext;

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getRealName() {
		return realName;
	}

	public void setRealName(int realName) {
		this.realName = realName;
	}

	public void setLongComment(int longComment) {
		this.longComment = longComment;
	}

	public String getCommentDatetime() {
		return commentDatetime;
	}

	public void setCommentDatetime(String commentDatetime) {
		this.commentDatetime = commentDatetime;
	}

	public String getCommentContext() {
		return commentContext;
	}

	public void setCommentContext(String commentContext) {
		this.commentContext = commentContext;
	}
}
