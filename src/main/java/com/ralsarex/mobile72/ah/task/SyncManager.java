/*
 * Holds a task manager and the application instance for synchronisation. In the shown code,
 * startSync reports false and both stop methods return without doing anything.
 */
package com.ralsarex.mobile72.ah.task;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.SchoolApp;

public class SyncManager implements Consts.DATA_TYPE{

    private TaskManager mTaskManager;
    private SchoolApp mSchoolApp;

    
    public SyncManager(TaskManager taskManager) {
        this.mTaskManager = taskManager;
        this.mSchoolApp = SchoolApp.getInstance();
    }

    public boolean startSync() {
        return false;

    }

    public void stopAutoSync() {
    }

    public void stopSync() {
    }

}
