/*
 * Holds and persists download-resume state: the URL, quality, segment, load and file positions,
 * block size and a map of per-block CacheEntry records. save writes zlib-compressed JSON to
 * "resume.new", moves the current "resume" file to "resume.old", renames the new file into place
 * and then deletes the backup. load reads "resume", first restoring it from "resume.old" when only
 * the backup exists, which covers an interruption between save's renames. The fields keep their
 * defaults when no file exists.
 */
package com.jalnorio.mediaplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalnorio.ZlibUtil;

/**
 * 断点续传：保存上一次下载停止的状态，用以恢复
 */
class ResumeStore
{
    String url;//下载url地址
    String version = "1.0";

    int quality = -1;//当前下载质量
    int segment = 0;//当前下载的segment
    long loadPos = 0;//当前已下载量
    long filePos = 0;//当前已写入文件量
    /**
     * 1 << 30 bytes, or 1,073,741,824, which still fits in the int arithmetic used here.
     */
    long blockSize = 1 * 1024 * 1024 * 1024;//每个文件块的最大容量，默认1G
    /**
     * Keys are each entry's own key field, as load shows.
     */
    Map fileStoreInfos = new ConcurrentHashMap();//各文件块的存储信息

    final String path;
    final String oldPath;
    final String newPath;

    public ResumeStore(String path)
    {
        this.path = path + File.separator + "resume";
        this.oldPath = this.path + ".old";
        this.newPath = this.path + ".new";
    }

    byte[] toBytes() throws JSONException
    {
        JSONObject data = new JSONObject();

        // version is written, but load does not read it back.
        data.put("version", this.version);
        data.put("url", this.url);
        data.put("currentQuality", this.quality);
        data.put("currentSegment", this.segment);
        data.put("currentLoadPos", this.loadPos);
        data.put("currentFilePos", this.filePos);
        data.put("blockSize", this.blockSize);

        JSONObject fileInfos = new JSONObject();
        for (Iterator iter = this.fileStoreInfos.entrySet().iterator(); iter.hasNext(); )
        {
            Map.Entry<String,CacheEntry> item = (Map.Entry)iter.next();
            fileInfos.put(item.getKey(), item.getValue().toJson());
        }

        data.put("fileStoreInfos", fileInfos);
        // The bytes use the platform default charset, the same one load decodes with.
        return data.toString().getBytes();
    }

    void load() throws IOException, DataFormatException, JSONException
    {
        File file_path = new File(this.path);
        File file_old = new File(this.oldPath);

        // After an interrupted save only the backup exists, so it is restored as the main file.
        if (!file_path.exists() && file_old.exists())
        {
            file_old.renameTo(file_path);
        }

        if (file_path.exists())
        {
            FileInputStream io_raw = new FileInputStream(file_path);

            byte[] data = new byte[io_raw.available()];
            io_raw.read(data);
            io_raw.close();

            // A corrupt file surfaces as DataFormatException and a missing key as JSONException;
            // fields set before the failure keep their new values.
            data = ZlibUtil.decompress(data);
            JSONObject objInfo = new JSONObject(new String(data));

            this.url = objInfo.getString("url");
            this.quality = objInfo.getInt("currentQuality");
            this.segment = objInfo.getInt("currentSegment");
            this.loadPos = objInfo.getLong("currentLoadPos");
            this.filePos = objInfo.getLong("currentFilePos");
            this.blockSize = objInfo.getLong("blockSize");

            JSONObject fileItems = objInfo.getJSONObject("fileStoreInfos");
            for (Iterator iter = fileItems.keys(); iter.hasNext(); )
            {
                String key = (String)iter.next();
                JSONObject objItem = fileItems.getJSONObject(key);
                CacheEntry entry = new CacheEntry();
                entry.load(objItem);

                // Entries are keyed by the key stored inside each item, not by the JSON property
                // name.
                this.fileStoreInfos.put(entry.key, entry);
            }
        }
    }

    void save() throws IOException, JSONException{
        File file_old = new File(this.oldPath);
        File file_path = new File(this.path);

        File file_new = new File(this.newPath);
        FileOutputStream io_raw = new FileOutputStream(file_new);

        byte[] content = this.toBytes();
        content = ZlibUtil.compress(content);

        io_raw.write(content);
        io_raw.close();

        // The old backup is dropped only when a main file exists to replace it.
        if (file_old.exists() && file_path.exists())
        {
            file_old.delete();
        }

        if (file_path.exists())
        {
            file_path.renameTo(file_old);
        }

        // Between these renames the state exists only as the backup, which load can restore.
        file_new.renameTo(file_path);
        file_old.delete();
    }

}
