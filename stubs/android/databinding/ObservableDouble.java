/*
 * Stand-in for the data binding runtime (android.databinding, served in no version): a double
 * whose callbacks hear of each real change.
 */
package android.databinding;

public class ObservableDouble extends BaseObservable {
    private double value;

    public ObservableDouble() {
    }

    public ObservableDouble(double value) {
        this.value = value;
    }

    public double get() {
        return value;
    }

    public void set(double value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
