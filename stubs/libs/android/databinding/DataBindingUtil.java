/*
 * Stand-in for the Android data-binding runtime (no such tool runs here): only the members this app calls.
 * As the generated code would, it binds a layout to the class named after it: layout bind_pen_activity
 * gives <package>.databinding.BindPenActivityBinding, built by its static bind(View).
 */
package android.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    @SuppressWarnings("unchecked")
    public static <T> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        StringBuilder name = new StringBuilder();
        for (String part : activity.getResources().getResourceEntryName(layoutId).split("_")) {
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        try {
            // Finds the binding class by name through reflection, where the real runtime uses its
            // generated binding mapper.
            Class<?> binding = Class.forName(activity.getPackageName() + ".databinding." + name + "Binding");
            return (T) binding.getMethod("bind", View.class).invoke(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no binding for layout " + layoutId, e);
        }
    }
}
