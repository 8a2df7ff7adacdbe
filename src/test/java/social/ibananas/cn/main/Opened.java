/*
 * Keeps every activity controller it builds in a list so that closeAll can pause, stop and destroy
 * each one after a test. Tests call start while they run and call closeAll from their teardown.
 */
package social.ibananas.cn.main;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Test helper: starts screens and destroys them after the test, so that none stays on the event bus. */
final class Opened {

    private final List<ActivityController<?>> all = new ArrayList<>();

    <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T start(Intent intent) {
        try {
            // The activity class is read from the intent's component, so an intent without an
            // explicit component throws NullPointerException here before any activity is built.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            all.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    void closeAll() {
        for (ActivityController<?> c : all) {
            c.pause().stop().destroy();
        }
        all.clear();
    }
}
