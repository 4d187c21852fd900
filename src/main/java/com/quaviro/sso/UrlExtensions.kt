/*
 * Joins two path parts with a single slash after turning backslashes into slashes; at most one
 * edge slash is trimmed on each side.
 */
package com.quaviro.sso

fun String.combineUrl(subPath: String): String {
    var leftPath = this.replace("\\", "/")
    var rightPath = subPath.replace("\\", "/")

    if (leftPath.last() == '/') {
        leftPath = leftPath.substring(0, leftPath.length - 1)
    }

    if (rightPath[0] == '/') {
        rightPath = rightPath.substring(1, rightPath.length)
    }

    // For example, "a\\" and "/b" give "a/b".
    return "$leftPath/$rightPath"
}
