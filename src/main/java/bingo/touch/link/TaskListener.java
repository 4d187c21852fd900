package bingo.touch.link;

/**
 * Lifecycle callbacks for a task: begin, zero or more progress reports, then finish.
 */
public interface TaskListener{
    /**
     * 任务开始
     */
    void onTaskBegin();
    
    /**
     * 任务进度
     * @param values
     */
    void onTaskProgress(Integer... values);

    /**
     * 任务结束
     * @param result
     */
    void onTaskFinish(CallbackObject result);
}
