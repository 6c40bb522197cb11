// Stand-in for the support library's Fragment under its shrunk name `l`. Not the library: it hands
// each shrunk member on to the framework's DialogFragment, which acts as a plain fragment when added
// to a container and as a dialog when shown.
package android.support.v4.app;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class l extends DialogFragment {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a(context);
    }

    public void a(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c(savedInstanceState);
    }

    public void c(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Q();
    }

    public void Q() {
    }

    @Override
    public void onDestroyView() {
        M();
        super.onDestroyView();
    }

    public void M() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        N();
    }

    public void N() {
    }

    public void m(Bundle args) {
        setArguments(args);
    }

    public Bundle i() {
        return getArguments();
    }

    public Activity d() {
        return getActivity();
    }

    public Context k() {
        return getContext();
    }
}
