/*
 * Holds one link and its title, both text and null until set.
 */
package cn.meltatra.qimxsrcf.domain;

public class Guide {

	private String link;
	private String title;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
