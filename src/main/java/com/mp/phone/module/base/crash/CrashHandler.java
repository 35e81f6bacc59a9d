/*
 * Installs itself as the process-wide default uncaught-exception handler and, on a crash, appends
 * the stack trace and its cause chain with a timestamp to a crash.txt file under the external
 * storage path, then waits two seconds and kills its own process. getInstance supplies the one
 * shared instance, and init must be called before it receives any crash. The log path is computed
 * when the class loads and computed again in init after a one-second pause if it was empty. The
 * public crashing flag is set as soon as handling starts, for other code to read.
 */
package com.mp.phone.module.base.crash;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.mp.sharedandroid.util.FileUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误日志.
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CrashHandler instance;
    /** 系统默认的UncaughtException处理类 */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /** context */
    private Context context;
    /** 崩溃日志文件路径 */
    private static String crashLogPath = TextUtils.isEmpty(FileUtils.getExternalStoragePath()) ? null
            : FileUtils.getExternalStoragePath() + "/crash.txt";

    /** 是否正在崩溃，正在崩溃返回true */
    public static boolean crashing = false;

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        if (instance == null)
            instance = new CrashHandler();
        return instance;
    }

    /**
     * 初始化
     *
     */
    public void init(Context context) {
        this.context = context;
        // Capture the current default before registering this instance, otherwise the earlier
        // handler would be lost.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        Log.d("CrashHandler","CrashHandler has been created!");

        // If no storage path was found at class load, block the calling thread for one second and
        // compute it again; it can still end up null.
        if (TextUtils.isEmpty(crashLogPath)) {
            SystemClock.sleep(1000);
            crashLogPath = TextUtils.isEmpty(FileUtils.getExternalStoragePath()) ? null
                    : FileUtils.getExternalStoragePath() + "/crash.txt";
        }
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        // Set first, so code running while the crash is handled can tell the process is going
        // down.
        crashing = true;
        Log.e("tag", "异常信息" + ex.toString());
        // handleException returns true in every case, so control goes to the else branch, which
        // sleeps two seconds before the kill below.
        if (!handleException(ex) && defaultHandler != null) {
            Log.e("tag", "default crash");
        } else {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e("tag", "Error : " + e.toString());
            }

        }
        //退出程序
        Log.e("tag", "set exit, kill myself");
        // Ends the whole process whichever branch ran.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 自定义错误处理,将错误信息写入日志文件.
     *
     * @return 始终返回true.
     */
    private boolean handleException(final Throwable ex) {
        if (ex != null) {
            try {
                // Failures while building or writing the log are caught and only logged, so they
                // cannot escape the crash handler.
                saveCrashLog(ex);
            } catch (Exception ex1) {
                Log.e("CrashHandler", ex1.toString());
            }
        }
        return true;
    }

    private void saveCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Print stack trace
        ex.printStackTrace(printWriter);
        // Also prints to standard error, separately from the text being collected.
        ex.printStackTrace();

        // Print cause
        Throwable cause = ex.getCause();
        // Each cause is printed again as its own full trace, after the top-level trace, which
        // already lists the causes.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append("===========================\r\n");
        // Each entry is a separator line, a timestamp with two spaces between date and time, then
        // the collected traces, with lines ending in CRLF.
        sb.append("时间：" + new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Date()) + "\r\n").append(writer.toString());
        // The true flag appends to the existing file rather than replacing it.
        FileUtils.writeText(crashLogPath, sb.toString(), true);
    }
}
