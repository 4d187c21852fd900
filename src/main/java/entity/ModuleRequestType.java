/*
 * Lists three kinds of module request: common, keyword and filter.
 */
package entity;

public enum ModuleRequestType {

    COMMON, KEY_WORD, FILTER
}
