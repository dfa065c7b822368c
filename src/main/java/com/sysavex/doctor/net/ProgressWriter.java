/*
 * Persists per-block download progress in a companion file named after the download plus
 * ".progress", laid out as a 4-byte header followed by one 8-byte long per block. The constructor
 * reloads saved values only when the file length matches the block count exactly; otherwise it
 * recreates the file at that size. Worker threads call updateProgress under the object's lock,
 * which updates the map and the file together. getTotalProgress sums the map, and dispose closes
 * and deletes the file.
 */
package com.sysavex.doctor.net;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 多线程下负责记录下载进度，每个线程负责更新一个数据块的下载进度
 */
class ProgressWriter {

    /**
     * 进度文件由数据头和每个数据块的进度组成，每个数据块的进度是一个long型
     */
    public static final int HEAD_SIZE = 4; // 数据头大小
    public static final int BLOCK_SIZE = 8;

    private int blockCount; //缓存文件的具体割分的小块份数
    private File file;
    private RandomAccessFile accessFile;
    private HashMap<Integer, Long> progress = new HashMap<Integer, Long>();
    private boolean hasDownload; //是否有进度缓存记录

    public ProgressWriter(int blockCount, String fullFileName) {
        this.blockCount = blockCount;
        try {
            file = new File(fullFileName + ".progress");

            // True whenever the file existed, even if its length does not match and it is then
            // recreated.
            hasDownload = file.exists();
            // With 3 blocks the file is 4 + 8 * 3 = 28 bytes. A file of any other length, such as
            // one written for a different block count, is discarded.
            int totalSize = HEAD_SIZE + BLOCK_SIZE * blockCount;

            if (file.length() == totalSize) {
                accessFile = new RandomAccessFile(file, "rw");
                accessFile.seek(HEAD_SIZE);
                for (int i = 0; i < blockCount; i++) {
                    progress.put(i, accessFile.readLong());
                }
            }else {
                // The map stays empty in this branch, so getTotalProgress reports 0 until blocks
                // are updated.
                file.delete();
                accessFile = new RandomAccessFile(file, "rw");
                accessFile.setLength(totalSize);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean hasDownloadRecord() {
        return hasDownload;
    }

    /**
     * 更新指定数据块的下载进度
     */
    public synchronized void updateProgress(int blockIndex, long len) {
        if (blockIndex < 0 || blockIndex >= blockCount)
            throw new IllegalArgumentException(
                    "数据块的索引blockIndex必须是大于等于0并且小于blockCount的值");
        try {
            progress.put(blockIndex, len);
            // For example, block 2 is stored at byte 4 + 8 * 2 = 20.
            accessFile.seek(HEAD_SIZE + BLOCK_SIZE * blockIndex);
            accessFile.writeLong(len);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized long getTotalProgress() {
        long result = 0;
        Iterator<Integer> ite = progress.keySet().iterator();
        while (ite.hasNext()) {
            Integer k = ite.next();
            result += progress.get(k);
        }
        return result;
    }

    public void dispose() {
        if (accessFile != null) {
            try {
                accessFile.close();
                if (file != null) {
                    file.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
