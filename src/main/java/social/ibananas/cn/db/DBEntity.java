package social.ibananas.cn.db;

/**
 * DB目录下实体类的父类
 */
public abstract class DBEntity {
}
