/*
 * Binds fields marked with InjectView to views found under a root view by the annotation's id. For
 * views marked clickable, it registers the target object itself as their click listener.
 */
package social.ibananas.cn.framework;

import android.view.View;

import java.lang.reflect.Field;

import social.ibananas.cn.db.InjectView;

/**
 * 按 @InjectView 注解绑定控件
 */
public class InjectUtil {

    /**
     * @param target 持有注解字段的Activity或Fragment；click=true 时它就是点击监听
     * @param root   从中查找控件的根View
     */
    public static void initBindView(Object target, View root) {
        // Only fields declared on the target's own class are scanned, so annotated fields
        // inherited from a superclass stay unbound.
        for (Field field : target.getClass().getDeclaredFields()) {
            InjectView inject = field.getAnnotation(InjectView.class);
            if (inject == null) {
                continue;
            }
            View view = root.findViewById(inject.id());
            try {
                field.setAccessible(true);
                field.set(target, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            if (inject.click() && view != null) {
                view.setOnClickListener((View.OnClickListener) target);
            }
        }
    }
}
