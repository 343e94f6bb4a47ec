package android.databinding;

/**
 * The component interface that the data binding compiler writes into each app. No layout of this
 * app uses binding adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
