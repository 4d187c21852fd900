/*
 * Extracts a zip archive into a target directory, skipping entries whose resolved path falls
 * outside it. The constructor creates the directory. unzip walks entry names through a
 * ZipInputStream and reads each file's bytes from a ZipFile on the same archive. Each file is
 * written to a temporary file in the target directory and then renamed into place. Paths are built
 * by plain concatenation, so the location needs a trailing separator, e.g. "/x/out/" plus
 * "a/b.txt".
 */
package bingo.touch.link;

import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.utils.LogPrint;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class DecompressZip {

    /**
     * Size of the copy buffer, which is reused for every entry.
     */
    private final static int BUFFER_SIZE = 5 * 1024;

    private String _zipFile;
    private String _location;

    private byte[] _buffer;

    public DecompressZip(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;

        _buffer = new byte[BUFFER_SIZE];

        dirChecker("");
    }

    public void unzip() {
        ZipInputStream zin = null;
        ZipFile zipFile = null;

        FileInputStream fin = null;
        ZipEntry ze;
        // These flags record which resources are open at the moment of failure, so the finally
        // block cleans up only those.
        boolean zipPending = false;
        boolean foutPending = false;
        boolean tmpPending = false;
        OutputStream fout = null;
        
        File outputDir = new File(_location);
        File tmp = null;
        try {

            try {
                fin=new FileInputStream(_zipFile);
                zin=new ZipInputStream(fin);
                zipFile = new ZipFile(_zipFile);
                zipPending = true;
                LogPrint.debug("Decompress", "Unzipping start"+DateUtil.dateToString(new Date()));

                while ((ze = zin.getNextEntry()) != null) {
                    LogPrint.debug("Decompress", "Unzipping " + ze.getName());

                    // 跳过解压目标目录之外的条目
                    if(!isInsideLocation(ze.getName())) {
                        continue;
                    }

                    if(ze.isDirectory()) {
                        dirChecker(ze.getName());
                    } else {
                        // Writing to a temporary file first keeps a failed copy away from the
                        // entry's final path; the finally block deletes the temp file instead.
                        tmp = File.createTempFile("decomp", ".tmp", outputDir);
                        tmpPending = true;
                        fout = new BufferedOutputStream(new FileOutputStream(tmp));
                        foutPending = true;
                        DownloadFile.copyStream(zipFile.getInputStream(ze), fout, _buffer, BUFFER_SIZE);

                        zin.closeEntry();

                        fout.close();
                        foutPending = false;
                        fout = null;

                        File saveFile = new File(_location + ze.getName());
                        FileUtil.checkParentFile(saveFile);
                        tmp.renameTo(saveFile);
                        tmpPending = false;
                        tmp = null;
                    }

                }
                LogPrint.debug("Decompress", "Unzipping end"+DateUtil.dateToString(new Date()));
                zin.close();
				zipPending = false;
            }catch(IOException e) {
            	// I/O failures surface as an unchecked RuntimeException, so callers need no throws
            	// clause.
            	throw new RuntimeException(e);
            }
        } finally {
            if(tmpPending) {
                try {
                    tmp.delete();
                }catch(Exception e2) {}
            }
            if(foutPending) {
                try {
                    fout.close();
                }catch(Exception e) {}
            }
            if(zipPending) {
                try {
                    zin.closeEntry();
                }catch(Exception e) {}
            }
            if(fin != null) {
                try {
                    fin.close();
                }catch(Exception e) {}
            }
        }
    }

    private boolean isInsideLocation(String name) {
        try {
            // Both paths are canonical, so ".." segments and symbolic links are resolved. For
            // example, "../x.txt" resolves to the base's parent and is rejected, while the base
            // itself or anything below it is accepted.
            String base = new File(_location).getCanonicalPath();
            String target = new File(_location + name).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch(IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    private void dirChecker(String dir) {
        // Creates the folder and any missing parents; an empty name creates the target directory
        // itself.
        File f = new File(_location + dir);

        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
