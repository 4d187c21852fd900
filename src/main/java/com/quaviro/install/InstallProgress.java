package com.quaviro.install;

/**
 * One step of an install: a message for the user and the percent done.
 */
public class InstallProgress {
    protected String message;
    protected int percent;

    public String getMessage() {
        return message;
    }

    public InstallProgress setMessage(String message) {
        this.message = message;
        return this;
    }

    public int getPercent() {
        return percent;
    }

    public InstallProgress setPercent(int percent) {
        this.percent = percent;
        return this;
    }
}
