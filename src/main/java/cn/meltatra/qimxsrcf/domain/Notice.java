/*
 * Holds one alert setting: a type id, a roam name and id, an int alert value, a stock code and
 * name, and the three string flags alerta to alertc.
 */
package cn.meltatra.qimxsrcf.domain;

public class Notice {

	/**
	 * typeId is a String here, unlike the int typeId in Order, Collect and Detail. Comparing
	 * across them needs a conversion.
	 */
	private String typeId;
	private String roamName;
	private int roamId;
	/**
	 * The int alert and the three string flags are kept side by side. No setter here updates one
	 * from the other.
	 */
	private int alert;
	private String stkCode;
	private String stkName;
	// alert flags "0"/"1"; never null
	private String alerta = "0";
	private String alertb = "0";
	private String alertc = "0";

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getRoamName() {
		return roamName;
	}

	public void setRoamName(String roamName) {
		this.roamName = roamName;
	}

	public int getRoamId() {
		return roamId;
	}

	public void setRoamId(int roamId) {
		this.roamId = roamId;
	}

	public int getAlert() {
		return alert;
	}

	public void setAlert(int alert) {
		this.alert = alert;
	}

	public String getStkCode() {
		return stkCode;
	}

	public void setStkCode(String stkCode) {
		this.stkCode = stkCode;
	}

	public String getStkName() {
		return stkName;
	}

	public void setStkName(String stkName) {
		this.stkName = stkName;
	}

	public String getAlerta() {
		return alerta;
	}

	public void setAlerta(String alerta) {
		this.alerta = alerta;
	}

	public String getAlertb() {
		return alertb;
	}

	public void setAlertb(String alertb) {
		this.alertb = alertb;
	}

	public String getAlertc() {
		return alertc;
	}

	public void setAlertc(String alertc) {
		this.alertc = alertc;
	}
}
