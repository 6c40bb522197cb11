// Stand-in for the support library's FragmentTransaction under its shrunk name `H`: hands on to the
// framework's FragmentTransaction.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class H {
    final FragmentTransaction transaction;

    H(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public H a(int containerId, l fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    public H b(int containerId, l fragment, String tag) {
        transaction.replace(containerId, fragment, tag);
        return this;
    }

    public H c(l fragment) {
        transaction.remove(fragment);
        return this;
    }

    public H a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public int a() {
        return transaction.commit();
    }

    public int b() {
        return transaction.commitAllowingStateLoss();
    }
}
