package social.ibananas.cn.entity;

/**
 * Success marker for calls whose reply carries no data the caller reads: only the reply code
 * matters, so the class has no fields.
 */
public class Status {
}
