/*
 * Appends timestamped lines to fixed text files on external storage. Each write opens the file in
 * append mode, writes one entry and closes it, so no handle is kept between calls. The level
 * helpers prefix "i | ", "w | " or "e | ", and all of them share the main log file that LogUtil2
 * feeds.
 */
package device.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogger {

    public static void appendToLogFile(String message, String level) {
        appendLogLine("/mnt/sdcard/goetc.txt", message, level);
    }

    /**
     * An empty line writes a bare line break without a timestamp. The size check runs before each
     * write, so a file may pass 1 MB by one entry before the next call deletes it. IOExceptions
     * are printed and then dropped.
     */
    public static void appendLogLine(String path, String line, String level) {
        File logFile = new File(path);
        // Start a fresh file once it grows beyond 1 MB
        if (logFile.exists() && logFile.isFile() && logFile.length() > 1048576L) {
            logFile.delete();
        }
        try {
            String entry = "\r\n";
            if (line.length() > 0) {
                entry = '<' + DateFormatter.formatNow("yyyy/MM/dd HH:mm:ss.SSS") + "> " + line + "\r\n";
            }
            FileWriter writer = new FileWriter(path, true);
            writer.write(entry);
            writer.flush();
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void appendToTestFile(String line) {
        appendLogLine("/mnt/sdcard/goetc_test.txt", line, "");
    }

    public static void appendToDumpFile(String line) {
        appendLogLine("/mnt/sdcard/goetc_dump.txt", line, "");
    }

    public static void logInfoLine(String line) {
        appendToLogFile("i | " + line, "i");
    }

    public static void logWarnLine(String line) {
        appendToLogFile("w | " + line, "w");
    }

    public static void logErrorLine(String line) {
        appendToLogFile("e | " + line, "e");
    }

}
