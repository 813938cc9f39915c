package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * Returns null when the file is missing or any exception is thrown. Otherwise it returns
     * whatever detector.b() yields, which may itself be null.
     */
    public static String detectEncoding(File file) {
        if (!file.exists()) {
            System.err.println("getFileIncode: file not exists!");
            return null;
        }
        byte[] buf = new byte[4096];
        String encoding;
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            f.b.a.c_2 detector = new f.b.a.c_2(null);
            int nread;
            // Reading stops at end of stream or as soon as detector.d() returns true.
            while ((nread = fis.read(buf)) > 0 && !detector.d()) {
                detector.c(buf, 0, nread);
            }
            detector.a();
            encoding = detector.b();
            if (encoding != null) {
                System.out.println("Detected encoding = " + encoding);
            } else {
                System.out.println("No encoding detected.");
            }
            detector.e();
            fis.close();
            return encoding;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeFile(String filePath, String sets) throws IOException {
        File file = new File(filePath);
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(sets.getBytes());
        fos.close();
    }
}
