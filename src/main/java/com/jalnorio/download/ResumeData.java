/*
 * Holds the resume record of an HTTP download (URL, bytes written, total size, file extension) and
 * stores it as JSON passed through ZlibUtil in a file named resume in the task directory. save
 * writes a .new temp file, moves the current record to .old, then renames the temp into place.
 * load first restores from .old when the main record is absent, so a crash between the renames
 * still leaves a usable record.
 */
package com.jalnorio.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeData {
	final String resumePath;
    final String oldPath;
    final String newPath;
	
	public ResumeData(String directory) {
        resumePath = directory + File.separator + "resume";
        oldPath = resumePath + ".old";
        newPath = resumePath + ".new";
    }
	
    String url;
    String version = "1.0";
    long downloadSize = 0;
    /**
     * -1 marks an unknown total until a Content-Range header or completion sets it.
     */
    long totalSize = -1;
    String extension;

    byte[] toJsonBytes() throws JSONException {
        JSONObject item = new JSONObject();
        item.put("version", version);
        item.put("url", url);
        item.put("downloadSize", downloadSize);
        item.put("totalSize", totalSize);
        item.put("ext", extension);

        String jsonStr = item.toString();
        return jsonStr.getBytes();
    }

    void load() throws IOException, DataFormatException, JSONException {
        File oldFile = new File(oldPath);
        File newFile = new File(resumePath);

        // 用旧档修复。
        if (!newFile.exists()) {
            if (oldFile.exists()) {
                // 如果改名失败，则只能等下次重新存档时再处理这个问题了。
                oldFile.renameTo(newFile);
            }
        }

        // 如果没有存档。则继续使用默认属性。
        if (!newFile.exists()) {
            return;
        }

        FileInputStream inputFile = new FileInputStream(newFile);
        byte[] fileData = new byte[inputFile.available()];
        inputFile.read(fileData);
        inputFile.close();

        byte[] byteData = com.jalnorio.ZlibUtil.decompress(fileData);
        JSONObject item = new JSONObject(new String(byteData));

        // A missing url, downloadSize or totalSize key throws JSONException; ext is optional, and
        // without it the extension stays as it was.
        url = item.getString("url");
        downloadSize = item.getLong("downloadSize");
        totalSize = item.getLong("totalSize");
        if (item.has("ext")) {
            extension = item.getString("ext");
        }
    }

    // 先写入临时文件，再替换存档，原存档暂作旧档保留。
    void save() throws IOException, JSONException {
        File oldFile = new File(oldPath);
        File newFile = new File(resumePath);
        File tempFile = new File(newPath);

        FileOutputStream outputFile = new FileOutputStream(tempFile);
        byte[] byteData = com.jalnorio.ZlibUtil.compress(toJsonBytes());
        outputFile.write(byteData);
        outputFile.close();

        // Clears the way for renaming the current record to .old.
        if (oldFile.exists() && newFile.exists()) {
            oldFile.delete();
        }

        if (newFile.exists()) {
            newFile.renameTo(oldFile);
        }

        tempFile.renameTo(newFile);

        // Once the new record is in place, the backup is removed.
        oldFile.delete();
    }

}
