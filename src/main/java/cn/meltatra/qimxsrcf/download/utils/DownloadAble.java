package cn.meltatra.qimxsrcf.download.utils;

/**
 * 下载请求
 * 
 * What to fetch and where to save it. An empty name lets DownloadTask take the name from the URL.
 */
public class DownloadAble {

	private String type;
	private String url;
	/**
	 * dir and name together give the target file. DownloadJob passes them on unchanged through
	 * getDir and getName.
	 */
	private String dir;
	private String name;

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
