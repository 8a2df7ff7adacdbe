/*
 * Holds one int, isReport, with a plain getter and setter.
 */
package social.ibananas.cn.entity;

public class UserIsReport {
	private int isReport;

	public int getIsReport() {
		return isReport;
	}

	public void setIsReport(int isReport) {
		this.isReport = isReport;
	}
}
