/*
 * Computes lowercase hex MD5 digests of strings and files and compares a file's digest with an
 * expected value. Both public hashers return null instead of throwing when input is empty or
 * unreadable or the digest fails. checkFileMd5 relies on fileMd5, which streams the file through a
 * DigestInputStream and passes the finished digest to toHex.
 */
package cn.m4399.operate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5 工具
 */
public abstract class Md5Utils {

    public static String md5(String inputStr) {
        // Null or empty input yields null, not a digest.
        if (inputStr == null || inputStr.length() == 0) {
            return null;
        }
        try {
            MessageDigest mdigest = MessageDigest.getInstance("MD5");
            mdigest.update(inputStr.getBytes(Charset.forName("UTF-8")));
            byte[] bs = mdigest.digest();
            StringBuilder result = new StringBuilder();
            // Each byte widens to a signed int; adding 256 maps -1 to 255 ("ff"), and values below
            // 16 get a leading zero, so every byte gives two hex digits and the result has 32
            // characters.
            for (int b : bs) {
                if (b < 0) {
                    b += 256;
                }
                if (b < 16) {
                    result.append("0");
                }
                result.append(Integer.toHexString(b));
            }

            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns null when no digest was produced; digest() finishes and resets the MessageDigest, so
     * each instance gives one hash here.
     */
    private static String toHex(MessageDigest messageDigest) {
        if (null == messageDigest) {
            return null;
        }

        // 字节数组转换为 十六进制 数
        StringBuilder md5str = new StringBuilder();
        // 把数组每一字节换成16进制连成md5字符串
        byte digest[] = messageDigest.digest();
        int digestInt;
        for (byte aDigest : digest) {
            // Masking with 0xff gives the unsigned value, e.g. byte -16 becomes 240, written "f0".
            digestInt = aDigest & 0xff;
            String hexString = Integer.toHexString(digestInt);
            if (hexString.length() == 1) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digestInt));
        }
        return md5str.toString();
    }

    public static boolean checkFileMd5(String filePath, String modeMd5) {
        File fileToCheck = new File(filePath);
        // A missing file counts as a mismatch; modeMd5 must not be null, and it is compared
        // case-sensitively with the lowercase hex.
        if (!fileToCheck.exists()) {
            return false;
        }

        return modeMd5.equals(fileMd5(fileToCheck));
    }

    public static String fileMd5(File file) {
        if (file == null || !file.exists() || !file.canRead()) {
            return null;
        }
        MessageDigest mdTemp = null;
        // A readable directory passes the first check but not this one, so it hashes to null.
        if (file.exists() && file.isFile()) {
            DigestInputStream dis = null;
            try {
                MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                dis = new DigestInputStream(new FileInputStream(file), md5Digest);
                // The 16 KiB buffer size affects only speed, not the digest.
                byte[] buffer = new byte[16 * 1024];
                // reading the whole stream feeds the digest
                while (dis.read(buffer) != -1) {

                }
                // Set only after the whole file is read, so any exception leaves it null and the
                // method returns null.
                mdTemp = md5Digest;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return toHex(mdTemp);
    }

}
