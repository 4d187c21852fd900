/*
 * Activity that reuses SharedToBlogActivity unchanged under a separate class name.
 */
package com.quaviro.tweet;

public class SharedToWbInnerActivity extends SharedToBlogActivity {

}
