/*
 * Pairs a label string with a checked flag. The flag stays false until setIsCheck runs.
 */
package social.ibananas.cn.entity;

public class MeLabel {
	private String meLabel;
	private boolean isCheck;
	public String getMeLabel() {
		return meLabel;
	}
	public void setMeLabel(String meLabel) {
		this.meLabel = meLabel;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
}
