/*
 * Stand-in for the Android data-binding runtime (no such tool runs here): only the members this app calls.
 * No binding in this app observes a bean, so a change has no one to tell.
 */
package android.databinding;

public class BaseObservable {
    /**
     * Empty here; the real BaseObservable tells its registered property-change callbacks.
     */
    public void notifyPropertyChanged(int fieldId) {
    }
}
