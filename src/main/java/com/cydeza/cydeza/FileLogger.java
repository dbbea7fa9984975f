/*
 * Offers a package-private constructor and a log method that returns without using the message.
 */
package com.cydeza.cydeza;

public class FileLogger {

    FileLogger() {
    }

    public void log(String message) {
    }
}
