/*
 * Declares two private fields, a UserInfo and a Group, and no methods.
 */
package social.ibananas.cn.entity;

public class SearchList {
	private UserInfo users;
	private Group group;
}
