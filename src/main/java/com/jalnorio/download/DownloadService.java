/*
 * Runs a queue of downloads as an Android service. Tasks are registered in allTasks, indexed by
 * URL and id, and move between runningTasks, capped by maxRunningTasks, and waitingTasks.
 * Scheduling and worker control run on a dedicated HandlerThread, while listener callbacks are
 * posted to the main looper through weak references. Task and service changes mark the resume
 * state dirty or urgent; saveResume writes every task as zlib-compressed JSON, and loadResume
 * reads it back at creation. The service stays started and in the foreground only while a queue
 * holds a task.
 */
package com.jalnorio.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.jalnorio.ZlibUtil;
import com.jalnorio.mediaplayer.CachingMediaPlayer;
import com.jalnorio.mediaplayer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service {

    /**
     * The notify methods post each of these callbacks to the main looper through a runnable, never
     * calling them on the loop thread directly.
     */
    public interface DownloadListener {
        void onServiceUpdated();
        void onTaskUpdated(DownloadTask task);
        void onTaskProgress(DownloadTask task);
    }

    /**
     * Holds WeakReference wrappers around DownloadListener instances. Cleared references are
     * pruned during notification, and the copy-on-write set allows that removal while iterating.
     */
    final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();

    /**
     * Insertion-ordered registry of every task. It is also the lock that guards it and the two
     * maps, and the monitor that onCreate waits on.
     */
    final LinkedHashSet allTasks = new LinkedHashSet();
    private final IBinder binder = new LocalBinder();
    protected LinkedList runningTasks = new LinkedList();
    protected LinkedList waitingTasks = new LinkedList();
    /**
     * Upper bound on concurrently running tasks, enforced in scheduleTasks.
     */
    int maxRunningTasks = 1;
    boolean foregroundStarted = false;
    /**
     * Keyed by task URL, so addTask refuses a second task with the same URL.
     */
    Map tasksByUrl = new HashMap();
    Map tasksById = new HashMap();
    long lastSaveTime = System.currentTimeMillis();
    /**
     * Set by service-level changes to request a save after about one second, while resumeDirty,
     * set by task changes, waits about ten seconds.
     */
    boolean resumeUrgent = false;
    boolean resumeDirty;
    String resumeOldPath;
    String resumeNewPath;
    String resumePath;

    ConnectivityManager connectivityManager;
    BroadcastReceiver connectivityReceiver;

    /**
     * Mobile data is off by default, so only Wi-Fi allows downloads until this is set.
     */
    boolean allowMobileData = false;
    boolean networkAllowed = true;

    public class LocalBinder extends Binder {
    }

    /**
     * Holds the last start ID from onStartCommand, or -1 before any start and after stopSelf.
     * checkServiceLifecycle uses it to choose between stopSelf and startService.
     */
    private int serviceStartId = -1;

    private long totalSpeed;

    /**
     * Sums the speeds of running tasks only, and the total feeds the notification text.
     */
    void updateTotalSpeed() {
        long speed = 0;
        for (Object o : runningTasks) {
            speed += ((DownloadTask) o).getSpeed();
        }
        totalSpeed = speed;
    }

    public long getTotalSpeed(){
        return totalSpeed;
    }

    /**
     * Wi-Fi always allows downloads, any other network type only when allowMobileData is set, and
     * no active network blocks them. scheduleTasks reads the result.
     */
    void updateNetworkState() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                networkAllowed = true;
            } else {
                networkAllowed = allowMobileData;
            }
        } else {
            networkAllowed = false;
        }
    }

    protected String getDownloadRoot() {
        return getFilesDir().getPath() + File.separator + "DownloadRoot";
    }

    @Override
    public void onCreate() {
        //get resume file path
        resumePath = getDownloadRoot() + File.separator + "resume";
        resumeOldPath = resumePath + ".old";
        resumeNewPath = resumePath + ".new";

        // the network is known before the loop thread schedules the saved tasks
        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        updateNetworkState();

        // start loop thread
        loopThread = new HandlerThread("JalnorioDownloadServiceLoopThread");
        loopThread.start();
        mainHandler = new Handler(getMainLooper());
        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        loopHandler = new Handler(loopThread.getLooper());
        // block until the runnable posted to the loop thread notifies on allTasks
        synchronized (allTasks) {
            // Posting while holding the allTasks lock means the loop thread cannot notify before
            // wait() starts, because it needs the same lock, which wait() releases.
            loopHandler.post(new ServiceInitRunnable(this));
            try {
                allTasks.wait();
            } catch (InterruptedException e) {
                Log.e("JalnorioDownloadService", Log.getStackTraceString(e));
            }
        }

        // Posted after the init runnable, so the loop runs the first tick only after
        // initialisation.
        loopHandler.post(periodicTask);

        connectivityReceiver = new ServiceReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

        Log.d("JalnorioDownloadService", "download service was created!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY with the recorded start ID keeps the service running until
        // checkServiceLifecycle calls stopSelf with this ID.
        this.serviceStartId = startId;
        return START_STICKY;
    }

    /**
     * Example: with resumeUrgent set, a call 1500 ms after the last save writes the file, while a
     * task-only change (resumeDirty) at that moment waits until more than 10000 ms have passed.
     */
    void saveResumeThrottled() {
        if (resumeUrgent && System.currentTimeMillis() - lastSaveTime > 1000) {
            saveResume();
        } else if (resumeDirty && System.currentTimeMillis() - lastSaveTime > 10000) {
            saveResume();
        }
    }

    void saveResume() {
        Log.d("JalnorioDownloadService", "saving resume!");
        try {
            // Tasks are serialised under the allTasks lock, and the file work happens after the
            // lock is released.
            JSONArray tasksArray = new JSONArray();
            synchronized (allTasks) {
                for (Object task : allTasks) {
                    tasksArray.put(((DownloadTask) task).toJson());
                }
            }
            JSONObject resumeObject = new JSONObject();
            resumeObject.put("tasks", tasksArray);

            File resumeOldFile = new File(resumeOldPath);
            File resumeFile = new File(resumePath);
            File resumeNewFile = new File(resumeNewPath);
            // New data always goes to the .new file first, so a failed write leaves the current
            // resume file untouched.
            FileOutputStream output = new FileOutputStream(resumeNewFile);
            output.write(ZlibUtil.compress(resumeObject.toString().getBytes()));
            output.close();
            // The current file becomes .old before .new takes its place, so at every point either
            // the resume file or the .new file holds a complete copy.
            if (resumeOldFile.exists() && resumeFile.exists()) {
                resumeOldFile.delete();
            }
            if (resumeFile.exists()) {
                resumeFile.renameTo(resumeOldFile);
            }
            resumeNewFile.renameTo(resumeFile);
            resumeOldFile.delete();
        } catch (Exception e) {
            Log.e("JalnorioDownloadService", Log.getStackTraceString(e));
        }
        Log.d("JalnorioDownloadService", "resume was saved!");
        // The throttle timer and both flags are reset after every attempt, including one that
        // logged an exception.
        lastSaveTime = System.currentTimeMillis();
        resumeUrgent = false;
        resumeDirty = false;

    }

    void loadResume() {
        try {
            File resumeFile = new File(resumePath);
            File resumeNewFile = new File(resumeNewPath);
            // A missing resume file beside a .new file means a save stopped between its renames,
            // and the .new copy was fully written, so it is promoted.
            if (!resumeFile.exists() && resumeNewFile.exists()) {
                resumeNewFile.renameTo(resumeFile);
            }

            if (resumeFile.exists()) {
                FileInputStream input = new FileInputStream(resumeFile);
                byte[] buffer = new byte[input.available()];
                input.read(buffer);
                input.close();
                JSONObject object = new JSONObject(new String(ZlibUtil.decompress(buffer)));
                if (object.has("tasks")) {
                    JSONArray tasksJsonArray = object.getJSONArray("tasks");
                    for (int i = 0; i < tasksJsonArray.length(); i++) {
                        try {
                            // Each entry is restored independently, and a JSONException skips only
                            // that task.
                            DownloadTask task = new DownloadTask();
                            task.restoreFromJson(tasksJsonArray.getJSONObject(i));
                            // With startNow false, addTask only registers the task. Tasks saved as
                            // Running or Waiting are then forced into the waiting queue, and
                            // scheduleTasks starts as many as the limit and the network allow.
                            addTask(task, false);
                            if (task.getState() == DownloadState.Running ||
                                    task.getState() == DownloadState.Waiting) {
                                task.state = DownloadState.Waiting;
                                pauseTask(task);
                            }
                        } catch (JSONException e) {
                            Log.e("JalnorioDownloadService", Log.getStackTraceString(e));
                        }
                    }
                }
                scheduleTasks();
            }
        } catch (Exception e) {
            Log.e("JalnorioDownloadService", Log.getStackTraceString(e));
        }
    }

    /**
     * Creates the download root if needed and logs when the path still is not a directory
     * afterwards.
     */
    void ensureDownloadDir() {
        File file = new File(getDownloadRoot());
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file.isDirectory()) {
            Log.e("JalnorioDownloadService", String.format("create dir %s failed!", getDownloadRoot()));
        }
    }

    /**
     * Marks the resume state dirty, refreshes the notification and posts a state callback to every
     * live listener.
     */
    void notifyTaskUpdated(DownloadTask task) {
        resumeDirty = true;
        updateNotification();
        for (Object item : listeners) {
            WeakReference weakReference = (WeakReference) item;
            DownloadListener listener = (DownloadListener)weakReference.get();
            if (listener != null) {
                mainHandler.post(new StateNotifyRunnable(this, listener, task));
            } else {
                listeners.remove(weakReference);
            }
        }
    }

    /**
     * Progress refreshes the notification at most once per second through notifyProgressThrottled,
     * but every live listener still gets a posted callback for each call.
     */
    void notifyTaskProgress(DownloadTask task) {
        resumeDirty = true;
        notifyProgressThrottled();
        for (Object item : listeners) {
            WeakReference weakReference = (WeakReference) item;
            DownloadListener listener = (DownloadListener)weakReference.get();
            if (listener != null) {
                mainHandler.post(new ProgressNotifyRunnable(this, listener, task));
            } else {
                listeners.remove(weakReference);
            }
        }
    }

    /**
     * Service-level changes set resumeUrgent, so saveResumeThrottled writes within about a second.
     */
    void notifyServiceUpdated() {
        resumeUrgent = true;
        updateNotification();
        for (Object item : listeners) {
            WeakReference weakReference = (WeakReference) item;
            DownloadListener listener = (DownloadListener)weakReference.get();
            if (listener != null) {
                mainHandler.post(new ServiceUpdatedRunnable(this, listener));
            } else {
                listeners.remove(weakReference);
            }
        }
    }

    /**
     * Returns false and changes nothing when a task with the same URL exists. Otherwise it
     * registers the task under the lock and posts TaskAddedRunnable to the loop thread with
     * startNow.
     */
    boolean addTask(DownloadTask task, boolean startNow) {
        synchronized (allTasks) {
            if (tasksByUrl.containsKey(task.getUrl())) {
                return false;
            }
            allTasks.add(task);
            tasksByUrl.put(task.getUrl(), task);
            tasksById.put(task.getTaskId(), task);
        }
        loopHandler.post(new TaskAddedRunnable(this, startNow, task));
        return true;
    }

    /**
     * Synchronising on the task makes worker creation happen once. VIDEOSEG tasks get a
     * CachingMediaPlayer and HTTP tasks an HttpDownloadTask, both driven by loopHandler, and the
     * service listener is attached only to a new worker.
     */
    void createWorker(DownloadTask task) {
        synchronized (task) {
            if (task.worker == null) {
                switch (task.getType()) {
                    case VIDEOSEG:
                        task.worker = new CachingMediaPlayer(DownloadService.this, loopHandler, task.getDir(), task.getUrl(), task.getPreferQualities(), task.getServers());
                        break;
                    case HTTP:
                        task.worker = new HttpDownloadTask(DownloadService.this, loopHandler, task.getDir(), task.getUrl(), task.getExtension());
                        break;
                }

                task.worker.addListener(new ServiceTaskListener(DownloadService.this, task));
            }
        }
    }


    void startTask(DownloadTask task) {
        activateTask(task, false);
    }


    /**
     * Ignores tasks that are no longer registered. Syncing from the worker first catches a
     * download that already finished, and such a task returns before entering runningTasks; when
     * scheduleTasks has already polled it from waitingTasks, it leaves both queues.
     */
    void activateTask(DownloadTask task, boolean moveTop) {
        synchronized (allTasks) {
            if (!allTasks.contains(task)) return;
        }
        task.syncFromWorker();
        if (task.getState() == DownloadState.Completed) {
            return;
        }
        createWorker(task);

        // moveTop puts the task at the head of runningTasks, which makes it the last one that
        // scheduleTasks trims from the tail.
        waitingTasks.remove(task);
        if (moveTop) {
            runningTasks.addFirst(task);
        } else {
            runningTasks.add(task);
        }
        task.state = DownloadState.Running;
        task.worker.start();
        notifyTaskUpdated(task);
    }


    void pauseTask(DownloadTask task) {
        moveTaskToWaiting(task, false);
    }

    /**
     * Stops the worker but keeps it on the task, so a later activateTask restarts the same worker
     * instead of creating another. With moveTop the task goes to the head of waitingTasks and is
     * the next one started.
     */
    void moveTaskToWaiting(DownloadTask task, boolean moveTop) {
        synchronized (allTasks) {
            if (!allTasks.contains(task)) return;
        }

        if (task.worker != null) {
            task.worker.stop();
        }
        task.state = DownloadState.Waiting;
        runningTasks.remove(task);
        if (moveTop) {
            waitingTasks.addFirst(task);
        } else {
            waitingTasks.add(task);
        }
        notifyTaskUpdated(task);
    }

    /**
     * Limits the self-start in checkServiceLifecycle to once per second.
     */
    private long lastServiceKickTime = System.currentTimeMillis();

    /**
     * With both queues empty, the service stops itself with its last start ID and forgets that ID.
     * Otherwise, at most once a second, it starts itself again when no start ID is held, so
     * onStartCommand records a new one while work remains.
     */
    void checkServiceLifecycle() {
        // auto keep service alive
        if (runningTasks.size() == 0 && waitingTasks.size() == 0) {
            if (serviceStartId != -1) {
                stopSelf(serviceStartId);
                serviceStartId = -1;
            }
        } else if (System.currentTimeMillis() > lastServiceKickTime + 1000) {
            if (serviceStartId == -1) {
                startService(new Intent(this, getClass()));
            }
            lastServiceKickTime = System.currentTimeMillis();
        }
    }


    /**
     * Example with maxRunningTasks 1: running [A] and waiting [B, C] keeps A, while running [A, B]
     * moves B back to the head of waiting. Without an allowed network, every running task is moved
     * to the head of waiting, last one first, so their original order is kept.
     */
    void scheduleTasks() {
        if (networkAllowed) {

            while (runningTasks.size() < maxRunningTasks && waitingTasks.size() > 0) {
                startTask((DownloadTask) waitingTasks.poll());
            }

            while (runningTasks.size() > maxRunningTasks) {
                moveTaskToWaiting((DownloadTask) runningTasks.pollLast(), true);
            }

        } else {
            while (runningTasks.size() > 0) {
                moveTaskToWaiting((DownloadTask) runningTasks.pollLast(), true);
            }
        }

        checkServiceLifecycle();
        updateForeground();
    }


    /**
     * Starts the foreground state with notification ID 1 once a task is queued, and removes it
     * with its notification when both queues are empty. updateNotification reuses the same ID.
     */
    void updateForeground() {
        if (runningTasks.size() == 0 && waitingTasks.size() == 0) {
            if (foregroundStarted) {
                stopForeground(true);
                foregroundStarted = false;
            }
        } else {
            if (!foregroundStarted) {
                startForeground(1, buildNotification());
                foregroundStarted = true;
            }
        }
    }

    /**
     * The text shows getTotalSpeed() divided by 1000 with integer division, so 2500 becomes 2,
     * followed by the running and waiting counts.
     */
    protected Notification buildNotification() {
        return new Notification.Builder(this)
                .setSmallIcon(R.drawable.jalnorio_mediaplayer_buffering_anim)
                .setContentTitle("下载中")
                .setContentText(getTotalSpeed()/1000 + "/KBps " +  " " + runningTasks.size() + "任务下载中" + "   " + waitingTasks.size() + "个任务等待中")
                .build();
    }

    NotificationManager notificationManager;
    private long lastNotifyTime = System.currentTimeMillis();

    void notifyProgressThrottled() {
        if (System.currentTimeMillis() - lastNotifyTime > 1000) {
            updateNotification();
            lastNotifyTime = System.currentTimeMillis();
        }
    }

    /**
     * Repaints only while the foreground notification exists, and recomputes totalSpeed first so
     * the text is current.
     */
    void updateNotification() {
        if (foregroundStarted) {
            updateTotalSpeed();
            notificationManager.notify(1, buildNotification());
        }

    }


    void retryTask(DownloadTask task) {
        updateTaskState(task, false);
    }

    /**
     * With moveTop and an allowed network, a task that is neither running nor completed is
     * activated at the head and scheduleTasks trims the tail, while a running task just moves to
     * the head. Without a network, scheduleTasks first empties runningTasks; then the task, unless
     * completed, goes to the head of waitingTasks, removed first so it is not listed twice.
     * Without moveTop, only Stopped or Error tasks are queued and rescheduled.
     */
    void updateTaskState(DownloadTask task, boolean moveTop) {
        synchronized (allTasks) {
            if (!allTasks.contains(task)) return;
        }

        if (moveTop) {
            if (networkAllowed) {
                if (!(task.getState() == DownloadState.Running ||
                        task.getState() == DownloadState.Completed)) {
                    activateTask(task, true);
                    scheduleTasks();
                } else {
                    if (task.getState() == DownloadState.Running) {
                        runningTasks.remove(task);
                        runningTasks.addFirst(task);
                    }
                }
            } else {
                scheduleTasks();
                if (task.getState() != DownloadState.Completed) {
                    if (task.getState() == DownloadState.Waiting) {
                        waitingTasks.remove(task);
                    }
                    moveTaskToWaiting(task, true);
                }
            }
        } else {
            if (task.getState() == DownloadState.Stopped ||
                    task.getState() == DownloadState.Error) {
                pauseTask(task);
                scheduleTasks();
            }
        }
    }

    Runnable periodicTask = new ServiceTickRunnable(this);

    /**
     * Runs under the allTasks lock. It saves, stops every worker, cancels every worker, saves
     * again and finally quits the loop looper, so pending loop messages never run.
     */
    void releaseAll() {
        synchronized (allTasks) {
            saveResume();

            for (Object task : allTasks) {
                DownloadTask dlTask = (DownloadTask) task;
                if (dlTask.worker != null) {
                    dlTask.worker.stop();
                }
            }

            for (Object task : allTasks) {
                DownloadTask dlTask = (DownloadTask) task;
                if (dlTask.worker != null) {
                    dlTask.worker.cancel();
                }
            }
            saveResume();
            loopThread.getLooper().quit();
        }
    }

    Handler loopHandler;
    HandlerThread loopThread;
    Handler mainHandler;

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the release starts.
        unregisterReceiver(connectivityReceiver);
        if (loopHandler != null) {
            Object sync = new Object();
            try {
                // This uses the same pattern as onCreate: posting inside the lock means the
                // release runnable cannot notify sync before this thread waits, so onDestroy
                // returns only after the loop thread has notified.
                synchronized (sync) {
                    loopHandler.post(new ServiceReleaseRunnable(this, sync));
                    sync.wait();
                }
            } catch (InterruptedException e) {
                Log.e("JalnorioDownloadService", Log.getStackTraceString(e));
            }
        }
        Log.d("JalnorioDownloadService", "download service was destroyed!");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


}
