// Stand-in for the analytics service's event: it only holds the event's name for Answers.
package com.crashlytics.android.answers;

public class CustomEvent {

    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
