/*
 * Base fragment that clears its arguments on every resume and empties the saved-state bundle, so
 * neither is carried over.
 */
package com.cydeza.cydeza;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public class BaseMiddleFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }
}
