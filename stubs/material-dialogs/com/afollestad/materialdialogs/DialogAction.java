// Stand-in for material-dialogs' DialogAction (the served AAR needs the old support library): the button pressed.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
