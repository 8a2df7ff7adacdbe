/*
 * Carries one int value, isGoddess, with a plain getter and setter.
 */
package social.ibananas.cn.entity;

public class GoddessInfo {

	private int isGoddess;

	public int getIsGoddess() {
		return isGoddess;
	}

	public void setIsGoddess(int isGoddess) {
		this.isGoddess = isGoddess;
	}
}
