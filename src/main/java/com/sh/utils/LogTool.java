/*
 * Appends timestamped lines to a log file chosen by user name and hour. writeLog2File picks a
 * level label by index, calls checkFileWriter so the writers point at the current hour's path,
 * then appends one line and flushes. checkFileWriter only reopens when the path changes: it closes
 * the old writers, creates the file and directories as needed, opens an appending writer, and
 * writes a date header when the file's first line is from another day. closeFileWriter releases
 * both writers. The writers and curOpenLogPath are shared between these calls.
 */
package com.sh.utils;

import com.sh.data.APPConfig;
import com.sh.data.APPData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogTool {
    public static final LogTool ins = new LogTool();
    public final String[] logs = new String[]{"[ERROR]", "[WARN]", "[INFO]"};
    FileWriter writer = null;
    BufferedWriter bufWriter = null;
    private String curOpenLogPath;

    public void writeLog2File(String log, int type) {
        // The type indexes logs: 0 is ERROR, 1 WARN, 2 INFO; 3 or more is dropped without writing.
        if (this.logs.length > type) {
            String log_type = this.logs[type];
            this.checkFileWriter();
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTime = simpleDateFormat.format(date);

            try {
                // One entry a line, flushed so that it reaches the file at once.
                this.bufWriter.append(currentTime + "  " + log_type + "  " + log + "\n");
                this.bufWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void checkFileWriter() {
        Date date = new Date();
        // The name holds only the hour 0 to 23, so user "u" at 14:05 writes to "u14.log" and the
        // same file is reused at that hour every day.
        String log_path = APPConfig.ins.getAPP_logPath() + APPData.ins.getUsername() + date.getHours() + ".log";
        String dateHeader = null;
        // The same path means the writers are already open for it; curOpenLogPath starts null, so
        // the first call never returns here.
        if (log_path.equalsIgnoreCase(this.curOpenLogPath)) {
            return;
        }

        // The buffered writer goes first, so what it holds reaches the file writer before that closes.
        if (this.bufWriter != null) {
            try {
                this.bufWriter.flush();
                this.bufWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.writer != null) {
            try {
                this.writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.curOpenLogPath = log_path;
        File logFile = new File(this.curOpenLogPath);
        if (!logFile.getParentFile().exists()) {
            logFile.getParentFile().mkdirs();
        }

        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Entry lines start with "yyyy-MM-dd HH:mm:ss"; parse reads only the leading "yyyy-MM-dd
        // HH" and ignores the rest, so a first entry line parses as well as a header.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
        Date today_data = new Date();

        Date file_date = null;
        FileReader reader = null;
        BufferedReader bufferedReader = null;

        // The writer appends, so the first line read is the file's first entry; a file from
        // another day (the name holds only the hour) gets a date header before the new entries.
        try {
            reader = new FileReader(log_path);
            bufferedReader = new BufferedReader(reader);
            // The true flag appends, so earlier content in the file is kept.
            this.writer = new FileWriter(log_path, true);
            this.bufWriter = new BufferedWriter(this.writer);
            String dateStr = bufferedReader.readLine();
            // An empty or newly created file has no first line, so no header is written.
            if (dateStr != null) {
                file_date = simpleDateFormat.parse(dateStr);
            }

            if (file_date != null) {
                // Only the day of the month is compared, not the month or year.
                int cur_date = today_data.getDate();
                int log_date = file_date.getDate();
                if (cur_date != log_date) {
                    dateHeader = simpleDateFormat.format(today_data);
                    this.bufWriter.write(dateHeader + "\n");
                    this.bufWriter.flush();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void closeFileWriter() {
        // The buffered writer goes first, so what it holds reaches the file writer before that closes.
        if (this.bufWriter != null) {
            try {
                this.bufWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each field is set to null in finally, even when close throws.
                this.bufWriter = null;
            }
        }

        if (this.writer != null) {
            try {
                this.writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                this.writer = null;
            }
        }

    }
}
