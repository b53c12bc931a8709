package com.ralsarex.mobile72.ah.task;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求管理器: keeps the running tasks so they can be stopped by class. A task leaves the manager
 * when it finishes or is stopped.
 */
public class RequestManager {

    private final List<IManageableTask> mTasks = new ArrayList<IManageableTask>();

    public RequestManager() {
    }

    public void manageTask(AbstractAsyncRequestTask<?> task) {
        synchronized (mTasks) {
            if (!mTasks.contains(task)) {
                mTasks.add(task);
            }
        }
        task.setRequestManager(this);
    }

    /**
     * Called by a task that has finished or was stopped.
     */
    void removeTask(IManageableTask task) {
        synchronized (mTasks) {
            mTasks.remove(task);
        }
    }

    /**
     * Stops every managed task that is an instance of clss (subclasses included, TaskManager runs
     * anonymous subclasses), without callback.
     */
    public <T extends IManageableTask> void stopTask(Class<T> clss) {
        List<IManageableTask> toStop = new ArrayList<IManageableTask>();
        synchronized (mTasks) {
            for (IManageableTask task : mTasks) {
                if (clss.isInstance(task)) {
                    toStop.add(task);
                }
            }
            mTasks.removeAll(toStop);
        }
        for (IManageableTask task : toStop) {
            task.stop(false);
        }
    }

    public void stopAll() {
        List<IManageableTask> toStop;
        synchronized (mTasks) {
            toStop = new ArrayList<IManageableTask>(mTasks);
            mTasks.clear();
        }
        for (IManageableTask task : toStop) {
            task.stop(false);
        }
    }

    /**
     * Whether a task that is an instance of clss is still managed (started and not yet finished).
     */
    public boolean contains(Class<?> clss) {
        synchronized (mTasks) {
            for (IManageableTask task : mTasks) {
                if (clss.isInstance(task)) {
                    return true;
                }
            }
        }
        return false;
    }
}
