/*
 * Six static methods write debug, error and info messages to the Android log, each in a form using
 * the fixed tag and a form taking a tag. All six share one body: walk the current stack, find the
 * caller's frame, and append a stack-trace style "at Class.method(File.java:line)" suffix to the
 * message.
 */
package com.wt.sl.sdk.tools;

import android.os.Build;
import android.util.Log;

import com.wt.sl.sdkep.EpConfig;

/**
 * Logs only in debug mode and appends the caller's class, method and line,
 * taken from the stack frame right after the logging method's own frame.
 */
public class LogUtil {

    /**
     * Default tag for the one-argument methods. In the tag-taking methods, the parameter of the
     * same name hides it.
     */
    public static final String TAG = "log..";


    public static void d(String content){
        if(EpConfig.getIns().isDebugMode()){
            // The array begins with frames of the stack walk itself, so this method's position
            // varies and is searched for rather than fixed.
            StackTraceElement elements[] = Thread.currentThread().getStackTrace();
            int index = -1;
            for (int i = 0; i < elements.length; i++) {

                // compareTo returning 0 means the names are equal. The first frame named "d" is
                // this method, and i + 1 is the frame that called it.
                if (elements[i].getMethodName().compareTo("d") == 0) {
                    index = i + 1;
                    break;
                }
            }
            String className = elements[index].getClassName();
            // Keeps the text after the last dot and uses it to build the file name; for example,
            // "com.wt.sl.sdk.core.ParentActivity" becomes "ParentActivity". An inner class keeps
            // its "$" part, as in "MVPActivity$1.java".
            className = className.substring(className.lastIndexOf(".") + 1);
            String methodName = elements[index].getMethodName();
            String lineNumber = String.valueOf(elements[index].getLineNumber());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // System.lineSeparator exists only from API 19, which is why this branch is gated.
                // Message and location then sit on separate lines, e.g. "saved\nat
                // com.wt.sl.sdk.core.ParentActivity.onCreate(ParentActivity.java:42)".
                Log.d(TAG,content + System.lineSeparator() + "at " + elements[index].getClassName() + "." + methodName + "(" + className + ".java:" + lineNumber + ")");
            } else {
                // Older devices join the message and location on one line with "/at".
                Log.d(TAG,content + "/at " + elements[index].getClassName() + "." + methodName + "(" + className + ".java:" + lineNumber + ")");
            }
        }

    }

    /**
     * Error-level twin of d, differing only in the method name searched for and the Log method
     * used.
     */
    public static void e(String content){
        if(EpConfig.getIns().isDebugMode()){
            StackTraceElement elements[] = Thread.currentThread().getStackTrace();
            int index = -1;
            for (int i = 0; i < elements.length; i++) {

                // Same search as in d, matched on the name "e".
                if (elements[i].getMethodName().compareTo("e") == 0) {
                    index = i + 1;
                    break;
                }
            }
            String className = elements[index].getClassName();
            className = className.substring(className.lastIndexOf(".") + 1);
            String methodName = elements[index].getMethodName();
            String lineNumber = String.valueOf(elements[index].getLineNumber());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.e(TAG,content + System.lineSeparator() + "at " + elements[index].getClassName() + "." + methodName + "(" + className + ".java:" + lineNumber + ")");
            } else {
                Log.e(TAG,content + "/at " + elements[index].getClassName() + "." + methodName + "(" + className + ".java:" + lineNumber + ")");
            }
        }

    }

    /**
     * Info-level twin of d, matched on the name "i".
     */
    public static void i(String content){
        if(EpConfig.getIns().isDebugMode()){
            StackTraceElement elements[] = Thread.currentThread().getStackTrace();
            int index = -1;
            for (int i = 0; i < elements.length; i++) {

                // Same search as in d, matched on "i"; the frame found is the caller of i.
                if (elements[i].getMethodName().compareTo("i") == 0) {
                    index = i + 1;
                    break;
                }
            }
            String className = elements[index].getClassName();
            className = className.substring(className.lastIndexOf(".") + 1);
            String methodName = elements[index].getMethodName();
            String lineNumber = String.valueOf(elements[index].getLineNumber());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.i(TAG,content + System.lineSeparator() + "at " + elements[index].getClassName() + "." + methodName + "(" + className + ".java:" + lineNumber + ")");
            } else {
                Log.i(TAG,content + "/at " + elements[index].getClassName() + "." + methodName + "(" + className + ".java:" + lineNumber + ")");
            }
        }

    }

    /**
     * Tag-taking variant. The parameter named TAG hides the static field, so inside this body TAG
     * is the caller's tag.
     */
    public static void d(String TAG,String content){
        if(EpConfig.getIns().isDebugMode()) {
            StackTraceElement elements[] = Thread.currentThread().getStackTrace();
            int index = -1;
            for (int i = 0; i < elements.length; i++) {

                // Both d overloads match the name "d", and the topmost match is this method's own
                // frame. The caller found is therefore the same as in the one-argument form.
                if (elements[i].getMethodName().compareTo("d") == 0) {
                    index = i + 1;
                    break;
                }
            }
            String className = elements[index].getClassName();
            className = className.substring(className.lastIndexOf(".") + 1);
            String methodName = elements[index].getMethodName();
            String lineNumber = String.valueOf(elements[index].getLineNumber());
            // Only this branch uses the caller's tag. The other branch uses the qualified
            // LogUtil.TAG, since the bare name here means the parameter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.d(TAG,content + System.lineSeparator() + "at " + elements[index].getClassName() + "." + methodName + "(" + className + ".java:" + lineNumber + ")");
            } else {
                // below KITKAT the default tag is used
                Log.d(LogUtil.TAG, content + "/at " + elements[index].getClassName() + "." + methodName + "(" + className + ".java:" + lineNumber + ")");
            }
        }
    }

    /**
     * Error variant with a caller tag. It finds its frame by the name "e" and, as in d, logs under
     * the given tag only from API 19.
     */
    public static void e(String TAG,String content){
        if(EpConfig.getIns().isDebugMode()) {
            StackTraceElement elements[] = Thread.currentThread().getStackTrace();
            int index = -1;
            for (int i = 0; i < elements.length; i++) {

                if (elements[i].getMethodName().compareTo("e") == 0) {
                    index = i + 1;
                    break;
                }
            }
            String className = elements[index].getClassName();
            className = className.substring(className.lastIndexOf(".") + 1);
            String methodName = elements[index].getMethodName();
            String lineNumber = String.valueOf(elements[index].getLineNumber());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.e(TAG,content + System.lineSeparator() + "at " + elements[index].getClassName() + "." + methodName + "(" + className + ".java:" + lineNumber + ")");
            } else {
                // below KITKAT the default tag is used
                Log.e(LogUtil.TAG, content + "/at " + elements[index].getClassName() + "." + methodName + "(" + className + ".java:" + lineNumber + ")");
            }
        }
    }

    /**
     * Info variant with a caller tag that searches for the name "i"; otherwise it matches the
     * tag-taking d.
     */
    public static void i(String TAG,String content){
        if(EpConfig.getIns().isDebugMode()) {
            StackTraceElement elements[] = Thread.currentThread().getStackTrace();
            int index = -1;
            for (int i = 0; i < elements.length; i++) {

                if (elements[i].getMethodName().compareTo("i") == 0) {
                    index = i + 1;
                    break;
                }
            }
            String className = elements[index].getClassName();
            className = className.substring(className.lastIndexOf(".") + 1);
            String methodName = elements[index].getMethodName();
            String lineNumber = String.valueOf(elements[index].getLineNumber());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.i(TAG,content + System.lineSeparator() + "at " + elements[index].getClassName() + "." + methodName + "(" + className + ".java:" + lineNumber + ")");
            } else {
                // below KITKAT the default tag is used
                Log.i(LogUtil.TAG, content + "/at " + elements[index].getClassName() + "." + methodName + "(" + className + ".java:" + lineNumber + ")");
            }
        }
    }
}
