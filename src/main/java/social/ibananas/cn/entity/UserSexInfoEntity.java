/*
 * Two int fields with plain accessors. Neither value is checked, so any int passes through
 * unchanged.
 */
package social.ibananas.cn.entity;

/**
 * 用户性别描述
 */
public class UserSexInfoEntity {
	/**
	 * 用户性别是否为Null
	 */
	private int sexIsnull;
	/**
	 * 用户性别
	 */
	private int sex;

	public int getSexIsnull() {
		return sexIsnull;
	}

	public void setSexIsnull(int sexIsnull) {
		this.sexIsnull = sexIsnull;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
