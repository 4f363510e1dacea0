// Stand-in for material-dialogs' DialogAction (com.afollestad.material-dialogs, which needs the
// pre-androidx support library that is not served here): a replacement written for this build.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
