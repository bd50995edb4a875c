/*
 * Download-service callback that ignores progress updates and turns each task error into a message
 * to the activity.
 */
package com.torberix.vipimage;

import com.torberix.download.service.TaskCallbackStub;

class ServiceCallbackAdapter extends TaskCallbackStub
{
        final VipImageActivity activity;

        ServiceCallbackAdapter(VipImageActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onTaskUpdate(int taskId, String taskUrl) 
            {
                
            }

            @Override
            public void onTaskError(int taskId, String taskUrl) 
            {
                // The task id is used as the message code and the task URL as its text.
                activity.sendMsg(taskId, taskUrl);
            }
}
