/*
 * Runtime-retained field annotation carrying a view id and a click flag, so reflection can read
 * both.
 */
package social.ibananas.cn.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解控件用的注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {
    public int id();

    public boolean click() default false;
}
