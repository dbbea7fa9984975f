package com.cydeza.cydeza.interfaces;

/**
 * Provides the search result callback.
 */
public interface SearchSelectionResultListener {

    /**
     * set search result to listener from search screen.
     *
     * @param result      search object parameter has been implemented in various types.
     * @param requestCode request code exchanged between caller and receiver.
     */
    void onResultReceive(Object result, int requestCode);
}
