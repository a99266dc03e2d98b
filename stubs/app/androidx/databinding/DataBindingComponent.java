// Stand-in for the androidx.databinding runtime (not served): the component a binding is made
// with. The generated one hands out instances of the app's binding adapters; this app's adapters
// are all static, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
