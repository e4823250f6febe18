/*
 * Stand-in for the data-binding compiler's generated DataBindingComponent (the served runtime,
 * com.android.databinding:library 1.3.1, expects the app to generate it). This app binds no
 * custom adapters, so it is empty.
 */
package android.databinding;

public interface DataBindingComponent {
}
