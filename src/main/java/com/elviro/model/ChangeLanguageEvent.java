/*
 * Holds one language string, set by the constructor and publicly writable.
 */
package com.elviro.model;

public class ChangeLanguageEvent {

    public String language;

    public ChangeLanguageEvent(String language) {
        this.language = language;
    }
}
