package jp.co.obraria.android.lib.social.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File helpers for the resource data directory: hashes, reading and zip extraction.
 */
public class Utils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * SHA-1 of the file as lower-case hex, or null when it cannot be read.
     */
    public static String getSha1Hash(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * The whole file as a UTF-8 string, or null when it cannot be read.
     */
    public static String getFileContents(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Extracts {@code destDir + zipName} into destDir, flat: each entry is written under its file
     * name only, directories are skipped, so nothing lands outside destDir. Existing files are
     * replaced.
     * @param zipName the zip's file name inside destDir
     * @param destDir the data directory, ending with a separator
     */
    public static void unZip(String zipName, String destDir) throws IOException {
        File zip = new File(destDir + zipName);
        File dir = new File(destDir);
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String name = entry.getName();
                name = name.substring(name.lastIndexOf('/') + 1);
                if (name.isEmpty() || name.equals(".") || name.equals("..")) {
                    continue;
                }
                File target = new File(dir, name);
                // An entry named like the zip itself would overwrite the file being read.
                if (target.getCanonicalPath().equals(zip.getCanonicalPath())) {
                    continue;
                }
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
