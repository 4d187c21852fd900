package bingo.touch.link;

/**
 * A running task: its expected size in bytes (0 when unknown) and whether it was cancelled.
 */
public class TaskObject {
    protected int size;
    protected volatile boolean cancel;

    public TaskObject(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void cancel() {
        cancel = true;
    }
}
