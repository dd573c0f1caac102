/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.operate;

/** The progress an operation reports. */
public class OperateProgress {

    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
