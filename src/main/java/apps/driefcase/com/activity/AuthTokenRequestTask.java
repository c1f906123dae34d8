/*
 * Runnable run on the UI thread that asks the activity for an auth token, passing the health id
 * from the held profile response.
 */
package apps.driefcase.com.activity;

class AuthTokenRequestTask implements Runnable {
    final DelayedProfileFetchTask fetchTask;

    AuthTokenRequestTask(DelayedProfileFetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void run() {
        DelayedProfileFetchTask delayedProfileFetchTask = this.fetchTask;
        delayedProfileFetchTask.activity.requestAuthToken(delayedProfileFetchTask.response.getHealthId());
    }
}
