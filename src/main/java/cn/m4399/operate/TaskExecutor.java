package cn.m4399.operate;

import android.content.Context;

/**
 * Runs tasks on the SDK's background executor.
 */
public abstract class TaskExecutor {
    public static void submit(Task task) {
        AppContext.executor().execute(task);
    }

    /**
     * A task of a request, run off the main thread.
     */
    public abstract static class Task extends cn.m4399.operate.Task {
        protected final Context context;
        protected final RequestContext requestContext;

        protected Task(Context context, RequestContext requestContext) {
            this.context = context;
            this.requestContext = requestContext;
        }
    }
}
