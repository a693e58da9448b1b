package cn.m4399.operate;

import java.io.File;

public abstract class FileUtils {
    /**
     * @return true when the directory exists or was created
     */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
