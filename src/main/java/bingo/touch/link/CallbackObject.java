package bingo.touch.link;

/**
 * The outcome of a task: whether it succeeded, and its result or error message.
 */
public class CallbackObject {
    public boolean success;
    public Object result;
    public String message;

    public CallbackObject(boolean success, Object result, String message) {
        this.success = success;
        this.result = result;
        this.message = message;
    }
}
