/*
 * Values tell the login popup which photo flow started it.
 */
package social.ibananas.cn.appenum;

/**
 * 登录弹框的类型 上传照片，拍照，发帖上传照片，发帖拍照，申请女神上传照片
 */

public enum LoginPopCameraType {
    medata, postcreate, goddesspostcreate, applygoddess,login
}
