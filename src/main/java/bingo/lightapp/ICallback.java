/*
 * Result sink shared by the Cordova and JSCallback adapters: success with or without a value, or
 * an error.
 */
package bingo.lightapp;

public interface ICallback {

    public void success();

    public void success(Object val);

    public void error(Object val);
}
