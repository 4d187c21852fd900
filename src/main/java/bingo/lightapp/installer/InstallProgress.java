/*
 * Mutable progress record for an install, carrying the current step, a progress/total pair and the
 * model being installed. Each setter returns this, so an update can be built in one chained
 * expression.
 */
package bingo.lightapp.installer;

/**
 * 安装进度
 */
public class InstallProgress<T> {
    public enum Step{
        onStart,
        onDownload,
        onUnzip,
    }

    protected Step step;
    protected long progress;
    protected long total;
    protected T model;

    public int getPercent(){
        // A zero total gives 0 instead of dividing by zero; otherwise progress 50 of total 200
        // yields 50*100/200 = 25.
        if(total == 0)
            return 0;
        return (int) (progress * 100 / total);
    }

    public Step getStep() {
        return step;
    }

    public InstallProgress setStep(Step step) {
        this.step = step;
        return  this;
    }

    public long getProgress() {
        return progress;
    }

    public InstallProgress setProgress(long progress) {
        this.progress = progress;
        return  this;
    }

    public long getTotal() {
        return total;
    }

    public InstallProgress setTotal(long total) {
        this.total = total;
        return this;
    }

    public T getModel() {
        return model;
    }

    public InstallProgress setModel(T model) {
        this.model = model;
        return this;
    }
}
