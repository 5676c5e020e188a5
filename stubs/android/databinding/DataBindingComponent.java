/*
 * Stand-in for the data binding runtime (android.databinding, served in no version). The app
 * declares no binding adapters of its own, so a component holds nothing.
 */
package android.databinding;

public interface DataBindingComponent {
}
